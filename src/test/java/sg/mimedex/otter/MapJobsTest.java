/*
 * Drives the map tab, bike details, rental dialog, past rentals and user profiles against the
 * backend. Each test seeds users, bikes, reviews or rentals through Backend, signs in at a
 * position with signInAt, then acts on views and waits through host for text, screens or
 * conditions. Bike names end in RUN so markers and rows from this run are told apart from others
 * in the same backend. pin and pins find markers by that title, tapPin retries taps that a redraw
 * swallows, and rental reads the rental dialog's four fields.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;


import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.BikeDetails.RentalProcessDialog;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionDetailsActivity;
import sg.mimedex.otter.MainActivity.UserManagementFragment.UserProfileActivity;
import sg.mimedex.otter.MainActivity.bikemap.MapMainFragment;

/** Issue 14: the map, search, a bike's details, a rental request, REQUEST NEW, another user's profile. */
public class MapJobsTest extends AppTestCase {
    /**
     * Fixed for the class's whole run: with currentTimeMillis 1700000123456 it is "123456", since
     * the remainder by 1000000000 drops the leading digits.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 1000000000L);
    private static final double LAT = 1.3450, LNG = 103.9600;   // nearest named place: Tampines Central
    /**
     * JUnit 4 makes a new instance for each test method, so this counts from 1 again in every
     * test.
     */
    private int users;

