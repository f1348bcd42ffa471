/*
 * Drives the app from a test by keeping a stack of activity controllers that mirrors a task's back
 * stack. Each step advances the main looper, sleeps briefly in real time, answers the top
 * activity's pending permission request, and launches any activities it started. After that it
 * removes finished activities, delivering their results to the one below. waitFor, waitForText and
 * settle repeat steps until a condition holds, and screenText renders the visible text those
 * checks read. start must be called first, since every other method works on the stack it creates.
 */
package sg.mimedex.otter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, for the app under Robolectric: plays Android's activity manager (starts each activity the app
 * asks for, hands results back, drops the finished ones), answers location permission requests as a device user
 * would, hands over photos as a device's camera and gallery do (DevicePhotos), and runs the main looper while the
 * app's own background work (Parse, NTP, AsyncTask) comes back.
 */
public class AppHost {
    /**
     * The two lists run in parallel: index i of requestCodes is the code the activity at index i
     * was started with.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * When false, every permission whose name starts with "android.permission.ACCESS_" is denied;
     * all others are always granted.
     */
    public boolean grantLocation = true;
    public boolean printChanges = false;
    /**
     * The last request answered, so the same request is not answered again on later steps.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Permissions denied at least once; it decides whether a rationale may be shown.
     */
    private final Set<String> denied = new HashSet<>();
    public final List<Intent> outside = new ArrayList<>();

    public Activity start(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
        DevicePhotos.install();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // setup runs create, start and resume, so the launcher is showing when start returns.
        stack.add(Robolectric.buildActivity(launcher, intent).setup());
        // The launcher's code is -1, and a code below zero gets no result when the activity
        // finishes.
        requestCodes.add(-1);
        return current();
    }

    /** The device's location fix, as its GPS reports it to the platform LocationManager. */
    public void setLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Each pass runs one step before testing the condition; a zero timeout runs no step and
        // returns false.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public boolean waitForScreen(Class<? extends Activity> screen, long timeoutMillis) {
        return waitFor(() -> screen.isInstance(current()), timeoutMillis);
    }

    public boolean waitForText(String text, long timeoutMillis) {
        return waitFor(() -> screenText().contains(text), timeoutMillis);
    }

    /** Runs the app until what is shown has not changed for the given time. */
    public void settle(long quietMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        String last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            step();
            String now = screenText();
            // The first reading always differs from null, so the quiet period counts from the
            // first screen seen.
            if (!now.equals(last)) {
                if (printChanges) System.out.println("== screen " + now);
                last = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= quietMillis) {
                return;
            }
        }
    }

    private void step() {
        // Advances the looper's clock by 50 ms and runs what falls due, then sleeps 20 ms so work
        // on other threads can post back to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Permissions are answered before new activities start, so a request made in the same pass
        // is answered by the activity that made it.
        answerPermissionRequest();
        startRequestedActivities();
        dropFinishedActivities();
    }

    private void answerPermissionRequest() {
        Activity top = current();
        if (top == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        Application app = RuntimeEnvironment.getApplication();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            // Denial needs both grantLocation false and an ACCESS_ name; e.g. with grantLocation
            // false, ACCESS_FINE_LOCATION is denied while CAMERA is granted.
            boolean grant = grantLocation || !permission.startsWith("android.permission.ACCESS_");
            if (grant) shadowOf(app).grantPermissions(permission);
            // as Android does: after a first denial the app may explain and ask again; after a second, it may not
            else shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission,
                    denied.add(permission));
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void startRequestedActivities() {
        Activity top = current();
        if (top == null) return;
        ShadowActivity.IntentForResult started;
        // Drains every intent the top activity queued; after a push, top changes, so later intents
        // are read from the new activity.
        while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // Permission dialogs are answered by answerPermissionRequest, not launched as screens.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
            // An intent DevicePhotos.answer accepts is treated as handled and opens no screen.
            if (DevicePhotos.answer(top, intent)) continue;
            // Intents with no component or for another package are recorded in outside and
            // skipped.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(top.getPackageName())) {
                System.out.println("== (the app asked for something outside it: " + intent + ")");
                outside.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                if (screen == top.getClass() && top.getPackageManager().getActivityInfo(intent.getComponent(), 0)
                        .launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    // Re-launching the top activity's own class with launchMode singleTop delivers
                    // onNewIntent instead of pushing a second copy.
                    stack.get(stack.size() - 1).newIntent(intent);   // singleTop: the top one takes the intent
                    continue;
                }
                // The old top is paused and stopped before the new one is created, as when a new
                // screen covers it.
                stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity(screen, intent).setup());
                requestCodes.add(started.requestCode);
                top = current();
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void dropFinishedActivities() {
        // Walks from the top down, so removing index i leaves the indices still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            controller.pause().stop().destroy();
            // Only an activity with something below it and a code of zero or more hands its result
            // down, e.g. a screen started for result code 5 delivers to the one beneath.
            if (i > 0 && requestCode >= 0) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                        finished.getResultCode(), finished.getResultIntent());
            }
            // Only removing the top brings the one beneath back through restart and resume;
            // removing a covered activity resumes nothing.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The showing screen's name and its visible text, with the text of any dialog on top of it. */
    public String screenText() {
        Activity top = current();
        if (top == null) return "(no screen)";
        // Gives, e.g., "MainActivity:" followed by each visible non-empty text on its own indented
        // line, then each showing dialog's text after a "[dialog]" line.
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName()).append(':');
        collectText(top.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                text.append("\n  [dialog]");
                collectText(dialog.getWindow().getDecorView(), text);
            }
        }
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // GONE and INVISIBLE views are skipped with their whole subtree, so hidden text never
        // reaches the waits.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in child order, depth first, so text appears in layout order.
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
        }
    }
}
