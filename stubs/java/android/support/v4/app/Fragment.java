// Stand-in for the Android support library (not served here): support-v4 Fragment, a platform fragment.
package android.support.v4.app;

/* Everything the callers use (arguments, getActivity, getContext, getChildFragmentManager, lifecycle) is the platform's. */
public class Fragment extends android.app.Fragment {
}
