// Stand-in for the chart library, written for this app: what the bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int i);

    /** Colour of the i-th bar; the colours repeat when there are fewer than bars. */
    int getColor(int i);
}
