// Stands in for Google Play services maps' BitmapDescriptor (Google Play services is not served here).
package com.google.android.gms.maps.model;

// A marker icon; the stand-in map draws nothing, so it only has to exist.
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
