// Stand-in for the chart library, written for this app: a value axis beside the bars.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private Float axisMin;
    private Float axisMax;
    private int labelCount = 6;

    /** The range holds zero unless a minimum is set. */
    public void setStartAtZero(boolean enabled) {
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    /** Labels are always spread evenly from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        // force is ignored here, and labels are always spread evenly; MPAndroidChart does that
        // only when force is true.
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** The minimum as set, else the smallest value or zero. */
    public float getAxisMinimum(float dataMin) {
        return axisMin != null ? axisMin : Math.min(0f, dataMin);
    }

    /** The maximum as set, else the largest value. */
    public float getAxisMaximum(float dataMax) {
        return axisMax != null ? axisMax : dataMax;
    }
}
