/*
 * Robolectric tests of app launch and sign-in that drive the real activities through the host
 * object from AppTestCase, with the Backend helper as the server. Most tests start
 * SplashScreenActivity and wait, with timeouts of up to a minute, for the screen or text the
 * splash flow should reach. That is the log-in screen, the main screen for a saved session, or a
 * blocking dialog when the phone clock is off, the supportedVersion config does not list the app,
 * or location is denied. Some tests first change shared state (the joda clock offset, a backend
 * config key, host.grantLocation), and the config test restores its key in a finally block.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.LoadingStepper;

/**
 * Each test builds its state through host, signIn and Backend, so a test can start from the splash
 * screen or from a signed-in main screen.
 */
public class StartTest extends AppTestCase {

    @Test
    public void startShowsSplashStepsThenLoginScreenWithConfigRead() {
        host.start(SplashScreenActivity.class);
        // The check runs right after start, while the splash is still on its loading steps and
        // before the flow moves on to the log-in screen.
        assertTrue(((TextView) host.current().findViewById(R.id.splash_screen_loading)).getText().toString()
                .startsWith("LOADING"));
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        assertTrue(host.screenText().contains("LOG IN WITH FACEBOOK"));
        // ParseConfig's percentageFromOwnerRenter [0.175, 0.125] read as multipliers
        assertEquals(1.125, AppConfig.getRenterPriceRate(host.current()), 1e-6);
        // The two multipliers come from that pair: the renter pays 1 + 0.125 = 1.125 times the
        // base fee, and the owner is paid 1 - 0.175 = 0.825 times it.
        assertEquals(0.825, AppConfig.getOwnerPayoutRate(host.current()), 1e-6);
    }

    @Test
    public void stepAfterOneTheUserStoppedStillReportsItsResult() {
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        // The stepper is built on the log-in screen, so the progress dialog it shows is the newest
        // one that ShadowDialog returns on the next line.
        LoadingStepper stepper = new LoadingStepper(host.current());
        LoadingStepper.StepCallback2 step = new LoadingStepper.StepCallback2() {
            public void run() { }
            public void cancel() { }
        };
        stepper.addStep("loading part 1", step);
        // Cancelling that dialog stops the stepper while its first step is current, which is the
        // state the test needs before it adds a second step.
        ShadowDialog.getLatestDialog().cancel();   // the user backs out of the first step
        host.settle(300, 5000);
        stepper.addStep("loading part 2", step);
        boolean[] ran = {false};
        // A null error for the second step must still reach ranSuccessfully, even though the step
        // before it was cancelled.
        stepper.handleError(null, "loading part 2", new LoadingStepper.StepCallback() {
            public void ranSuccessfully() { ran[0] = true; }
            public void retryLastStep() { }
            public void abortLastStep() { }
            public void finallyDo() { }
        });
        assertTrue(ran[0]);
    }

    @Test
    public void signInOpensMainScreenWithTabsBannerAndLinkedInstallation() throws Exception {
        String facebookId = "3" + System.currentTimeMillis();   // a new user: the announcement is unread
        signIn(facebookId);
        assertTrue(host.waitForText("Rent a bicycle from people near you", 30000));
        String screen = host.screenText();
        assertTrue(screen, screen.contains("COMPLETE YOUR REGISTRATION"));
        // The main screen's pager holds three tabs: map, transactions and profile.
        assertEquals(3, ((android.support.v4.view.ViewPager) host.current().findViewById(R.id.main_view_pager))
                .getAdapter().getCount());
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(facebookId, user.getJSONObject("authData").getJSONObject("facebook").getString("id"));
        // The installations table is queried over REST by the device's installationId, so the test
        // can check that sign-in saved the current user onto this installation.
        JSONArray installations = Backend.call("GET", "installations?where=" + java.net.URLEncoder.encode(
                new JSONObject().put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId())
                        .toString(), "UTF-8"), null).getJSONArray("results");
        assertEquals(user.getObjectId(), installations.getJSONObject(0).getJSONObject("user").getString("objectId"));
    }

    @Test
    public void returningUserGoesFromSplashStraightToMainScreen() {
        signIn("200000000000002");
        // Finishing the activity and waiting until host has no current activity makes the next
        // start a fresh launch, which can then only reach the main screen through the saved
        // session.
        host.current().finish();
        host.waitFor(() -> host.current() == null, 10000);
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForScreen(MainActivity.class, 60000));
    }

    @Test
    public void logOutReturnsToLoginScreen() {
        signIn("200000000000003");
        shadowOf(host.current()).clickMenuItem(R.id.main_logout);
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void backOnLoginScreenOffersToQuit() {
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        // One back press on the log-in screen shows the quit prompt text, and the activity must
        // stay open.
        host.current().onBackPressed();
        assertTrue(host.screenText().contains(host.current().getString(R.string.toast_back_press)));
        assertFalse(host.current().isFinishing());
    }

    @Test
    public void phoneClockHoursOffNetworkTimeIsRefused() {
        // Shifting the joda clock by two hours makes the phone time differ from network time, and
        // the splash must stay put behind its dialog.
        DateTimeUtils.setCurrentMillisOffset(2 * 3600 * 1000L);
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForText("Incorrect Phone Time", 60000));
        assertTrue(host.current() instanceof SplashScreenActivity);
    }

    @Test
    public void phoneClockDaysOffIsRefusedUntilFixedInTimeSettings() {
        DateTimeUtils.setCurrentMillisOffset(3 * 24 * 3600 * 1000L);
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForText("Incorrect Phone Time", 60000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle(2000, 30000);   // the user is in the time settings: the splash checks nothing meanwhile
        assertEquals(Settings.ACTION_DATE_SETTINGS, host.outside.get(0).getAction());
        assertFalse(host.screenText(), host.screenText().contains("Incorrect Phone Time"));
        // The clock is put back before the activity comes back to the foreground.
        DateTimeUtils.setCurrentMillisSystem();
        // The stop, restart and start calls replay a return from the settings app, and only that
        // return lets the splash check the time again and go on to log-in.
        Instrumentation device = new Instrumentation();   // back from the time settings with the time set
        device.callActivityOnStop(host.current());
        device.callActivityOnRestart(host.current());
        device.callActivityOnStart(host.current());
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
    }

    @Test
    public void unsupportedVersionAsksForUpdate() throws Exception {
        // Only 12 is listed as supported, so the app is refused and shows the update dialog. The
        // finally block restores 13 so that later tests on the same backend can start.
        Backend.setConfig("supportedVersion", new JSONArray().put(12));
        try {
            host.start(SplashScreenActivity.class);
            assertTrue(host.waitForText("A new Marten app is now available", 60000));
            assertTrue(host.current() instanceof SplashScreenActivity);
        } finally {
            Backend.setConfig("supportedVersion", new JSONArray().put(13));
        }
    }

    @Test
    public void deniedLocationExplainsThenPointsToSettings() {
        // Location is refused, so the splash explains why it needs it. The positive button then
        // asks again, and the second refusal leads to the settings prompt.
        host.grantLocation = false;
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForText("Location Services are required", 60000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitForText("Permission Not Granted", 60000));
    }
}
