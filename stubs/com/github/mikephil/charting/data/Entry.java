// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (library not served).
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry extends BaseEntry {

    private float x;

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }
}
