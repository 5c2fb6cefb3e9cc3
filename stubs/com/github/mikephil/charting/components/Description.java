// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (library not served).
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner while enabled. */
public class Description extends ComponentBase {

    public String getText() {
        return "Description Label";
    }
}
