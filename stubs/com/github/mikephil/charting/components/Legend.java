// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served).
package com.github.mikephil.charting.components;

/** While enabled, the chart draws a colour box and the label of each labelled data set below the plot. */
public class Legend extends ComponentBase {
}
