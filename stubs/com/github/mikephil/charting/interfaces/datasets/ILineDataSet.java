// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (library not served).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import java.util.List;

/** What the line chart reads from a data set to draw it. */
public interface ILineDataSet {

    List<Entry> getValues();

    String getLabel();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    LineDataSet.Mode getMode();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawCirclesEnabled();

    int getCircleColor();
}
