// Stand-in for the Android support library (not served here): support-v4 ViewConfigurationCompat.
package android.support.v4.view;

import android.view.ViewConfiguration;

/* Called by the served page indicator library. */
public class ViewConfigurationCompat {

    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}
