// Stand-in for the Android support library (not served here): recyclerview-v7 LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/* A RecyclerView lays its items out one under the other, the only orientation the callers use. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Both flags are ignored here, unlike the library.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
