/*
 * Shows the About screen with the app version, taken from the Version_Code string resource.
 * Pressing the action bar's home button closes the screen.
 */
package sg.mimedex.otter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutOtterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_otter);
        // getActionBar returns null when the window has no action bar, so the title and up button
        // are set only when it exists.
        if (getActionBar() != null) {
            getActionBar().setTitle("About");
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView versionText = (TextView) findViewById(R.id.about_version);
        // The version text is the literal "Version " followed by the string resource.
        versionText.setText("Version " + getString(R.string.Version_Code));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button enabled in onCreate; finishing returns to the screen
        // that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets callers open this screen from any Context without building the Intent themselves.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutOtterActivity.class);
        context.startActivity(intent);
    }
}
