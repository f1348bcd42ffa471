/*
 * Reports whether an active network is connected. It finds the Context itself by reflection, so
 * callers pass none.
 */
package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {

    public static boolean isConnected() {
        Context context = getApplicationContext();
        // When the application cannot be found, connectivity is reported as present rather than
        // absent.
        if (context == null)
            return true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Having no active network counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    // The application of this process, without having to be handed a Context
    private static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
