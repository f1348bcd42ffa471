// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: app-usage events, which go nowhere here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
