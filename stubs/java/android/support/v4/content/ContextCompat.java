// Stand-in for the Android support library (not served here): support-v4 ContextCompat, the platform Context calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * No API-level fallback here, unlike the library.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
