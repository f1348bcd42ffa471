// Stands in for Google Play services' Status (Google Play services is not served here).
package com.google.android.gms.common.api;

// Built and tested only by the decompiled com.google.android.gms.internal files.
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
