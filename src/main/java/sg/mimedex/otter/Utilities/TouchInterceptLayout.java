/*
 * Reports touch-down and touch-up to an optional listener, then passes every event on to normal
 * dispatch, so watching touches never consumes them.
 */
package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptLayout extends FrameLayout {

	public interface TouchListener {
		void onTouchDown();
		void onTouchUp();
	}

	private TouchListener touchListener;

	public TouchInterceptLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchListener.onTouchDown();
					break;
				}
				case MotionEvent.ACTION_UP: {
					touchListener.onTouchUp();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Because it takes a TouchListener, this overloads View's own setOnTouchListener instead of
	 * replacing it.
	 */
	public void setOnTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

}
