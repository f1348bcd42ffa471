// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: reads the app id from the manifest.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset) {
        // Ignores callbackRequestCodeOffset, which the SDK uses to shift its request codes.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null) {
                applicationId = String.valueOf(info.metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("FacebookSdk", "No application info", e);
        }
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
