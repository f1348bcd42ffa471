// Stand-in for the Android support library (not served here): recyclerview-v7 GridLayoutManager.
package android.support.v7.widget;

import android.content.Context;

/* A RecyclerView lays its items out in rows of spanCount. */
public class GridLayoutManager extends LinearLayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }
}
