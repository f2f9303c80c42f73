// Stand-in for MPAndroidChart 3 (com.github.mikephil.charting.interfaces.datasets.ILineDataSet): what
// a line chart reads from one of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();
}
