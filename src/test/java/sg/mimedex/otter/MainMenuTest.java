/*
 * Checks the main menu's Help and About items: each test signs in with its own id, clicks the item
 * on the current activity and waits for the expected text.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import sg.mimedex.otter.HelpActivity.MainHelpCentreActivity;

public class MainMenuTest extends AppTestCase {

    @Test
    public void helpCentreListsTopicsFromHelpApiAndOpensOne() {
        signIn("200000000000011");
        shadowOf(host.current()).clickMenuItem(R.id.main_help);
        assertTrue(host.waitForText("How do I pay?", 30000));
        assertTrue(host.current() instanceof MainHelpCentreActivity);
        ListView topics = (ListView) host.current().findViewById(R.id.help_centre_list);
        // Opens the second topic, which the wait above has shown to be listed.
        shadowOf(topics).performItemClick(1);
        assertTrue(host.waitForText("pay by card or by bank transfer", 10000));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        signIn("200000000000012");
        shadowOf(host.current()).clickMenuItem(R.id.main_about);
        assertTrue(host.waitForText("Version 13", 10000));
        assertTrue(host.current() instanceof AboutOtterActivity);
    }
}
