package sg.mimedex.otter;

import static org.junit.Assert.assertTrue;

import com.parse.ParseTestReset;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.mimedex.otter.MainActivity.MainActivity;

/** The app started from its launcher with AppHost, against the backend in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final AppHost host = new AppHost();
    /**
     * ISO 8601 with milliseconds, as removeBikesSince takes it; recorded when the test object is
     * built.
     */
    private final String started = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString();

    @After
    public void tearDown() throws Exception {
        Backend.removeBikesSince(started);   // the map shows at most 100 bikes a query: test bikes must not pile up
        ParseTestReset.reset();
        // Puts Joda time back on the system clock in case a test fixed it.
        DateTimeUtils.setCurrentMillisSystem();
        // Cleared so the next test does not sign in with this id.
        System.clearProperty("otter.facebook.id");
    }

    /** Starts the app and signs in with the Facebook stand-in's identity of that id. */
    protected void signIn(String facebookId) {
        System.setProperty("otter.facebook.id", facebookId);
        host.start(SplashScreenActivity.class);
        // Each wait allows up to 60 seconds for backend round trips.
        assertTrue(host.waitForScreen(LogInScreenActivity.class, 60000));
        host.current().findViewById(R.id.button).performClick();
        assertTrue(host.waitForScreen(MainActivity.class, 60000));
    }

    /** Pulls a swipe-to-refresh container of the showing screen down from its top, as a user does. */
    protected void pullToRefresh(int containerId) {
        ViewGroup pull = host.current().findViewById(containerId);
        // The content is scrolled to its top first, since only content at the top can be pulled.
        pull.getChildAt(0).scrollTo(0, 0);
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // The drag runs from y 10 to y 600, a pull of 590 px.
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    /** Types into a field of the showing screen, as a user does. */
    protected void type(int id, String text) {
        ((android.widget.TextView) host.current().findViewById(id)).setText(text);
    }
}
