/*
 * Tests the push notifications sent when a rental changes state, following each one from the push
 * the backend records to the notification shown and the app it opens. A shadow of ContextImpl
 * starts each intent of a task stack one at a time, so Robolectric records the launch.
 * notifyOtherParty calls PushNotifier as the app does and waits for its callback. lastRecordedPush
 * reads the newest line of the backend's push log. onAnotherPhone wipes Parse and app state, so a
 * second user signs in as a separate installation. One test has an owner accept a request and
 * follows the push to the renter's device, and the other checks the alert text for each state
 * code.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.parse.ParseInstallation;
import com.parse.ParseTestReset;
import com.parse.ParseUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mimedex.otter.Utilities.PushNotifier;

/** Issue 20: a rental change notifies the other party's device (J34). */
@Config(shadows = NotificationJobsTest.TaskStackStart.class)
public class NotificationJobsTest extends AppTestCase {
    /**
     * The host's part: Android starts each activity of a task stack (ContextImpl.startActivitiesAsUser, as Parse's receiver
     * opens the app), which Robolectric leaves unrecorded under SDK 35; here each is started as a single activity.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class TaskStackStart extends ShadowContextImpl {
        /**
         * This is the ContextImpl being shadowed, and startActivity on it goes through the path
         * Robolectric records.
         */
        @RealObject Context context;