    @Test
    public void mapPinsActiveBikesInTheWidenedBoxNearOnesSharingAPin() throws Exception {
        String[] owner = user("Olive Owner");
        // Every bike has value 300; Pending is created with the last flag false, and Twin A and B
        // stand 0.0001 degrees apart.
        Backend.bike(owner, "Solo " + RUN, "Road Bike", 300, LAT, LNG + 0.003, true);
        Backend.bike(owner, "Twin A " + RUN, "City Bike", 300, LAT, LNG, true);
        Backend.bike(owner, "Twin B " + RUN, "City Bike", 300, LAT + 0.0001, LNG, true);
        Backend.bike(owner, "Pending " + RUN, "BMX", 300, LAT, LNG + 0.002, false);
        Backend.bike(owner, "Edge " + RUN, "BMX", 300, LAT + 0.03, LNG, true);     // off screen, in the box
        Backend.bike(owner, "Far " + RUN, "BMX", 300, LAT + 0.2, LNG, true);       // out of the box
        GoogleMap map = signInAt(id(), LAT, LNG);
        // Solo and Edge both present shows the load for the widened box has finished.
        assertTrue(host.waitFor(() -> pin(map, "Solo") != null && pin(map, "Edge") != null, 30000));
        // The address comes from HostGeocoder's nearest place to LAT, LNG.
        assertTrue(host.waitForText("Tampines Central 1, Tampines", 10000));
        assertNull(pin(map, "Pending"));
        assertNull(pin(map, "Far"));
        // pins counts titles matching Twin, anything, then RUN: one means the two twins share a
        // single marker.
        assertEquals(1, pins(map, "Twin"));

        // The dot matches either letter, so this finds the shared marker whichever twin titles it.
        map.performMarkerClick(map.getMarkers().stream().filter(m -> m.getTitle().matches("Twin . " + RUN)).findFirst().get());
        assertTrue(host.waitForText("Twin B " + RUN, 20000));
        assertTrue(host.screenText().contains("TAMPINES"));
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.bike_info_recycle_view);
        // Row order is not fixed: if Twin A's text comes first on screen, Twin B is row 1, else
        // row 0.
        rows.getChildAt(host.screenText().indexOf("Twin A") < host.screenText().indexOf("Twin B") ? 1 : 0).performClick();
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 10000));
        assertTrue(host.waitForText("Twin B " + RUN, 20000));
        host.current().finish();
        assertTrue(host.waitForScreen(MainActivity.class, 10000));
        // The bike list dialog survived the trip to the details screen and is closed before the
        // next tap.
        ShadowDialog.getLatestDialog().dismiss();

        tapPin(map, "Solo").hideInfoWindow();   // then a tap on the map closes it
        // textOf gives each TextView's text with a newline, in view order. $3.0/H and $12.0/D
        // match the [3, 12, 500] row of the rate table the next test restores, the first whose
        // last number is at least the value 300.
        assertEquals("Solo " + RUN + "\n$3.0/H $12.0/D\nROAD BIKE\n", textOf(map.getInfoWindow()));

        // zoomed out, the pins within 2.5 % of the view share one
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 11));
        // Solo is 0.003 degrees from the twins; at zoom 11 they merge, and the merged pin may
        // carry either group's title or neither, hence at most one.
        assertTrue(host.waitFor(() -> pins(map, "Solo") + pins(map, "Twin") <= 1 && pin(map, "Edge") != null, 30000));
    }

    @Test
    public void pinOfABikeWithNoRateTableSetShowsNoRates() throws Exception {
        // The table restored afterwards, so tests that follow see the usual rates whatever this
        // one asserts.
        JSONArray table = new JSONArray("[[2, 8, 200], [3, 12, 500], [4, 16, 1000], [6, 24, 2000], [8, 32, 5000]]");
        Backend.setConfig("hourlyDailyRateMaxBikeValueTable", new JSONArray());
        try {
            Backend.bike(user("Olive Owner"), "Unrated " + RUN, "Road Bike", 300, LAT, LNG, true);
            GoogleMap map = signInAt(id(), LAT, LNG);
            tapPin(map, "Unrated").hideInfoWindow();
            // With an empty table both rates fall to zero.
            assertEquals("Unrated " + RUN + "\n$0.0/H $0.0/D\nROAD BIKE\n", textOf(map.getInfoWindow()));
        } finally {
            Backend.setConfig("hourlyDailyRateMaxBikeValueTable", table);
        }
    }

    @Test
    public void pinsOfAPlaceLeftForOneWithoutBikesGoAndComeBackOnReturn() throws Exception {
        Backend.bike(user("Olive Owner"), "Lone " + RUN, "Road Bike", 300, LAT, LNG, true);
        GoogleMap map = signInAt(id(), LAT, LNG);
        assertTrue(host.waitFor(() -> pin(map, "Lone") != null, 30000));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG + 0.5), 15));   // out at sea
        assertTrue(host.waitFor(() -> pin(map, "Lone") == null, 20000));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15));
        // Coming back must draw the pin again, not leave the map empty from the bike-less place.
        assertTrue(host.waitFor(() -> pin(map, "Lone") != null, 20000));
    }

    @Test
    public void searchAnsweredBeforeTheMapIsReadyMovesItOnceReady() {
        signIn(id());   // no location fix: only the search moves the camera
        // a map tab whose map has not loaded yet, as a phone's map can take a while to
        MapMainFragment mapFragment = MapMainFragment.newInstance();
        // commitNow attaches the fragment at once, so showLocation runs while its map is still
        // loading.
        host.current().getFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
        LatLng place = new LatLng(1.2834, 103.8607);
        // The bounds are 0.005 degrees either side of the place in both directions.
        mapFragment.showLocation(place, new LatLngBounds(new LatLng(1.2784, 103.8557), new LatLng(1.2884, 103.8657)),
                "Bayfront Avenue");
        // Passes only once the map exists and its camera has reached the place's latitude to
        // within 0.0001.
        assertTrue(host.waitFor(() -> mapFragment.getMap() != null
                && Math.abs(mapFragment.getMap().getCameraPosition().target.latitude - 1.2834) < 0.0001, 20000));
        assertTrue(mapFragment.getMap().getMarkers().stream().anyMatch(m -> "Bayfront Avenue".equals(m.getTitle())));
    }

    @Test
    public void searchMovesTheMapToTheFoundPlace() {
        GoogleMap map = signInAt(id(), LAT, LNG);
        host.settle(2000, 20000);
        // The camera must stay at LAT after this query, checked to 0.001.
        MainActivity.searchView.setQuery("Atlantis", true);
        host.settle(2000, 10000);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 0.001);
        // HostGeocoder matches case-insensitively, so the lower-case query finds the place at
        // latitude 1.2834.
        MainActivity.searchView.setQuery("marina bay", true);
        assertTrue(host.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 1.2834) < 0.0001, 20000));
        assertTrue(map.getMarkers().stream().anyMatch(m -> m.getTitle().startsWith("Bayfront Avenue")));
        // The address line is street, area and Singapore as HostGeocoder builds it.
        assertTrue(host.screenText().contains("Bayfront Avenue, Downtown Core, Singapore"));
    }

    @Test
    public void bikeDetailsShowOwnerRatesDetailsReviewsAndRefresh() throws Exception {
        String[] owner = user("Olive Owner"), rider = user("Rita Rider");
        String bike = Backend.bike(owner, "Tourer " + RUN, "Hybrid Bike", 300, LAT, LNG, true);
        Backend.review(rider, "otterBicycle", bike, "Smooth gears.", 5);
        // Reviews of 5 and 3 give the 4.0 rating checked below.
        Backend.review(rider, "otterBicycle", bike, "Seat was low.", 3);
        openBike(signInAt(id(), LAT, LNG), "Tourer");
        assertTrue(host.waitForText("Seat was low.", 20000));
        String shown = host.screenText();
        for (String text : new String[] {"Olive Owner", "TAMPINES", "Tampines Central 1, Tampines", "$3.00/H", "165-180CM",
                "HOURLY RATE", "$12.00/D", "HYBRID", "Tourer " + RUN + ", a well kept hybrid bike.", "Helmet and lock", "Weekends", "Smooth gears."})
            assertTrue(text, shown.contains(text));
        assertEquals(4.0f, ((android.widget.RatingBar) host.current().findViewById(R.id.bike_details_rating_bar)).getRating(), 0.01);
        // The signed-in user does not own the bike, so there is no edit item.
        assertFalse(shadowOf(host.current()).getOptionsMenu().findItem(R.id.bike_details_menu_edit).isVisible());
        shadowOf(host.current()).clickMenuItem(R.id.bike_details_share);
        assertEquals("Sharing Feature Coming Soon :)", ShadowToast.getTextOfLatestToast());

        // a type and a rider height that are not in the app's lists show as "-"
        Backend.call("PUT", "classes/otterBicycle/" + bike,
                "{\"availability\":\"Weekdays after 6pm\",\"bikeType\":\"Tandem\",\"riderHeight\":\"Any\"}");
        pullToRefresh(R.id.bike_details_swipe_container);
        assertTrue(host.waitForText("Weekdays after 6pm", 20000));
        assertEquals("-", ((TextView) host.current().findViewById(R.id.bike_details_bike_type)).getText().toString());
        assertEquals("-", ((TextView) host.current().findViewById(R.id.bike_details_riders_height)).getText().toString());

        // not approved yet: RENT refuses
        host.current().findViewById(R.id.bike_details_rent_button).performClick();
        assertTrue(host.waitForText("Feature Disabled", 5000));
    }

    @Test
    public void ownerSeesEarningsAndTheEditItem() throws Exception {
        // The owner is approved and signs in as themselves, so the screen shows earnings and hides
        // RENT.
        String ownerId = id();
        String[] owner = Backend.approvedUser(ownerId, "Olive Owner");
        Backend.bike(owner, "Mine " + RUN, "Road Bike", 300, LAT, LNG, true);
        openBike(signInAt(ownerId, LAT, LNG), "Mine");
        assertTrue(host.waitForText("HOURLY EARNINGS", 10000));
        // Both equal the renter rates times 0.825: 3 × 0.825 = 2.475 shown as $2.48, 12 × 0.825 =
        // 9.90.
        assertTrue(host.screenText().contains("$2.48/H"));
        assertTrue(host.screenText().contains("$9.90/D"));
        assertTrue(shadowOf(host.current()).getOptionsMenu().findItem(R.id.bike_details_menu_edit).isVisible());
        assertEquals(View.GONE, host.current().findViewById(R.id.bike_details_rent_button).getVisibility());
    }

    @Test
    public void rentalRequestIsSavedForBothAndTheOwnerIsNotified() throws Exception {
        String[] owner = user("Olive Owner");
        String renterId = id();
        String[] renter = Backend.approvedUser(renterId, "Rita Rider");
        String bike = Backend.bike(owner, "Rental " + RUN, "Road Bike", 300, LAT, LNG, true);
        openBike(signInAt(renterId, LAT, LNG), "Rental");
        host.current().findViewById(R.id.bike_details_rent_button).performClick();
        assertTrue(host.waitForText("1 Hour", 10000));
        // One hour at $3 plus the $0.38 service charge, 12.5% of $3 rounded from 0.375.
        assertTrue(host.screenText().contains("$3.38"));
        assertTrue(host.screenText().contains("A 12.5% service charge"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rental_process_positive_button).performClick();
        assertTrue(host.waitForText("Acknowledgement", 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitForScreen(MainActivity.class, 20000));
        assertEquals("Your rental request has been sent to the owner.", ShadowToast.getTextOfLatestToast());

        // Finds the transaction by a pointer to the bike, URL-encoded as a where clause, and takes
        // the first result.
        JSONObject saved = Backend.call("GET", "classes/otterTransaction?where=" + java.net.URLEncoder.encode(
                "{\"otterBicycle\":{\"__type\":\"Pointer\",\"className\":\"otterBicycle\",\"objectId\":\"" + bike + "\"}}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("OTC_1", saved.getString("otterTransactionCode"));
        assertEquals(renter[1], saved.getJSONObject("otterUser").getString("objectId"));
        assertEquals(owner[1], saved.getJSONObject("otterOwner").getString("objectId"));
        assertEquals(3.38, saved.getDouble("rentalFee"), 0.001);
        JSONObject acl = saved.getJSONObject("ACL");
        // Only the renter and the owner may read it: their keys in the ACL, and no public "*"
        // entry.
        assertTrue(acl.has(renter[0]) && acl.has(owner[0]) && !acl.has("*"));
        // The latest push by creation time must name the renter and target the owner.
        JSONObject push = Backend.call("GET", "classes/_PushStatus?order=-createdAt&limit=1", null)
                .getJSONArray("results").getJSONObject(0);
        assertTrue(push.getString("payload").contains("Rita Rider has sent you a rental request."));
        assertTrue(push.getString("query").contains(owner[0]));
    }

    @Test
    public void rentalFeeAndDurationWithServiceChargeAndTheDailyRate() throws Exception {
        String[] owner = user("Olive Owner");
        String renterId = id();
        Backend.approvedUser(renterId, "Rita Rider");
        Backend.bike(owner, "Rates " + RUN, "Road Bike", 300, LAT, LNG, true);
        openBike(signInAt(renterId, LAT, LNG), "Rates");
        OtterBicycle bike = host.current().getIntent().getParcelableExtra(host.current().getString(R.string.otter_bike_parcelable));
        DateTime start = new DateTime().plusDays(1).withTime(9, 0, 0, 0);
        // $3/H and $12/D; the service charge is worked out on the rounded rates: $0.38/H and $1.50/D
        assertEquals("2 Hours|$6.00 +|$.76 (12.5%)|$6.76", rental(bike, start, start.plusMinutes(90)));
        assertEquals("4 Hours|$12.00 +|$1.52 (12.5%)|$13.52", rental(bike, start, start.plusHours(4)));
        // Five hours at $3 would be $15, more than the $12 daily rate, so the day rate and its
        // $1.50 charge apply.
        assertEquals("5 Hours|$12.00 +|$1.50 (12.5%)|$13.50", rental(bike, start, start.plusHours(5)));
        // 26 hours is one day plus 2 hours: $12 + $6 = $18, charge $1.50 + $0.76 = $2.26.
        assertEquals("1 Day 2 Hours|$18.00 +|$2.26 (12.5%)|$20.26", rental(bike, start, start.plusHours(26)));
        // 54 hours is 2 days plus 6 hours; 6 × $3 = $18 is capped at a day's $12, so $24 + $12 =
        // $36 and the charge is 3 × $1.50 = $4.50.
        assertEquals("2 Days 6 Hours|$36.00 +|$4.50 (12.5%)|$40.50", rental(bike, start, start.plusHours(54)));
        // a device that writes a decimal comma, with the service charge and then without one (a renter rate of 0)
        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is put back in the finally block so later tests format with a point
        // again.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals("4 Hours|$12,00 +|$1,52 (12,5%)|$13,52", rental(bike, start, start.plusHours(4)));
            // With a renter rate of 0 the service-charge field is empty and the total equals the
            // fee.
            android.preference.PreferenceManager.getDefaultSharedPreferences(host.current()).edit()
                    .putFloat("percentageFromRenter", 0f).commit();
            assertEquals("4 Hours|$12,00||$12,00", rental(bike, start, start.plusHours(4)));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // the code's refusals: no fee, or a pick-up in the past
        rental(bike, start, start);
        // Each refusal shows after the positive button, not when the dialog opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.rental_process_positive_button).performClick();
        assertTrue(host.waitForText("Invalid Input", 5000));
        ShadowDialog.getLatestDialog().dismiss();
        rental(bike, start.minusDays(2), start);
        ShadowDialog.getLatestDialog().findViewById(R.id.rental_process_positive_button).performClick();
        assertTrue(host.waitForText("Invalid Input", 5000));
    }

    @Test
    public void requestNewOnACancelledRentalOpensTheBikeAgain() throws Exception {
        String[] owner = user("Olive Owner");
        String renterId = id();
        String[] renter = Backend.approvedUser(renterId, "Rita Rider");
        Backend.cancelledRental(renter, owner, Backend.bike(owner, "Again " + RUN, "Road Bike", 300, LAT, LNG, true));
        signInAt(renterId, LAT, LNG);
        ((android.support.v4.view.ViewPager) host.current().findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // Tab 1 of the pager, set above, holds this past-rentals list.
        RecyclerView past = host.current().findViewById(R.id.past_recycle_view);
        assertTrue(host.waitFor(() -> past.getChildCount() > 0, 20000));
        past.getChildAt(0).performClick();
        assertTrue(host.waitForScreen(TransactionDetailsActivity.class, 10000));
        assertTrue(host.waitForText("REQUEST NEW", 20000));
        // button_1 is the REQUEST NEW button waited for above.
        host.current().findViewById(R.id.button_1).performClick();
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 10000));
        assertTrue(host.waitForText("Again " + RUN, 20000));
    }

    @Test
    public void ownersAvatarOpensTheirProfileWithActiveBikesAndReviews() throws Exception {
        String[] owner = user("Olive Owner"), rider = user("Rita Rider");
        Backend.bike(owner, "Shown " + RUN, "Road Bike", 300, LAT, LNG, true);
        // Inactive, so the profile grid must count only Shown.
        Backend.bike(owner, "Hidden " + RUN, "Road Bike", 300, LAT, LNG + 0.01, false);
        Backend.review(rider, "otterUser", owner[1], "Returned it clean.", 4);
        openBike(signInAt(id(), LAT, LNG), "Shown");
        host.current().findViewById(R.id.bike_details_user_avatar).performClick();
        assertTrue(host.waitForScreen(UserProfileActivity.class, 10000));
        assertTrue(host.waitForText("Returned it clean.", 20000));
        // One review of 4 gives 4.0/5.0.
        assertTrue(host.screenText().contains("4.0/5.0"));
        GridView grid = host.current().findViewById(R.id.grid_view);
        assertTrue(host.waitFor(() -> grid.getCount() == 1, 10000));
        shadowOf(grid).performItemClick(0);
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 10000));
        assertTrue(host.waitForText("Shown " + RUN, 20000));
    }

    private String id() {
        // With RUN "123456" the third call returns "141234563".
        return "14" + RUN + (++users);
    }

    private String[] user(String name) throws Exception {
        return Backend.approvedUser(id(), name);
    }

    private GoogleMap signInAt(String facebookId, double latitude, double longitude) {
        // Set before sign-in, so the app starts with this fix.
        host.setLocation(latitude, longitude);
        signIn(facebookId);
        for (Fragment fragment : host.current().getFragmentManager().getFragments())
            if (fragment instanceof MapMainFragment) {
                MapMainFragment mapFragment = (MapMainFragment) fragment;
                assertTrue(host.waitFor(() -> mapFragment.getMap() != null, 10000));
                return mapFragment.getMap();
            }
        // Reached only if no fragment of the signed-in screen is a MapMainFragment.
        throw new AssertionError("no map tab");
    }

    /** Taps the bike's pin, then its info window. */
    private void openBike(GoogleMap map, String name) {
        map.performInfoWindowClick(tapPin(map, name));
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 10000));
        // Waits for the description, which starts with the bike's full name and ", a well kept".
        assertTrue(host.waitForText(name + " " + RUN + ", a well kept", 20000));
    }

    /** Taps the pin until its info window stays open: the camera's move to it may redraw the pins before the
     *  bike's photo has come, as on a phone on a slow network, and the user taps again. */
    private Marker tapPin(GoogleMap map, String name) {
        // Up to three taps. Each waits 30 s for the pin, taps it, then waits 8 s for its window to
        // show while the same marker is still on the map. A redraw swaps the marker, so that check
        // fails and the next tap finds the new one.
        for (int tap = 0; tap < 3; tap++) {
            assertTrue(host.waitFor(() -> pin(map, name) != null, 30000));
            Marker marker = pin(map, name);
            map.performMarkerClick(marker);
            if (host.waitFor(() -> marker.isInfoWindowShown() && map.getMarkers().contains(marker), 8000)) return marker;
        }
        throw new AssertionError("no info window for " + name);
    }

    /** The rental dialog for those times: duration, fee, service charge, total. */
    private String rental(OtterBicycle bike, DateTime start, DateTime end) {
        RentalProcessDialog.newInstance(start, end, bike).show(host.current().getFragmentManager(), "dialog");
        // Lets the dialog lay out and fill its fields before they are read.
        host.settle(300, 5000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        // Trimmed texts joined by |, so an empty field leaves two bars together, as in 4
        // Hours|$12,00||$12,00.
        for (int id : new int[] {R.id.rental_process_duration_field, R.id.rental_process_fee_field,
                R.id.rental_process_service_charge_field, R.id.rental_process_total_fee_field})
            text.append(text.length() > 0 ? "|" : "").append(((TextView) dialog.findViewById(id)).getText().toString().trim());
        return text.toString();
    }

    private static String textOf(View view) {
        // Depth first: a TextView gives its text and a newline, a group its children's texts in
        // order, any other view nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    private static Marker pin(GoogleMap map, String name) {
        // Exact title match on name, a space and RUN.
        for (Marker marker : map.getMarkers())
            if ((name + " " + RUN).equals(marker.getTitle())) return marker;
        return null;
    }

    private static int pins(GoogleMap map, String name) {
        // name is used inside a regular expression; Twin matches "Twin A 123456" through .* and
        // the space before RUN.
        return (int) map.getMarkers().stream().filter(m -> m.getTitle().matches(name + ".* " + RUN)).count();
    }
}
