// Stand-in for the Android support library (not served here): support-v4 ViewCompat, the platform View calls.
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/* Called by the served swipy library. */
public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }

    public static boolean canScrollVertically(View view, int direction) {
        return view.canScrollVertically(direction);
    }

    public static float getScaleX(View view) {
        return view.getScaleX();
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    // The platform method is protected, so it is reached by reflection
    public static void setChildrenDrawingOrderEnabled(ViewGroup viewGroup, boolean enabled) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(viewGroup, enabled);
        } catch (Exception e) {
            // Any failure throws here; the library logs it and goes on.
            throw new RuntimeException(e);
        }
    }
}
