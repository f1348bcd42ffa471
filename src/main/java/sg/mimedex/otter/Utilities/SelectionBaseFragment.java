package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.support.v4.app.Fragment;

/* A Fragment that tells its host Activity, as a listener of type T, what the user selected. */
public abstract class SelectionBaseFragment<T> extends Fragment {
    /**
     * Set only between onAttach and onDetach; null otherwise.
     */
    private T listener;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (T) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement the selection listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        listener = null;
    }

    /**
     * Null when the fragment is not attached.
     */
    public T getListener() {
        return listener;
    }
}
