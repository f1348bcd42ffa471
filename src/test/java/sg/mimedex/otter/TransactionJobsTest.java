/*
 * Robolectric tests of the Transactions tab and of one rental's life from both sides, owner and
 * renter. Before each test a fresh owner, renter and bike are created on Backend. Each test then
 * seeds rentals in a given otterTransactionCode state, signs in as one side, opens the rental's
 * details through the tab and taps the shown buttons by their exact text. After each action a test
 * reads the stored transaction row back through field() and checks the new code, flags, pushes,
 * reviews and payouts. The codes' meanings follow from the screen texts asserted here: OTC_1 new
 * request, OTC_2 approved and unpaid, OTC_3 paid, OTC_4 in progress, OTC_5 completed, OTC_Z owner
 * rejected, OTC_Y renter deleted, OTC_X cancelled, OTC_W expired.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseObject;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionDetailsActivity;

/** The Transactions tab and a rental's life, for owner and renter (two Facebook stand-in identities). */
public class TransactionJobsTest extends AppTestCase {
    /**
     * The login ids for the two sides, and the bike's object id; they are reset before each test.
     */
    private String ownerId, renterId, bike;
    /**
     * Index 1 is the side's otterUser object id. Index 0 is the id that payouts and push queries
     * use.
     */
    private String[] owner, renter;

    @Before
    public void makeOwnerRenterAndBike() throws Exception {
        // A distinct digit plus nanoTime gives each side a new, unique id on every run, so no
        // earlier rentals or reviews leak into a test.
        ownerId = "4" + System.nanoTime();
        renterId = "5" + System.nanoTime();
        owner = Backend.userWithPhone(ownerId, "Olive Owner", "91234567");
        renter = Backend.userWithPhone(renterId, "Rene Renter", "98765432");
        bike = Backend.bike(owner, "Blue Brompton", "City Bike", 300, 1.3, 103.85, true);
    }

