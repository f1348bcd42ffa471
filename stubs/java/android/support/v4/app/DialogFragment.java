// Stand-in for the Android support library (not served here): support-v4 DialogFragment, a platform dialog fragment.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.fragmentManager, tag);
    }
}
