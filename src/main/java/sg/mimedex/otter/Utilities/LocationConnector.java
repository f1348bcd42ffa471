package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

/**
 * Connects to the location service; the caller says what to do once connected.
 * Also converts between map positions and Parse geo points.
 */
public abstract class LocationConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Null until init or connect builds it.
     */
    public GoogleApiClient client;

    // Build the client; the caller connects it (e.g. in onStart)
    public void init(Context context, Activity activity) {
        // This object receives both the connection callbacks and the connection failures.
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    // Build the client and connect it now
    public void connect(Context context, Activity activity) {
        init(context, activity);
        client.connect();
    }

    public LatLng getLastLocation() {
        // Needs a connected client; null when no fix is known yet.
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * A null position gives null rather than a point.
     */
    public static ParseGeoPoint convertLocation(LatLng latLng) {
        return latLng == null ? null : new ParseGeoPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * A null point gives null rather than a position.
     */
    public static LatLng convertLocation(ParseGeoPoint geoPoint) {
        return geoPoint == null ? null : new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }
}
