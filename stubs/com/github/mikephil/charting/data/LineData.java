// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (library not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.Arrays;
import java.util.List;

/** The data sets of a line chart with their bounds, computed again by calcMinMax after a change. */
public class LineData {

    private final List<ILineDataSet> mDataSets;
    private float mXMin, mXMax;
    private final float[] mYMin = new float[2];
    private final float[] mYMax = new float[2];

    public LineData(ILineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
        calcMinMax();
    }

    public void calcMinMax() {
        mXMin = mYMin[0] = mYMin[1] = Float.MAX_VALUE;
        mXMax = mYMax[0] = mYMax[1] = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            int axis = set.getAxisDependency().ordinal();
            for (Entry e : set.getValues()) {
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin[axis] = Math.min(mYMin[axis], e.getY());
                mYMax[axis] = Math.max(mYMax[axis], e.getY());
            }
        }
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) count += set.getValues().size();
        return count;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /** Lowest y of the sets that depend on the given axis (MAX_VALUE when none does). */
    public float getYMin(YAxis.AxisDependency axis) {
        return mYMin[axis.ordinal()];
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return mYMax[axis.ordinal()];
    }
}
