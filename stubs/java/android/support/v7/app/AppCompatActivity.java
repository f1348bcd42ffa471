// Stand-in for the Android support library (not served here): appcompat-v7 AppCompatActivity, over the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/* The support action bar is the platform one: the Toolbar becomes the activity's action bar. */
public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper per call, unlike the library.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
