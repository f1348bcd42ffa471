// Stands in for Google Play services' ConnectionResult (Google Play services is not served here).
package com.google.android.gms.common;

// Why a GoogleApiClient could not connect; the stand-in client always connects, so only a test makes one.
public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
