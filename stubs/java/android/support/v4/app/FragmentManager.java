// Stand-in for the Android support library (not served here): support-v4 FragmentManager, over the platform one.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) fragmentManager.findFragmentById(id);
    }
}
