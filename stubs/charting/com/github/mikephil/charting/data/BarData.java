// Stand-in for the chart library, written for this app: the x labels and the bar series of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<IBarDataSet> dataSets;

    /**
     * There is no check here, unlike MPAndroidChart, which throws when a set has more entries than
     * x labels.
     */
    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** The chart draws no values on the bars. */
    public void setDrawValues(boolean enabled) {
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }
}
