// Stand-in for the Android support library (not served here): support-v4 SwipeRefreshLayout.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/* Holds one scrolling child; pulling down from its top by the trigger distance starts a refresh and tells the listener. */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private int distanceToTriggerSync;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distanceToTriggerSync = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag: no spinner is shown or hidden here, whereas the library shows or hides
     * its progress spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    // No spinner is drawn, so its colours are not kept
    public void setColorSchemeColors(int... colors) {
    }

    public void setDistanceToTriggerSync(int distance) {
        distanceToTriggerSync = distance;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && ev.getY() > downY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_UP:
                if (canPull() && ev.getY() - downY >= distanceToTriggerSync) {
                    refreshing = true;
                    if (listener != null)
                        listener.onRefresh();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        View child = getChildAt(0);
        return isEnabled() && !refreshing && (child == null || !child.canScrollVertically(-1));
    }
}
