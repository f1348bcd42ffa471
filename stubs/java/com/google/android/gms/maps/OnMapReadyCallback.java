// Stands in for Google Play services maps' OnMapReadyCallback (Google Play services is not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
