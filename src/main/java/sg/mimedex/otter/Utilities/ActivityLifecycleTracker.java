/*
 * Counts activity start, resume, pause and stop callbacks once registered as an application's
 * lifecycle callbacks; create, save-state and destroy events change nothing.
 */
package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks{
    /**
     * The counters are static, so every tracker instance adds to the same totals for the life of
     * the process; lifecycle callbacks deliver these updates on the main thread.
     */
    private static int startedCount = 0;
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    private static int stoppedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount ++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount ++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount ++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
