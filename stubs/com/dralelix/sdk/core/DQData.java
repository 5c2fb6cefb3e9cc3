// Stands in for the dashboard vendor's SDK class com.dralelix.sdk.core.DQData (not served by any
// registry): one decoded sample of a property.
package com.dralelix.sdk.core;

public class DQData {

    private final double doubleValue;

    public DQData(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }
}
