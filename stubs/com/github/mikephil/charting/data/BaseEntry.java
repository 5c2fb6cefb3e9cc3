// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BaseEntry (library not served).
package com.github.mikephil.charting.data;

/** A y value with an optional object the app attaches (the trip detail keeps the sample index there). */
public abstract class BaseEntry {

    private float y;
    private Object data;

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
