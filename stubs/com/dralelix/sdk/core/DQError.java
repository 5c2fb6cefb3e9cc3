// Stands in for the dashboard vendor's SDK class com.dralelix.sdk.core.DQError (not served by any
// registry): an error reported by the SDK or the link, with its message.
package com.dralelix.sdk.core;

public class DQError {

    private final String message;

    public DQError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
