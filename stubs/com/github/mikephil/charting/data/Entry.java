// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (library not served).
package com.github.mikephil.charting.data;

/** One point of a data set, with an optional object the app attaches (the trip detail keeps the sample index there). */
public class Entry {

    private final float x;
    private final float y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
