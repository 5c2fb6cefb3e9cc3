// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (library not served).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Axis line, grid lines and fixed bounds. A bound left unset (NaN) follows the data. */
public abstract class AxisBase extends ComponentBase {

    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected int mGridColor = Color.GRAY;
    protected float mAxisMinimum = Float.NaN;
    protected float mAxisMaximum = Float.NaN;

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    /**
     * An unset bound reads as NaN in this stub, unlike MPAndroidChart, whose getters return the
     * bound computed from the data; the same holds for getAxisMaximum.
     */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }
}
