// Stand-in for the chart library, written for this app: the legend's settings (the chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition { BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER }

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    /**
     * Every setter here is ignored, unlike in MPAndroidChart, which keeps these settings for
     * drawing the legend.
     */
    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setEnabled(boolean enabled) {
    }
}
