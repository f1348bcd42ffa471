// Stands in for Google Play services fitness' SensorRequest (Google Play services is not served here); a type only.
package com.google.android.gms.fitness.request;

public final class SensorRequest {
    private SensorRequest() {
    }
}
