// Stand-in for the Android support library (not served here): appcompat-v7 ActionBarActivity, the old name of AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
