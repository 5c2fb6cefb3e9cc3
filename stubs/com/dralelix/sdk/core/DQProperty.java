// Stands in for the dashboard vendor's SDK class com.dralelix.sdk.core.DQProperty (not served by
// any registry): a dashboard property, known by its signal name; used as a map key.
package com.dralelix.sdk.core;

public class DQProperty {

    private final String name;

    public DQProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DQProperty && name.equals(((DQProperty) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
