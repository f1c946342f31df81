// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers:
// what the chart reads of one line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
