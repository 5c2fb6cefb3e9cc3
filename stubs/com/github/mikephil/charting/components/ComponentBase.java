// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (library not served).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of the chart that can be switched off and has a text colour. */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
