// Stands in for the dashboard vendor's SDK class com.dralelix.sdk.core.DQUnit (not served by any
// registry): the dashboard unit, known by its serial and its vehicle model id.
package com.dralelix.sdk.core;

public class DQUnit {

    private final String serial;
    private final String modelId;

    public DQUnit(String serial, String modelId) {
        this.serial = serial;
        this.modelId = modelId;
    }

    public String getSerial() {
        return serial;
    }

    public String getModelId() {
        return modelId;
    }
}
