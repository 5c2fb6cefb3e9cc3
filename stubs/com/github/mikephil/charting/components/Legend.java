// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served).
package com.github.mikephil.charting.components;

/** The chart's legend; both screens switch it off, so it is never drawn. */
public class Legend extends ComponentBase {
}
