// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (library not served).
package com.github.mikephil.charting.highlight;

/** The selected point: its x value and the index of its data set. */
public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
