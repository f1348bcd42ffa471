/*
 * Wraps the map view in a TouchInterceptLayout and attaches the caller's touch listener to that
 * wrapper. setTouchListener may run before or after the view exists: the listener is stored,
 * applied in onCreateView, and also applied at once if the wrapper is already there.
 */
package sg.mimedex.otter.Utilities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/* A map fragment that reports when the user touches the map (so a surrounding ScrollView can let go). */
public class TouchableMapFragment extends SupportMapFragment {
    private TouchInterceptLayout touchView;
    private TouchInterceptLayout.TouchListener touchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchView = new TouchInterceptLayout(getActivity());
        touchView.addView(mapView);
        // May be null if setTouchListener was never called before the view was made.
        touchView.setOnTouchListener(touchListener);
        return touchView;
    }

    public void setTouchListener(TouchInterceptLayout.TouchListener listener) {
        touchListener = listener;
        if (touchView != null)
            touchView.setOnTouchListener(listener);
    }
}
