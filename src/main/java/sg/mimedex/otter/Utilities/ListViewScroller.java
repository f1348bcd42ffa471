/*
 * Brings a list item to the top of an AbsListView, using getVisibleChildView to decide whether a
 * scroll is needed and a one-shot scroll listener to pin the selection once the smooth scroll
 * ends.
 */
package sg.mimedex.otter.Utilities;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListViewScroller {

    // Scrolls smoothly to the position unless it is already shown at the top; the selection is set once scrolling stops.
    public static void scrollToPosition(final AbsListView listview, final int position) {
        View visibleChild = getVisibleChildView(listview, position);
        // No scroll starts when the item is on screen with its top at 0, or sits below the top
        // while the list cannot scroll further down; every other case scrolls, an off-screen item
        // included.
        if (visibleChild == null
                || (visibleChild.getTop() != 0
                && (visibleChild.getTop() <= 0 || listview.canScrollVertically(1)))) {
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // The listener removes itself, replacing any listener the caller had set,
                        // and setSelection is posted so it runs after this callback returns.
                        view.setOnScrollListener(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(position);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listview.smoothScrollToPositionFromTop(position, 0);
                }
            });
        }
    }

    public static View getVisibleChildView(AdapterView listview, int position) {
        // Children exist only for laid-out rows, so the position becomes a child index: first
        // visible 10 and position 12 give child 2, and anything outside the range returns null.
        int index = position - listview.getFirstVisiblePosition();
        if (index < 0 || index >= listview.getChildCount()) {
            return null;
        } else {
            return listview.getChildAt(index);
        }
    }

}
