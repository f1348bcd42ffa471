// Stands in for Google Play services fitness' OnDataPointListener (Google Play services is not served here); a type only.
package com.google.android.gms.fitness.request;

public interface OnDataPointListener {
}
