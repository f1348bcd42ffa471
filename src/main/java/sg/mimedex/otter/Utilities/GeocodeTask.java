/*
 * Runs one Geocoder lookup on an AsyncTask and reports the result through GeocodeCallback. The
 * private constructor stores either a position or a query, optionally shows a progress dialog, and
 * calls execute(), so the public constructors must be called on the main thread. doInBackground
 * picks one of three paths: a reverse lookup, the listener-based search on API 33 and later, or
 * the blocking search below that. It keeps only the first address. onPostExecute closes the
 * dialog, builds a square viewport around the place and splits the address into texts.
 */
package sg.mimedex.otter.Utilities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up a place in the background and calls back on the main thread:
 * a LatLng gives its address (reverse geocoding), a search text gives its position (forward geocoding).
 * Starts itself when constructed.
 */
public class GeocodeTask extends AsyncTask<Void, Void, Address> {
    // Half the size of the area around a found place that the map is fitted to, in degrees
    private static final double VIEWPORT_HALF_SPAN = 0.005;

    private Context context;
    /**
     * The public constructors set one of position and query and pass null for the other. A
     * non-null position selects reverse geocoding, both here and in onPostExecute.
     */
    private LatLng position;
    private String query;
    private GeocodeCallback callback;
    private ProgressDialog progressDialog;

    public GeocodeTask(Context context, LatLng position, boolean showProgress, GeocodeCallback callback) {
        this(context, position, null, showProgress, callback);
    }

    public GeocodeTask(Context context, String query, boolean showProgress, GeocodeCallback callback) {
        this(context, null, query, showProgress, callback);
    }

    private GeocodeTask(Context context, LatLng position, String query, boolean showProgress, GeocodeCallback callback) {
        this.context = context;
        this.position = position;
        this.query = query;
        this.callback = callback;
        if (showProgress)
            progressDialog = ProgressDialog.show(context, "", "Looking up location...", true);
        execute();
    }

    @Override
    protected Address doInBackground(Void... params) {
        // With nothing to look up (a null position and a null or blank query) the result is null,
        // which onPostExecute reports as a failure.
        if (position == null && (query == null || query.trim().isEmpty()))
            return null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses;
            if (position != null)
                addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
            else if (Build.VERSION.SDK_INT >= 33)
                addresses = getFromLocationName(geocoder, query);
            else
                addresses = geocoder.getFromLocationName(query, 1);
            if (addresses == null || addresses.isEmpty())
                return null;
            return addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Newer platforms answer name searches through a listener only
    @TargetApi(33)
    private static List<Address> getFromLocationName(Geocoder geocoder, String query) throws IOException {
        final List<Address> found = new ArrayList<>();
        // The listener may answer on another thread, and the latch makes this background thread
        // wait for it. Because of countDown and await, the list filled before countDown is visible
        // here. onError leaves the list empty, which the caller treats as no result.
        final CountDownLatch answered = new CountDownLatch(1);
        geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                answered.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                answered.countDown();
            }
        });
        try {
            // No answer within 30 seconds, or an interrupt, is turned into an IOException, which
            // doInBackground catches as a failure.
            if (!answered.await(30, TimeUnit.SECONDS))
                throw new IOException("Geocoder did not answer");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return found;
    }

    @Override
    protected void onPostExecute(Address address) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A reverse lookup needs only an address. A search also needs coordinates in that address,
        // since those become the position it reports.
        if (address == null || (position == null && !(address.hasLatitude() && address.hasLongitude()))) {
            callback.onGeocodeFailed();
            return;
        }
        // A reverse lookup reports the position it was given, not the address's own coordinates.
        // With found at (1.35, 103.94), the viewport runs from (1.345, 103.935) to (1.355,
        // 103.945).
        LatLng found = position != null ? position : new LatLng(address.getLatitude(), address.getLongitude());
        LatLngBounds viewport = new LatLngBounds(
                new LatLng(found.latitude - VIEWPORT_HALF_SPAN, found.longitude - VIEWPORT_HALF_SPAN),
                new LatLng(found.latitude + VIEWPORT_HALF_SPAN, found.longitude + VIEWPORT_HALF_SPAN));
        callback.onGeocoded(found, viewport, getFullAddress(address), getArea(address), getPartialAddress(address));
    }

    // All address lines, e.g. "10 Tampines Central 1, Singapore 529536"
    private static String getFullAddress(Address address) {
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is -1 when there are no lines. The loop is then skipped and the
        // partial address is used instead. Null lines are skipped without leaving an empty slot
        // between commas.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) == null) continue;
            if (text.length() > 0) text.append(", ");
            text.append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : getPartialAddress(address);
    }

    // The area, e.g. "Tampines"
    private static String getArea(Address address) {
        return firstOf(address.getLocality(), address.getSubAdminArea(), address.getAdminArea(), address.getCountryName());
    }

    // The street or neighbourhood, e.g. "Tampines Central 1"
    private static String getPartialAddress(Address address) {
        return firstOf(address.getThoroughfare(), address.getSubLocality(), address.getFeatureName(), address.getAddressLine(0));
    }

    /**
     * Returns the first non-null, non-empty text, or an empty string when none qualifies, so the
     * callback never receives a null area or partial address.
     */
    private static String firstOf(String... texts) {
        for (String text : texts)
            if (text != null && !text.isEmpty())
                return text;
        return "";
    }

    /* Positions are (place, area to show, full address, area name, street or neighbourhood). */
    public interface GeocodeCallback {
        void onGeocoded(LatLng position, LatLngBounds viewport, String fullAddress, String area, String partialAddress);
        void onGeocodeFailed();
    }
}
