// Stand-in for the chart library, written for this app: what the x and y axes share.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** The chart draws no grid lines. */
    public void setDrawGridLines(boolean enabled) {
    }

    /**
     * Ignored here. The library colours its grid lines with it.
     */
    public void setGridColor(int color) {
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
