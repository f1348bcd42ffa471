/*
 * Answers Geocoder lookups from the places array in stubs/geocoder/places.json, reread on every
 * call. A position gets its nearest place; a name gets the places whose name and street contain
 * it, in file order. The listener form runs the blocking name lookup and passes an IOException's
 * message to onError. Each chosen place becomes an Address through address.
 */
package sg.mimedex.otter;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder, standing in for Google's geocoding service behind android.location.Geocoder (Robolectric's
 * own answers nothing): the named places in stubs/geocoder/places.json, found by name, or the nearest one to a
 * position. Installed for tests and the launcher by robolectric.properties.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * Compares squared distances in degrees with longitude scaled by cos(latitude), about 0.9997
     * near latitude 1.345. The first of equal distances wins, and at most one address comes back
     * for any maxResults above zero.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject place : places()) {
            double north = place.optDouble("latitude") - latitude;
            double east = (place.optDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
            // A place missing latitude or longitude gives NaN here, which never compares below
            // best, so it is never chosen.
            if (north * north + east * east < best) {
                best = north * north + east * east;
                nearest = place;
            }
        }
        if (nearest != null && maxResults > 0) found.add(address(nearest));
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocationName(name, maxResults));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        // Trimmed and lower-cased, so " Marina Bay " looks for "marina bay"; a blank name matches
        // nothing.
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        for (JSONObject place : places()) {
            if (found.size() < maxResults && !wanted.isEmpty()
                    && (place.optString("name") + " " + place.optString("street")).toLowerCase(Locale.ROOT).contains(wanted))
                found.add(address(place));
        }
        return found;
    }

    private static Address address(JSONObject place) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(place.optString("name"));
        address.setLatitude(place.optDouble("latitude"));
        address.setLongitude(place.optDouble("longitude"));
        address.setThoroughfare(place.optString("street"));
        address.setLocality(place.optString("area"));
        address.setCountryName("Singapore");
        // Missing keys come out as empty strings from optString, e.g. ", , Singapore" for a place
        // with neither street nor area.
        address.setAddressLine(0, place.optString("street") + ", " + place.optString("area") + ", Singapore");
        return address;
    }

    /**
     * Reads the file relative to the working directory; a JSON error is rethrown as IOException,
     * so callers handle one failure type.
     */
    private static List<JSONObject> places() throws IOException {
        try {
            JSONArray places = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/geocoder/places.json")),
                    StandardCharsets.UTF_8)).getJSONArray("places");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < places.length(); i++) list.add(places.getJSONObject(i));
            return list;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