        @Implementation
        protected int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
            // Starts each intent of the stack in array order with the same options.
            for (Intent intent : intents) context.startActivity(intent, options);
            return 0;
        }
    }

    /**
     * Slot 0 is set when either callback runs and slot 1 only on success; an array lets the
     * anonymous callback write both.
     */
    private final boolean[] answered = new boolean[2];

    /** The app's notifier as TransactionDetailsActivity calls it; true when it reported the push sent. */
    private boolean notifyOtherParty(String recipientUserId, String newOTC) {
        // Resets both flags, so a result from an earlier call can't be mistaken for this one.
        answered[0] = answered[1] = false;
        new PushNotifier().sendTransactionPushNotification(host.current(),
                OtterApplication.getMainOtterUser(host.current()).getUserFullName(), recipientUserId, newOTC, true,
                new PushNotifier.PushCallback() {
                    public void onNotificationSent() { answered[0] = answered[1] = true; }
                    public void somethingWentWrong() { answered[0] = true; }
                });
        // Blocks up to 30 s for either callback, then reports whether the push went out.
        assertTrue(host.waitFor(() -> answered[0], 30000));
        return answered[1];
    }

    /** The last push the backend's push adapter recorded (push.jsonl in the backend's folder). */
    private static JSONObject lastRecordedPush() throws Exception {
        // The backend's folder is found through the hosts-file path in jdk.net.hosts.file, and
        // push.jsonl sits beside that file.
        File hosts = new File(System.getProperty("jdk.net.hosts.file"));
        List<String> lines = Files.readAllLines(new File(hosts.getParentFile(), "push.jsonl").toPath(), StandardCharsets.UTF_8);
        // The log holds one JSON object per line, and the last line is the newest push; an empty
        // log would throw here.
        return new JSONObject(lines.get(lines.size() - 1));
    }

    /** The same app on another phone: its data and Parse's state gone, the application started afresh. */
    private void onAnotherPhone() {
        host.current().finish();
        // Waits until no activity is current before resetting state underneath the app.
        host.waitFor(() -> host.current() == null, 10000);
        Application app = RuntimeEnvironment.getApplication();
        // Clears Parse's in-memory state, and deleting its files and the cache then makes the next
        // installation a new one.
        ParseTestReset.reset();
        for (File dir : new File[]{app.getDir("Parse", Context.MODE_PRIVATE), app.getCacheDir()})
            for (File file : dir.listFiles()) file.delete();
        // Preferences and the cached main user are cleared too, so nothing from the first sign-in
        // survives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        OtterApplication.clearMainOtterUser();
        // Rerunning onCreate sets the application up as if it had just started.
        app.onCreate();
    }

    @Test
    public void acceptingNotifiesTheRentersPhoneAndOpeningItOpensTheApp() throws Exception {
        // Different prefixes plus the timestamp give two distinct ids, one for the renter and one
        // for the owner.
        String renter = "2000" + System.currentTimeMillis(), owner = "2001" + System.currentTimeMillis();
        Backend.rentalRequest(Backend.namedUser(renter, "Rita Renter"), Backend.namedUser(owner, "Olivia Owner"));
        signIn(renter);
        // Keeps the renter's installation id before switching phones, because the push must target
        // exactly this id.
        String renterPhone = ParseInstallation.getCurrentInstallation().getInstallationId();
        onAnotherPhone();
        signIn(owner);
        ((ViewPager) host.current().findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // Tab 1's active list must show the pending request before the badge is checked.
        assertTrue(host.waitFor(() -> ((ViewGroup) host.current().findViewById(R.id.active_recycle_view)).getChildCount() > 0, 30000));
        Intent badge = null;   // the launcher badge (ShortcutBadger): one request to answer
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) badge = sent;
        // Keeps the last badge broadcast, which must report one request; with no broadcast, badge
        // stays null and the test fails here.
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        ((ViewGroup) host.current().findViewById(R.id.active_recycle_view)).getChildAt(0).performClick();
        assertTrue(host.waitForText("ACCEPT", 30000));
        // button_2 is the button clicked here to accept, and the dialog confirms it.
        host.current().findViewById(R.id.button_2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "Your confirmation has been saved and sent to the renter."
                .equals(ShadowToast.getTextOfLatestToast()), 30000));

        JSONObject push = lastRecordedPush();
        // The push must target one installation only, the renter's.
        assertEquals(1, push.getJSONArray("installations").length());
        assertEquals(renterPhone, push.getJSONArray("installations").getJSONObject(0).getString("installationId"));
        String text = "Olivia Owner has accepted your rental request. Please make payment to confirm it.";
        assertEquals(text, push.getJSONObject("data").getString("alert"));

        // the device hands the push to Parse's receiver, as GCM does
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package, so it reaches the app's own receiver.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", push.getJSONObject("data").toString()));
        // The wait result is ignored, and get(0) below fails if no notification appeared.
        host.waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty(), 5000);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Otter", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());   // Android refuses one without

        // Sending the content intent acts like tapping the notification, and the never-true wait
        // just lets the app run for 500 ms.
        shown.contentIntent.send();
        host.waitFor(() -> false, 500);
        Intent opened;   // the activity opened with the push's data
        // Skips started activities until one carries com.parse.Data, and fails with a null error
        // if none does.
        do opened = shadowOf(app).getNextStartedActivity(); while (!opened.hasExtra("com.parse.Data"));
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushTextFollowsTheStateAndReachesNoSignedOutPhone() throws Exception {
        signIn("2002" + System.currentTimeMillis());
        String renterId = ParseUser.getCurrentUser().getObjectId();
        // Logging out means the renter's installation no longer belongs to a signed-in user.
        shadowOf(host.current()).clickMenuItem(R.id.main_logout);
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        String owner = "2003" + System.currentTimeMillis();
        Backend.namedUser(owner, "Olivia Owner");
        // The property decides which Facebook id the login button signs in, here the owner on the
        // same phone.
        System.setProperty("otter.facebook.id", owner);   // the owner, on that phone
        host.current().findViewById(R.id.button).performClick();
        assertTrue(host.waitForScreen(sg.mimedex.otter.MainActivity.MainActivity.class, 60000));
        // Each pair holds a state code and the text that should follow the sender's name in the
        // alert.
        String[][] texts = {{"OTC_1", " has sent you a rental request."}, {"OTC_Z", " has declined your rental request."},
                {"OTC_X", " has cancelled the rental."}, {"OTC_4", " has started the rental."},
                {"OTC_5", " has ended the rental. Please leave a review."}};
        for (String[] state : texts) {
            assertTrue(notifyOtherParty(renterId, state[0]));
            JSONObject sent = Backend.lastPush();
            assertEquals("Olivia Owner" + state[1],
                    new JSONObject(sent.getString("payload")).getString("alert"));
            // optInt also gives 0 when numSent is absent.
            assertEquals(0, sent.optInt("numSent"));   // neither the signed-out phone nor the sender's own
        }
        // OTC_0 is expected to make the notifier call somethingWentWrong, which shows a toast.
        assertTrue(!notifyOtherParty(renterId, "OTC_0"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
    }
}