    @Test
    public void tabListsNewestFirstWithUnreadBadgeAndRowOpensDetailsMarkedRead() throws Exception {
        // Rentals are seeded at 30, 5 and 1 hours since the request, so the newest-first order is
        // fixed. The rejected one belongs under PAST.
        Backend.rental(bike, owner, renter, "OTC_Z", 30, 72, 20.0);
        // The OTC_3 rental is marked read by the owner as soon as it is made, which leaves two
        // unread rentals for the badge.
        Backend.call("PUT", "classes/otterTransaction/" + Backend.rental(bike, owner, renter, "OTC_3", 5, 72, 30.0),
                "{\"ownerReadMessage\":true}");
        String newest = Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 20.0);
        signIn(ownerId);
        showTab();
        String screen = host.screenText();
        assertTrue(screen, screen.matches("(?s).*ACTIVE.*New Request, Accept in.*Payment Made, Rental Finalised.*PAST.*Owner Rejected.*"));
        // The 2 after PROFILE is the badge on the Transactions tab: two of the three rentals are
        // unread.
        assertTrue(screen, screen.contains("Transactions\n   \nMAP\n   \nTRANSACTIONS\n   \nPROFILE\n  2"));   // the tab badge: two unread
        ViewGroup active = (ViewGroup) host.current().findViewById(R.id.active_recycle_view);
        int unread = host.current().getResources().getColor(R.color.otter_grey_4);
        // Row 0 is the unread new request and has the unread grey. Row 1 was marked read, so it
        // must have another colour.
        assertEquals(unread, background(active.getChildAt(0)));
        assertFalse(unread == background(active.getChildAt(1)));
        active.getChildAt(0).performClick();
        assertTrue(host.waitForText("Rene Renter", 30000));
        screen = host.screenText();
        assertTrue(screen, screen.contains("LEASE") && screen.contains("Blue Brompton") && screen.contains("$20.00")
                && screen.contains("Helmet please") && screen.contains("REJECT") && screen.contains("ACCEPT"));
        // Just opening the details must set ownerReadMessage on the stored row. The test polls
        // because the write is asynchronous.
        assertTrue(host.waitFor(() -> field(newest, "ownerReadMessage").equals("true"), 10000));
    }

    @Test
    public void rentalOfOverAWeekShowsItsDaysAndHours() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_3", 1, 72, 20.0);
        // The end time is the start plus 194 hours (8 × 24 + 2), which the details must show as 8D
        // 2H.
        Backend.call("PUT", "classes/otterTransaction/" + rental, new JSONObject().put("endTime",
                Backend.rental(rental).getLong("startTime") + (8 * 24 + 2) * 3600000L).toString());   // 8 days 2 hours
        open(ownerId);
        assertTrue(host.screenText(), host.screenText().contains("8D 2H"));
    }

    @Test
    public void renterMayCallOwnerOnlyOnceRentalIsPaid() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_2", 1, 72, 20.0);
        open(renterId);
        // OTC_2 means approved but unpaid, and calling is refused at this stage.
        assertTrue(host.screenText().contains("RENT\n  Approved, Pay in 1D"));
        shadowOf(host.current()).clickMenuItem(R.id.action_call);
        assertTrue(host.waitForText("Contact Disabled", 5000));
        tap("DISMISS");
        // The rental is moved to paid on the backend. The details screen is then closed and
        // reopened so that it loads the new code.
        Backend.call("PUT", "classes/otterTransaction/" + rental, "{\"otterTransactionCode\":\"OTC_3\"}");
        host.current().finish();
        openRow(0);
        shadowOf(host.current()).clickMenuItem(R.id.action_call);
        host.settle(500, 5000);
        // The dial and SMS intents must carry the owner's phone number, which is read from the
        // last intent that left the app.
        assertEquals("tel:91234567", host.outside.get(host.outside.size() - 1).getDataString());
        shadowOf(host.current()).clickMenuItem(R.id.action_message);
        host.settle(500, 5000);
        assertEquals("sms:91234567", host.outside.get(host.outside.size() - 1).getDataString());
    }

    @Test
    public void ownerAcceptsRequestAndRenterIsNotified() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 20.0);
        open(ownerId);
        tap("ACCEPT");
        tap("CONFIRM");
        assertTrue(host.waitForText("Pending Payment", 30000));
        // Accepting moves the code from OTC_1 to OTC_2, marks the rental unread for the renter and
        // stamps approvedTime within the last two minutes.
        assertEquals("OTC_2", field(rental, "otterTransactionCode"));
        assertEquals("false", field(rental, "userReadMessage"));
        assertTrue(System.currentTimeMillis() - Long.parseLong(field(rental, "approvedTime")) < 120000);
        JSONObject push = Backend.lastPush();
        // The push must carry the new code and be aimed at the renter.
        assertTrue(push.toString(), push.getString("payload").contains("OTC_2") && push.getString("query").contains(renter[0]));
    }

    @Test
    public void requestOlderThan48HoursExpiresInsteadOfBeingAccepted() throws Exception {
        // The request was made 49 hours ago, past the 48-hour window, so accepting it must expire
        // it.
        String rental = Backend.rental(bike, owner, renter, "OTC_1", 49, 72, 20.0);
        open(ownerId);
        tap("ACCEPT");
        tap("CONFIRM");
        assertTrue(host.waitForText("Rental Transaction Expired", 30000));
        assertTrue(host.waitFor(() -> field(rental, "otterTransactionCode").equals("OTC_W"), 10000));
        assertEquals("Owner did not approve this rental request within the stipulated period.", field(rental, "cancelationReason"));
    }

    @Test
    public void ownerRejectsRequestWithReason() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 20.0);
        open(ownerId);
        tap("REJECT");
        assertTrue(host.screenText().contains("Please provide a reason for this rejection."));
        // The rejection reason is typed into the dialog's text field, which has that id.
        reason("Bike is in repair");
        tap("CONFIRM");
        assertTrue(host.waitForText("RENTAL REJECTED", 30000));
        assertTrue(host.screenText().contains("REASON: Bike is in repair"));
        assertEquals("OTC_Z", field(rental, "otterTransactionCode"));
        // A rejection sets didOwnerCancel, while a deletion by the renter (below) leaves it false.
        // Either way the other side is marked unread.
        assertEquals("true", field(rental, "didOwnerCancel"));
        assertEquals("false", field(rental, "userReadMessage"));
    }

    @Test
    public void renterDeletesRequestWithoutReason() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 20.0);
        open(renterId);
        tap("DELETE");
        // Unlike a rejection, a deletion asks for its reason only as an option. So CONFIRM with no
        // text must succeed.
        assertTrue(host.screenText().contains("You may provide a reason for this deletion."));
        tap("CONFIRM");
        assertTrue(host.waitForText("RENTAL DELETED", 30000));
        assertEquals("OTC_Y", field(rental, "otterTransactionCode"));
        assertEquals("false", field(rental, "didOwnerCancel"));
        assertEquals("false", field(rental, "ownerReadMessage"));
    }

    @Test
    public void renterRequestsThenDeletesTheSameRequest() throws Exception {
        signIn(renterId);
        OtterUser bikeOwner = OtterUser.constructOtterUser(ParseObject.createWithoutData("otterUser", owner[1]), true);
        // A one-element array lets the anonymous callbacks report progress back to the test
        // thread. The waits below poll it.
        String[] step = {""};
        bikeOwner.loadOtterUserFromParse(host.current(), true, null, new OtterUser.OnLoadedFromParseCallback() {
            public void onOtterUserLoadedFromParse(String otterUserParseID, String userSecretParseID) { step[0] = "loaded"; }
            public void somethingWentWrong() { }
        });
        // The owner is loaded before the request is built.
        assertTrue(host.waitFor(() -> step[0].equals("loaded"), 30000));
        OtterTransaction request = new OtterTransaction();
        // Pick-up is three days ahead for two hours. The two-element array step then goes from
        // "requested" to "deleted" or "deleted failed".
        DateTime start = new DateTime().plusDays(3);
        request.initiateNewTransactionRequest(OtterBicycle.constructOtterBicycle(ParseObject.createWithoutData("otterBicycle", bike), true),
                bikeOwner, start, start.plusHours(2), "Helmet please", 6.75, host.current(), saved(step, "requested"));
        assertTrue(host.waitFor(() -> step[0].equals("requested"), 30000));
        request.cancelTransactionToParse("", false, host.current(), saved(step, "deleted"));
        // The wait also stops on "deleted failed", so a failed save ends the wait at once. The
        // assertion on the next line then reports it.
        host.waitFor(() -> step[0].startsWith("deleted"), 30000);
        assertEquals("deleted", step[0]);
        assertEquals("OTC_Y", field(request.getOtterParseTransaction().getObjectId(), "otterTransactionCode"));
    }

    /**
     * Builds a callback that writes name into step on success, or name plus " failed" on error.
     */
    private static OtterTransaction.saveToParseCallback saved(String[] step, String name) {
        return new OtterTransaction.saveToParseCallback() {
            public void onSaveComplete() { step[0] = name; }
            public void somethingWentWrong() { step[0] = name + " failed"; }
        };
    }

    @Test
    public void renterEditsPendingRequest() throws Exception {
        // The fee is seeded as 99 so the test can see when the edit has rewritten it.
        String rental = Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 99.0);
        open(renterId);
        tap("EDIT");
        tap("RENT");
        tap("YES");
        assertTrue(host.waitForText("Pending Approval", 30000));
        assertTrue(host.waitFor(() -> !field(rental, "rentalFee").equals("99"), 10000));
        // The details must show the recomputed fee with two decimals. For example, 6.75 shows as
        // $6.75.
        assertTrue(host.screenText().contains("$" + new java.text.DecimalFormat("#.00").format(Double.parseDouble(field(rental, "rentalFee")))));
        assertEquals("false", field(rental, "ownerReadMessage"));
    }

    @Test
    public void renterCancelsPaidRentalWithRefundByHoursBeforePickUp() throws Exception {
        // Pick-ups at 48.5, 119.5 and 120.5 hours fall into three refund bands. Each rental has
        // its own fee, so the fee on screen tells which one a row opened, without relying on row
        // order.
        Backend.rental(bike, owner, renter, "OTC_3", 1, 48.5, 10.0);
        Backend.rental(bike, owner, renter, "OTC_3", 1, 119.5, 20.0);
        String rental = Backend.rental(bike, owner, renter, "OTC_3", 1, 120.5, 30.0);
        signIn(renterId);
        showTab();
        int fullRefund = -1;
        for (int row = 0; row < 3; row++) {
            openRow(row);
            tap("CANCEL");
            String screen = host.screenText();
            // Half of $20.00 is $10.00. The $10.00 rental, 48.5 hours out, gets nothing, and the
            // $30.00 one gets all of it back.
            if (screen.contains("$20.00")) {
                assertTrue(screen, screen.contains("You will only get 50% refund ($10.00) from this rental."));
            } else if (screen.contains("$10.00")) {
                assertTrue(screen, screen.contains("You will NOT get any refund from this rental."));
            } else {
                assertTrue(screen, screen.contains("You will get a full refund ($30.00) from this rental."));
                fullRefund = row;
            }
            tap("BACK");
            // The details activity is finished so that openRow starts again from the main screen.
            host.current().finish();
        }
        // Only the full-refund rental is cancelled, and its row index was recorded during the
        // loop.
        openRow(fullRefund);
        tap("CANCEL");
        reason("Plans changed");
        tap("CONFIRM");
        assertTrue(host.waitForText("TRANSACTION CANCELLED", 30000));
        assertEquals("OTC_X", field(rental, "otterTransactionCode"));
        assertEquals("Plans changed", field(rental, "cancelationReason"));
    }

    @Test
    public void ownerStartsAndFinishesPaidRentalThenIsAskedForReview() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_3", 1, 72, 20.0);
        open(ownerId);
        // START moves a paid rental to OTC_4 and stamps actualRentalStartTime. FINISH then moves
        // it to OTC_5 and stamps actualRentalEndTime.
        tap("START");
        assertTrue(host.waitForText("Rental in Progress", 30000));
        assertEquals("OTC_4", field(rental, "otterTransactionCode"));
        assertFalse(field(rental, "actualRentalStartTime").equals("null"));
        tap("FINISH");
        assertTrue(host.waitForText("Rental Completed, Leave a Review", 30000));
        assertTrue(host.waitForText("SUBMIT", 10000));
        assertEquals("OTC_5", field(rental, "otterTransactionCode"));
        assertFalse(field(rental, "actualRentalEndTime").equals("null"));
    }

    @Test
    public void ownerReviewsRenterAndIsCreditedOwnerShare() throws Exception {
        // The completed rental's pick-up lies three hours in the past. SUBMIT is tapped first with
        // no rating and then with no comment, to check both prompts.
        String rental = Backend.rental(bike, owner, renter, "OTC_5", 1, -3, 22.5);
        open(ownerId);
        assertTrue(host.waitForText("SUBMIT", 10000));
        tap("SUBMIT");
        assertTrue(host.screenText().contains("Select a Rating"));
        tap("OKAY");
        ((RatingBar) dialogView(R.id.transaction_review_ratings_bar)).setRating(4);
        tap("SUBMIT");
        assertTrue(host.screenText().contains("Leave a Comment"));
        tap("OKAY");
        ((TextView) dialogView(R.id.transaction_review_edit_text)).setText("Returned on time");
        tap("SUBMIT");
        // A successful review closes the details screen, and the test waits for that.
        assertTrue(host.waitFor(() -> !(host.current() instanceof TransactionDetailsActivity), 30000));
        assertEquals("true", field(rental, "ownerMadeReview"));
        assertEquals("true", field(rental, "ownerRequestPayout"));
        JSONObject review = Backend.first("otterReview", "otterTransaction", new JSONObject().put("__type", "Pointer").put("className", "otterTransaction").put("objectId", rental));
        assertEquals(renter[1], review.getJSONObject("renterReviewed").getString("objectId"));
        assertEquals(4, review.getInt("reviewRating"));
        JSONObject payout = Backend.first("otterPayout", "referenceText", rental);
        assertEquals(owner[0], payout.getJSONObject("ownerOfAccount").getString("objectId"));
        // The stored fee already includes the renter's share, so it is divided by 1.125 and then
        // multiplied by 0.825: 22.5 / 1.125 = 20, and 20 × 0.825 = 16.50.
        assertEquals(22.5 / 1.125 * 0.825, payout.getDouble("amountOfMoney"), 1e-6);   // fee less both shares: $16.50
        assertTrue(payout.getBoolean("isItDeposit"));
        JSONObject renterProfile = Backend.call("GET", "classes/otterUser/" + renter[1], null);
        // One review with 4 stars gives a ratingSum of 4 and a ratingCount of 1, so the profile
        // shows 4.0/5.0.
        assertEquals(4, renterProfile.getInt("ratingSum"));
        assertEquals(1, renterProfile.getInt("ratingCount"));
        showTab();
        openRow(0);
        host.current().findViewById(R.id.transaction_details_user_profile_summary).performClick();
        assertTrue(host.waitForScreen(sg.mimedex.otter.MainActivity.UserManagementFragment.UserProfileActivity.class, 30000));
        assertTrue(host.waitForText("4.0/5.0", 30000));
    }

    @Test
    public void renterReviewsBikeAndBikeAverageIncludesIt() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_5", 1, -3, 20.0);
        open(renterId);
        assertTrue(host.waitForText("SUBMIT", 10000));
        ((RatingBar) dialogView(R.id.transaction_review_ratings_bar)).setRating(5);
        tap("SUBMIT");
        assertTrue(host.waitFor(() -> !(host.current() instanceof TransactionDetailsActivity), 30000));
        assertEquals("true", field(rental, "userMadeReview"));
        JSONObject review = Backend.first("otterReview", "otterTransaction", new JSONObject().put("__type", "Pointer").put("className", "otterTransaction").put("objectId", rental));
        assertEquals(bike, review.getJSONObject("bicycleReviewed").getString("objectId"));
        JSONObject bikeRow = Backend.call("GET", "classes/otterBicycle/" + bike, null);
        assertEquals(5, bikeRow.getInt("ratingSum"));
        assertEquals(1, bikeRow.getInt("ratingCount"));
        // the bike's average as the app reads it for its details (ratingSum / ratingCount)
        OtterBicycle loaded = OtterBicycle.constructOtterBicycle(ParseObject.createWithoutData("otterBicycle", bike), true);
        boolean[] done = {false};
        loaded.loadBikeDetailsFromParseObject(host.current(), true, null, new OtterBicycle.OnBicycleLoadedFromParse() {
            public void onOtterBicycleLoadedFromParse(ParseObject object) { done[0] = true; }
            public void somethingWentWrong() { }
        });
        assertTrue(host.waitFor(() -> done[0], 30000));
        // The average is ratingSum / ratingCount, which is 5 / 1 = 5.
        assertEquals(5f, loaded.getAverageRating(), 1e-6);
    }

    @Test
    public void renterPullsToRefreshAfterOwnerFinishesAndSeesLeaveReview() throws Exception {
        String rental = Backend.rental(bike, owner, renter, "OTC_4", 1, -1, 20.0);
        open(renterId);
        // The owner's finish is written to the backend while the renter's details are already
        // open. Only a pull to refresh can bring in the review button.
        Backend.call("PUT", "classes/otterTransaction/" + rental, "{\"otterTransactionCode\":\"OTC_5\"}");
        pullToRefresh(R.id.transaction_details_swipe_container);
        assertTrue(host.waitForText("SUBMIT", 30000));
        assertTrue(host.screenText(), find(host.current().getWindow().getDecorView(), "LEAVE REVIEW") != null);
    }

    @Test
    public void requestExpiresAfter48HoursOrAtPickUpAndUnpaidRentalCannotStart() throws Exception {
        // This rental is approved but unpaid. It is used for both the expiry check and the refused
        // start.
        String unpaidId = Backend.rental(bike, owner, renter, "OTC_2", 1, 72, 20.0);
        signIn(ownerId);
        OtterTransaction requested = load(Backend.rental(bike, owner, renter, "OTC_1", 1, 72, 20.0));
        OtterTransaction soon = load(Backend.rental(bike, owner, renter, "OTC_1", 1, 5, 20.0));
        OtterTransaction unpaid = load(unpaidId);
        DateTime now = new DateTime();
        // Each expiry is read a moment after the rentals were seeded, so whole hours round down.
        // For example, 48 − 1 gives 47 minus a few seconds, which reads as 46.
        assertEquals(46, requested.durationToExpiry(now).toStandardHours().getHours());   // 48 h after the request
        // The request window would run 47 more hours, but pick-up is 5 hours away, so the earlier
        // time wins and reads as 4.
        assertEquals(4, soon.durationToExpiry(now).toStandardHours().getHours());         // but never after pick-up
        assertEquals(46, unpaid.durationToExpiry(now).toStandardHours().getHours());      // payment: 48 h after approval
        assertFalse(unpaid.isMessagingAndCallingAllowed());
        boolean[] refused = {false};
        unpaid.commenceOrEndBikeRentalToParse(host.current(), new OtterTransaction.saveToParseCallback() {
            public void onSaveComplete() { }
            public void somethingWentWrong() { refused[0] = true; }
        }, true);
        // The refusal comes with a toast, and the stored code must stay OTC_2.
        assertTrue(refused[0]);
        assertEquals("Rental is not finalised yet.", ShadowToast.getTextOfLatestToast());
        assertEquals("OTC_2", field(unpaidId, "otterTransactionCode"));
    }

    /**
     * Builds a transaction from the object id alone, fetches its details and blocks until the
     * callback fires, so that expiry and permission checks see loaded fields.
     */
    private OtterTransaction load(String rental) {
        OtterTransaction transaction = OtterTransaction.constructOtterTransaction(ParseObject.createWithoutData("otterTransaction", rental), true);
        boolean[] done = {false};
        transaction.getTransactionDetailsFromParse(host.current(), true, new OtterTransaction.onTransactionDetailsLoadedCallback() {
            public void whenTransactionDetailsLoadedFromParse(ParseObject bike, ParseObject owner, ParseObject renter,
                                                              DateTime start, DateTime end, String note, Double fee) { done[0] = true; }
            public void somethingWentWrong() { }
        });
        assertTrue(host.waitFor(() -> done[0], 30000));
        return transaction;
    }

    /**
     * Reads a row's colour from the background drawable of its inner view, which must be a
     * ColorDrawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.transaction_row_background).getBackground()).getColor();
    }

    private void showTab() {
        ((android.support.v4.view.ViewPager) host.current().findViewById(R.id.main_view_pager)).setCurrentItem(1);
        assertTrue(host.waitFor(() -> host.current().findViewById(R.id.transaction_overview_title_field) != null
                || host.screenText().contains("No transactions yet."), 30000));
        host.settle(1000, 10000);
    }

    /** Signs in as that side and opens its one rental from the Transactions tab. */
    private void open(String facebookId) {
        signIn(facebookId);
        showTab();
        openRow(0);
    }

    /** Opens that row of the Transactions tab (active rentals, else past ones). */
    private void openRow(int row) {
        assertTrue(host.waitForScreen(sg.mimedex.otter.MainActivity.MainActivity.class, 10000));
        host.settle(2000, 20000);
        ViewGroup list = (ViewGroup) host.current().findViewById(R.id.active_recycle_view);
        // The active list is hidden when there are no active rentals, so the past list is used
        // then. A row index past the shown children fails here with a null child.
        if (list.getVisibility() != View.VISIBLE) list = (ViewGroup) host.current().findViewById(R.id.past_recycle_view);
        list.getChildAt(row).performClick();
        assertTrue(host.waitForScreen(TransactionDetailsActivity.class, 30000));
        // The bike's name appears only after the rental has loaded, so the test waits for it
        // before tapping.
        assertTrue(host.waitForText("Blue Brompton", 30000));
        host.settle(1000, 10000);
    }

    /** Taps the shown view with exactly that text, in the newest dialog first. */
    private void tap(String text) {
        View view = null;
        // Later matches overwrite earlier ones, so the last shown dialog that has the text wins.
        // Only when no dialog matches does the search fall back to the activity's own window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                view = find(dialog.getWindow().getDecorView(), text);
            }
        }
        if (view == null) view = find(host.current().getWindow().getDecorView(), text);
        assertTrue(text + " in " + host.screenText(), view != null);
        view.performClick();
        // Each tap waits for the screen to settle, so the next assertion sees the result.
        host.settle(500, 10000);
    }

    private static View dialogView(int id) {
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // As in tap, a match in a later shown dialog replaces an earlier one. Null comes back
            // when no showing dialog has the id.
            if (dialog.isShowing() && dialog.findViewById(id) != null) view = dialog.findViewById(id);
        }
        return view;
    }

    private void reason(String text) {
        ((TextView) dialogView(R.id.dialog_bank_transfer_renter_account)).setText(text);
    }

    private static View find(View view, String text) {
        // Hidden views and their whole subtrees are skipped, so text on a page that is not shown
        // is never matched. The search is depth-first and needs an exact match of the whole text.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String field(String rental, String key) {
        try {
            // opt gives null for a missing key, so the result is the string "null". Booleans come
            // back as "true" or "false", and numbers as they are stored, for example "99".
            return String.valueOf(Backend.rental(rental).opt(key));
        } catch (Exception e) {
            // The checked exception is wrapped so that the method can be called inside the waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
    }
}
