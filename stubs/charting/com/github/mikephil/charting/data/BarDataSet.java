// Stand-in for the chart library, written for this app: one series of bars with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Collections;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    /**
     * The label is dropped here, while MPAndroidChart keeps it for the legend.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /** The chart scales every data set by the left axis. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** The chart draws no highlight and no values on the bars. */
    public void setHighLightAlpha(int alpha) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int i) {
        return entries.get(i);
    }

    @Override
    public int getColor(int i) {
        return colors.get(i % colors.size());
    }
}
