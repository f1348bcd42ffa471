// Stands in for Google Play services fitness' BleApi (Google Play services is not served here); only implemented by the
// decompiled com.google.android.gms.internal files and never called, so it declares nothing.
package com.google.android.gms.fitness;

public interface BleApi {
}
