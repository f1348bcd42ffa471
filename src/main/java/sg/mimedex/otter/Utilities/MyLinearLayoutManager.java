package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/*
 * The layout manager of lists placed inside scrolling pages and dialogs: such a list must be as tall
 * as all its items (wrap_content), which the RecyclerView in this build does for every item it shows.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Behaves exactly as LinearLayoutManager; this type only marks the lists that must wrap their
     * content.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
