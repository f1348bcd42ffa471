// Stand-in for the Android support library (not served here): support-v4 ActivityCompat, the platform permission calls.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * No API-level check here, unlike the library.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
