// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (library not served).
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels sit above or below the plot. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
