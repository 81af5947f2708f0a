// Stand-in for Google Play services (not served by any registry): the outcome of a call.
package com.google.android.gms.common.api;

public class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusMessage == null;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{" + (isSuccess() ? "SUCCESS" : statusMessage) + "}";
    }
}
