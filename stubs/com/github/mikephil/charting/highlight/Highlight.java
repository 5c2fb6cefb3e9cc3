// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (library not served).
package com.github.mikephil.charting.highlight;

/** The selected point: its x value. */
public class Highlight {

    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
