// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (library not served).
package com.github.mikephil.charting.components;

/** A vertical axis; each data set is scaled to the axis it depends on. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }
}
