/*
 * Drives the bike owner's flows end to end through Robolectric activities against a test backend:
 * listing a bike from the profile tab, reloading the profile while the activity is recreated,
 * editing an approved bike, removing a photo, toggling disable and enable, and the listing
 * wizard's checks and exit prompt. The helpers chain in a fixed order. openProfile signs in a
 * newly named user and opens the profile tab, and listBike then runs the wizard from the main
 * screen. openApprovedBike adds backend approval and opens the bike's details screen. Each test
 * checks both what the screen shows and the fields the backend stored.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.BikeListingCreator.BikeListingCreatorActivity;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Utilities.cropImageManagement;
import sg.mimedex.otter.Utilities.reviewImageManagement;

public class MyBikesJobsTest extends AppTestCase {

    @Test
    public void listBikeFromProfileTabShowsItPending() throws Exception {
        // The millisecond suffix keeps the name unique, so Backend.bikeNamed finds this run's bike
        // and not one left by an earlier run.
        String name = "Blue Bike " + System.currentTimeMillis();
        openProfile("Olivia Owner");
        // A new owner's profile shows a zero rating before anything is listed.
        assertTrue(host.screenText().contains("0.0/5.0"));
        listBike(name);
        // The long timeout covers the photo upload and save that must finish before the profile
        // grid shows the new entry.
        assertTrue(host.waitForText("PENDING", 30000));
        JSONObject bike = Backend.bikeNamed(name);
        // The stored status code BSC_2 must match the PENDING label the grid shows.
        assertEquals("BSC_2", bike.getString("bikeStatusCode"));
        assertEquals("Weekends", bike.getString("availability"));
        // The latitude comes from the place searched for in listBike, and the 1e-4 tolerance
        // allows small differences, so 1.35262 would also pass.
        assertEquals(1.3526, bike.getJSONObject("pickUpLocation").getDouble("latitude"), 1e-4);
        // listBike fills only the major photo slot, and that one photo must be stored both as
        // Image0 and as masterImage.
        assertTrue(bike.has("Image0") && bike.has("masterImage"));
        // The latest push the backend recorded must name the new bike's objectId, which ties the
        // notification to this listing.
        assertTrue(Backend.lastPush().getString("payload").contains(bike.getString("objectId")));
    }

    @Test
    public void profileReloadingWhenThePhoneTurnsShowsAgain() throws Exception {
        openProfile("Rhea Rotator");
        // This starts a reload whose answer is still pending when the activity is rebuilt below.
        pullToRefresh(R.id.user_management_fragment_swipe_container);
        host.current().recreate();   // turned while the profile reloads: the old tab's answer comes late
        // Gives the late answer time to arrive, so the check below sees the rebuilt screen after
        // it has landed.
        host.settle(2000, 20000);
        assertTrue(host.screenText().contains("Rhea Rotator"));
    }

    @Test
    public void editApprovedBikeKeepsNameValueAndTypeLocked() throws Exception {
        String name = "Red Bike " + System.currentTimeMillis();
        // Leaves the details screen of the approved bike as the current activity.
        openApprovedBike("Edwin Editor", name);
        shadowOf(host.current()).clickMenuItem(R.id.bike_details_menu_edit);
        assertTrue(host.waitForText("Edit Bike Information", 20000));
        // The short settle lets the edit screen fill its fields from the stored bike before they
        // are read.
        host.settle(500, 10000);
        EditText nameEdit = (EditText) host.current().findViewById(R.id.bike_creator_bike_name_edittext);
        assertEquals(name, nameEdit.getText().toString());
        // For an approved bike the name, value and type fields are expected to be disabled, while
        // the description stays editable, as the typing below shows.
        assertFalse(nameEdit.isEnabled());
        assertFalse(host.current().findViewById(R.id.bike_creator_bike_value).isEnabled());
        assertFalse(host.current().findViewById(R.id.bike_creator_bike_type_spinner).isEnabled());
        type(R.id.bike_creator_bike_details_edittext, "Now with a basket");
        // Next moves to the wizard's second page, and submitting from there saves the edit.
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_next);
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_submit);
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 60000));
        assertTrue(host.waitForText("Now with a basket", 20000));
        JSONObject bike = Backend.bikeNamed(name);
        // After the edit the expected code is BSC_4, which differs from the BSC_2 a new listing
        // gets.
        assertEquals("BSC_4", bike.getString("bikeStatusCode"));
        assertEquals("Now with a basket", bike.getString("bikeDetails"));
    }

    @Test
    public void editWithAPhotoRemovedKeepsOnlyTheRemainingPhotos() throws Exception {
        String name = "Twin Photo Bike " + System.currentTimeMillis();
        openApprovedBike("Paula Photos", name);
        // Adds a second photo directly on the backend with a PUT to the bike object, using a file
        // stored there, so the app only learns of it on refresh.
        Backend.call("PUT", "classes/otterBicycle/" + Backend.bikeNamed(name).getString("objectId"),
                new JSONObject().put("Image1", Backend.file("BIKE_1.png")).toString());   // listed with a second photo
        SwipeRefreshLayout refresh = host.current().findViewById(R.id.bike_details_swipe_container);
        pullToRefresh(R.id.bike_details_swipe_container);
        // Checking isRefreshing first proves the pull started a reload, and waiting for it to stop
        // means the details now include Image1.
        assertTrue(refresh.isRefreshing() && host.waitFor(() -> !refresh.isRefreshing(), 20000));
        shadowOf(host.current()).clickMenuItem(R.id.bike_details_menu_edit);
        assertTrue(host.waitForText("Edit Bike Information", 20000));
        host.settle(1000, 20000);
        // Minor slot 1 holds the second photo, and clicking it opens the review screen, where
        // delete removes it.
        host.current().findViewById(R.id.bicycleImageMinor1).performClick();
        assertTrue(host.waitForScreen(reviewImageManagement.class, 20000));
        shadowOf(host.current()).clickMenuItem(R.id.review_image_delete);
        assertTrue(host.waitForScreen(BikeListingCreatorActivity.class, 20000));
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_next);
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_submit);
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 60000));
        JSONObject bike = Backend.bikeNamed(name);
        assertTrue(bike.has("Image0"));
        // Passing bike.toString() as the message prints the stored record if Image1 is still
        // there.
        assertFalse(bike.toString(), bike.has("Image1"));
    }

    @Test
    public void disableAsksFirstThenEnableAtOnce() throws Exception {
        String name = "Green Bike " + System.currentTimeMillis();
        openApprovedBike("Dina Disabler", name);
        shadowOf(host.current()).clickMenuItem(R.id.bike_details_menu_edit);
        assertTrue(host.waitForText("Edit Bike Information", 20000));
        host.settle(500, 10000);
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_disable);
        // Disabling asks for confirmation first, while enabling below takes effect with no dialog.
        assertTrue(host.waitForText("Are you sure you want to disable this bike?", 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitForText("INACTIVE", 20000));
        assertEquals("BSC_5", Backend.bikeNamed(name).getString("bikeStatusCode"));
        // One menu item does both jobs, and its title reads Enable while the bike is inactive.
        assertEquals("Enable", menuTitle(R.id.bike_creator_disable));
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_disable);
        assertTrue(host.waitFor(() -> !host.screenText().contains("INACTIVE"), 20000));
        assertEquals("BSC_4", Backend.bikeNamed(name).getString("bikeStatusCode"));
        assertEquals("Disable", menuTitle(R.id.bike_creator_disable));
    }

    @Test
    public void wizardChecksEachFieldAndAsksBeforeExit() {
        // Opens the wizard directly, without signing in, because only its checks are tested here.
        host.start(BikeListingCreatorActivity.class);
        host.settle(500, 10000);
        // Each refusal comes after one more field is filled, so the messages must appear in the
        // order the wizard checks its fields.
        expectRefusal("Bike Name is Empty");
        type(R.id.bike_creator_bike_name_edittext, "Grey Bike");
        expectRefusal("Bike Description is Empty");
        type(R.id.bike_creator_bike_details_edittext, "Folding bike");
        // Both "0" and "." are refused as a value, and 250 is then accepted.
        type(R.id.bike_creator_bike_value, "0");
        expectRefusal("Invalid Bike Value");
        type(R.id.bike_creator_bike_value, ".");
        expectRefusal("Invalid Bike Value");
        type(R.id.bike_creator_bike_value, "250");
        expectRefusal("Bike Type not Selected");
        ((Spinner) host.current().findViewById(R.id.bike_creator_bike_type_spinner)).setSelection(2);
        expectRefusal("Rider's Height not Selected");
        ((Spinner) host.current().findViewById(R.id.bike_creator_rider_height_spinner)).setSelection(1);
        takePhoto(R.id.bicycleImageMinor2);
        // reviewing the photo and deleting it clears the slot again
        host.current().findViewById(R.id.bicycleImageMinor2).performClick();
        assertTrue(host.waitForScreen(reviewImageManagement.class, 20000));
        shadowOf(host.current()).clickMenuItem(R.id.review_image_delete);
        assertTrue(host.waitForScreen(BikeListingCreatorActivity.class, 20000));
        // With the only photo deleted, submit must refuse again for the missing photo.
        expectRefusal("No Bicycle Photo");
        // The next photo is taken with DevicePhotos.fromGallery set, unlike the camera photo
        // listBike uses.
        DevicePhotos.fromGallery = true;
        takePhoto(R.id.bicycleImageMajor);
        // The first page is now complete, so Next reaches page two, where availability is the
        // first check.
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_next);
        expectRefusal("Rental Availability is Empty");
        // The first back press returns from page two to page one (item 0) instead of leaving.
        host.current().onBackPressed();
        assertEquals(0, ((ViewPager) host.current().findViewById(R.id.bike_creator_view_pager)).getCurrentItem());
        // A back press on page one asks before exiting, and confirming finishes the activity, so
        // no current activity remains.
        host.current().onBackPressed();
        assertTrue(host.waitForText("Exit Without Saving", 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> host.current() == null, 10000));
    }

    /**
     * Reads the live title from the toolbar's menu, and fails with a cast or null error if the
     * toolbar or item is missing.
     */
    private String menuTitle(int id) {
        return ((Toolbar) host.current().findViewById(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }

    /**
     * Presses submit, waits up to 5 s for a dialog with the given title and confirms it, so the
     * next step starts with no dialog open.
     */
    private void expectRefusal(String title) {
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_submit);
        assertTrue(host.waitForText(title, 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Lists a bike, has the team approve it, pulls the profile tab to refresh and opens the bike from the grid. */
    private void openApprovedBike(String owner, String name) throws Exception {
        // Approval happens on the backend without the app's knowledge, which is why the profile
        // must be pulled to refresh before the grid shows it.
        openProfile(owner);
        listBike(name);
        Backend.approveBike(name);
        pullToRefresh(R.id.user_management_fragment_swipe_container);
        assertTrue(host.waitForText("/H", 30000));
        // A fresh owner has just this one bike, so the first child of the first grid row is the
        // one to open.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) host.current().findViewById(R.id.recycle_view)).getChildAt(0);
        firstRow.getChildAt(0).performClick();
        assertTrue(host.waitForScreen(BikeDetailsActivity.class, 20000));
        assertTrue(host.waitForText("A light city bike", 20000));
    }

    /** Signs in as a new owner with a public profile (as registration saves it) and opens the profile tab. */
    private void openProfile(String fullName) throws Exception {
        // The timestamp gives each test a new user, so bikes and ratings from other tests never
        // appear on the profile.
        String facebookId = "17" + System.currentTimeMillis();
        Backend.namedUser(facebookId, fullName);
        signIn(facebookId);
        ((ViewPager) host.current().findViewById(R.id.main_view_pager)).setCurrentItem(2);
        assertTrue(host.waitForText(fullName, 30000));
    }

    /** Lists a bike through the wizard: a camera photo, step 1, availability and a searched place on step 2. */
    private void listBike(String name) {
        // Starts the wizard from the main screen's menu, so submitting returns to MainActivity.
        shadowOf(host.current()).clickMenuItem(R.id.main_bike_wizard);
        assertTrue(host.waitForScreen(BikeListingCreatorActivity.class, 20000));
        takePhoto(R.id.bicycleImageMajor);
        type(R.id.bike_creator_bike_name_edittext, name);
        type(R.id.bike_creator_bike_details_edittext, "A light city bike");
        type(R.id.bike_creator_bike_value, "300");
        ((Spinner) host.current().findViewById(R.id.bike_creator_bike_type_spinner)).setSelection(1);
        ((Spinner) host.current().findViewById(R.id.bike_creator_rider_height_spinner)).setSelection(2);
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_next);
        // The availability field sits on the second page, reached by Next above.
        type(R.id.Bike_Creator_Availability_EditText, "Weekends");
        expectRefusal("Pick-up Location is Empty");   // the device has no location fix: none chosen yet
        type(R.id.bike_creator_location_search_text, "Tampines Central");
        host.current().findViewById(R.id.bike_creator_location_search_button).performClick();
        // Waits until the search lists a result; after that the pick-up location check passes and
        // submit succeeds.
        assertTrue(host.waitForText("Tampines Central 1", 20000));
        shadowOf(host.current()).clickMenuItem(R.id.bike_creator_submit);
        // The 60 s timeout covers the photo upload and save before the wizard closes.
        assertTrue(host.waitForScreen(MainActivity.class, 60000));
    }

    /**
     * A click on the slot opens the crop screen, and Crop_Complete returns to the wizard. The
     * settles on both sides let each screen finish loading its image before the next step.
     */
    private void takePhoto(int slot) {
        host.current().findViewById(slot).performClick();
        assertTrue(host.waitForScreen(cropImageManagement.class, 20000));
        host.settle(500, 10000);
        shadowOf(host.current()).clickMenuItem(R.id.Crop_Complete);
        assertTrue(host.waitForScreen(BikeListingCreatorActivity.class, 20000));
        host.settle(500, 10000);
    }
}
