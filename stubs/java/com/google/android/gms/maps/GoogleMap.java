// Stands in for Google Play services maps' GoogleMap (Google Play services is not served here).
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

// Draws nothing. It keeps its markers, camera, padding and listeners, works out the visible region from
// the camera and the view's size (Web Mercator, 256 dp tiles), and calls the listeners back on the main
// thread when the camera moves or the device location (the platform LocationManager) changes.
public class GoogleMap {
    private static final double TILE_SIZE_DP = 256.0;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private View view;
    private View infoWindow;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private LocationListener locationUpdates;

    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    // The move is immediate; the listeners hear of it on the main thread once the animation's time has passed.
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cameraPosition = positionFor(update);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
                // Nothing ever cancels a pending move, so every callback gets onFinish and none
                // gets onCancel. Google Maps calls onCancel when a later move interrupts an
                // animation.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, durationMs);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        startLocationUpdates();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        startLocationUpdates();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // A user's tap on a marker: the click listener may consume it, otherwise the marker's window opens
    // and the camera centres on it.
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
    }

    // A user's tap on the open info window of a marker.
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // Used by Marker.showInfoWindow: one window is open at a time, built by the adapter if there is one.
    public void showInfoWindow(Marker marker) {
        for (Marker other : markers) {
            other.hideInfoWindow();
        }
        if (infoWindowAdapter != null && (infoWindow = infoWindowAdapter.getInfoWindow(marker)) == null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    // What the renderer would draw, for the host: the markers, and the view of the last info window opened.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    // Used by Marker.remove.
    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    private CameraPosition positionFor(CameraUpdate update) {
        if (update.bounds == null) {
            return CameraPosition.fromLatLngZoom(update.target, clampZoom(update.zoom));
        }
        LatLngBounds bounds = update.bounds;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double latSpan = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        float density = metrics().density;
        // Before layout, the bounds are fitted to the whole screen. Google Maps throws
        // IllegalStateException for a bounds update on a map that is not yet laid out.
        double width = Math.max(1.0, viewWidthDp() - 2 * update.padding / density);
        double height = Math.max(1.0, viewHeightDp() - 2 * update.padding / density);
        double zoom = Math.min(log2(width * 360.0 / (TILE_SIZE_DP * lngSpan)), log2(height / (TILE_SIZE_DP * latSpan)));
        // a hair further out, so that rounding keeps the corners inside the visible region
        return CameraPosition.fromLatLngZoom(bounds.getCenter(), clampZoom((float) (zoom - 0.001)));
    }

    private LatLngBounds visibleBounds() {
        LatLng target = cameraPosition.target;
        double worldDp = TILE_SIZE_DP * Math.pow(2, cameraPosition.zoom);
        double halfLng = Math.min(179.999, viewWidthDp() / 2 / worldDp * 360.0);
        double halfY = viewHeightDp() / 2 / worldDp;
        double y = mercatorY(target.latitude);
        return new LatLngBounds(
                new LatLng(latitudeAt(y + halfY), target.longitude - halfLng),
                new LatLng(latitudeAt(y - halfY), target.longitude + halfLng));
    }

    // The part of the view inside the padding, in dp; the whole screen until the view is laid out.
    private double viewWidthDp() {
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
        return Math.max(1, width - paddingLeft - paddingRight) / metrics().density;
    }

    private double viewHeightDp() {
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
        return Math.max(1, height - paddingTop - paddingBottom) / metrics().density;
    }

    private DisplayMetrics metrics() {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // Web Mercator: 0 at the top of the world, 1 at the bottom.
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0.0, Math.min(1.0, y));
    }

    private static double latitudeAt(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }

    // The my-location layer: once it is on and someone listens, report the device's last known location
    // and every later fix of the platform LocationManager. Without location permission it stays quiet.
    private void startLocationUpdates() {
        if (!myLocationEnabled || myLocationChangeListener == null || locationUpdates != null || context == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationUpdates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (myLocationEnabled && myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A missing location permission is caught and ignored here. Google Maps'
        // setMyLocationEnabled(true) throws SecurityException instead.
        try {
            Location lastKnown = null;
            for (String provider : locationManager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
                locationManager.requestLocationUpdates(provider, 0, 0, locationUpdates, Looper.getMainLooper());
            }
            if (lastKnown != null) {
                final Location firstFix = lastKnown;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationUpdates.onLocationChanged(firstFix);
                    }
                });
            }
        } catch (SecurityException e) {
            // no location permission: no my-location dot and no reports, as on a device
        }
    }
}
