package sg.mimedex.otter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Otter as a phone would, with Robolectric as its host: SplashScreenActivity from the manifest, then every
 * screen the app opens, printing each screen and its text. Run with the README's start command; a plain
 * `mvn test` skips it. -Dotter.taps=button,main_logout taps views or menu items by id name, one per screen change;
 * -Dotter.location=deny denies the location permission, -Dotter.location=1.3526,103.9447 gives the device that fix.
 */
@RunWith(RobolectricTestRunner.class)
public class OtterLauncher {

    @Test
    public void run() {
        AppHost host = new AppHost();
        host.printChanges = true;
        // Any value but "deny", including no value at all, grants the location permission.
        host.grantLocation = !"deny".equals(System.getProperty("otter.location"));
        String[] at = System.getProperty("otter.location", "").split(",");
        // Only an exact "lat,lng" pair sets a fix. Any other value leaves the location unset here.
        if (at.length == 2) host.setLocation(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        host.start(SplashScreenActivity.class);
        host.settle(3000, 60000);
        for (String tap : System.getProperty("otter.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            Activity screen = host.current();
            // getIdentifier gives 0 for a name it does not know.
            int id = screen.getResources().getIdentifier(tap, "id", screen.getPackageName());
            View view = screen.findViewById(id);
            System.out.println("== tap " + tap);
            if (view != null) view.performClick();
            else shadowOf(screen).clickMenuItem(id);
            // Settling after each tap makes the next tap look up its id on the screen this tap led
            // to.
            host.settle(3000, 60000);
        }
    }
}
