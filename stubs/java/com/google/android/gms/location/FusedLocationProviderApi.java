// Stands in for Google Play services' FusedLocationProviderApi (Google Play services is not served here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

// Answers from the platform LocationManager, whose locations Robolectric lets a test or a run set.
public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    // The newest last known location of any provider; null when there is none, the client is not
    // connected or the app may not read the location.
    public Location getLastLocation(GoogleApiClient client) {
        // Returns null while the client is not connected; Play services throws
        // IllegalStateException there instead.
        if (!client.isConnected()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return lastKnown;
    }
}
