// Stands in for Google Play services maps' VisibleRegion (Google Play services is not served here).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * Takes only bounds, unlike Play services' VisibleRegion, which also holds four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
