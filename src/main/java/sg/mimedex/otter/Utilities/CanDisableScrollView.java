package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/* A ScrollView whose scrolling can be switched off, so that a map inside it gets the gestures. */
public class CanDisableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public CanDisableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * While scrolling is disabled, touches are neither intercepted nor consumed, so they reach the
     * child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
