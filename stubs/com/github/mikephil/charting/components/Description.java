// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (library not served).
package com.github.mikephil.charting.components;

/** The chart's description text; both screens switch it off, so it is never drawn. */
public class Description extends ComponentBase {
}
