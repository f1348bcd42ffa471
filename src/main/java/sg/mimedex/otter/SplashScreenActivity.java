/*
 * Drives app start-up as a short chain of asynchronous steps shown as "LOADING 1/2" and "LOADING
 * 2/2". Each onStart waits 200 ms and calls loadSettings, which gets the network time and stops
 * with a dialog if the phone clock is off by an hour or more. Otherwise showPermissionsStep
 * fetches app configuration and then asks for fine location permission. Once that permission is
 * held, navigateNext opens MainActivity for a Facebook-linked Parse user after the main Otter user
 * loads, and opens the login screen in any other case, including a failed config fetch.
 */
package sg.mimedex.otter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseAnalytics;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.LoadingStepper;
import sg.mimedex.otter.Utilities.NetworkTimeTask;

public class SplashScreenActivity extends Activity {
    TextView loadingText;
    ParseUser currentUser;
    private boolean quitPending = false;
    /**
     * Set by the first requestLocationPermission call and never cleared, so a repeated config
     * callback in this activity instance neither asks again nor navigates a second time.
     */
    private boolean locationPermissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        loadingText = (TextView) findViewById(R.id.splash_screen_loading);
        loadingText.setText("LOADING 0/2");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i("Otter Version",getString(R.string.Version_Code));

        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        //Change this delay to desired splash screen wait time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after every onStart, so coming back to this activity repeats the
                // whole time check.
                loadSettings();
            }
        }, 200);
    }

    /**
     * onConfigReady does nothing once the permission has been requested. When
     * requestLocationPermission returns false, the system dialog is showing and navigation waits
     * for onRequestPermissionsResult.
     */
    private void showPermissionsStep() {
        loadingText.setText("LOADING 2/2");
        new AppConfig().fetchConfigurations(SplashScreenActivity.this, new AppConfig.ConfigCallback2() {
            @Override
            public void onConfigReady() {
                if (!locationPermissionRequested) {
                    if(requestLocationPermission()){
                        Log.d("SplashScreenActivity", "All Permissions Granted");
                        navigateNext();
                    }
                }
            }

            @Override
            public void onConfigFailed() {
                // A failed config fetch skips the permission step and goes straight to the login
                // screen.
                LogInScreenActivity.launchLogInScreen(SplashScreenActivity.this);
            }
        });
    }

    private void loadSettings() {
        loadingText.setText("LOADING 1/2");
        // The stepper's run callback restarts loadSettings, and its cancel callback skips the time
        // check and goes on to the permission step. The stepper is dismissed as soon as the
        // network time arrives.
        final LoadingStepper stepper = new LoadingStepper(this);
        stepper.addStep("load settings part 1", new LoadingStepper.StepCallback2() {
            @Override
            public void run() {
                loadSettings();
            }

            @Override
            public void cancel() {
                showPermissionsStep();
            }
        });
        NetworkTimeTask getNetworkTime = new NetworkTimeTask(new NetworkTimeTask.NetworkTimeListener() {
            @Override
            public void onNetworkTimeRetrieved(DateTime networkTime) {
                DateTime phoneTime = new DateTime();
                stepper.dismiss();
                // getStandardHours keeps only whole hours, and abs also catches a phone that is
                // behind: a gap of 59 minutes gives 0 and passes, while 61 minutes gives 1 and
                // shows the dialog. A null network time skips the check entirely.
                if (networkTime!= null && (Math.abs(new Duration(networkTime, phoneTime).getStandardHours()) >= 1)) {
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("d MMMM y, hh:mm a");
                    new AlertDialog.Builder(SplashScreenActivity.this)
                            .setTitle("Incorrect Phone Time")
                            .setMessage("Your phone time is incorrect. \n\nAccurate Time: " + formatter.print(networkTime)
                                    + ".\nYour Phone Time: " + formatter.print(phoneTime) + ".\n\nPlease update your phone time.")
                            .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OKAY only finishes this activity, which ends start-up
                                    // without moving on.
                                    finish();
                                }
                            })
                            .setNeutralButton("TIME SETTINGS", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onStart loads again when the user comes back from the settings
                                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else
                    showPermissionsStep();
            }
        });
        getNetworkTime.execute();
    }

    private void navigateNext() {
        // The current user is read now, before the 200 ms delay, and the later check uses this
        // value.
        currentUser = ParseUser.getCurrentUser();
        //Change this delay to desired splash screen wait time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingText.setText("WELCOME TO OTTER");
                // Check if this user is already logged in
                if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {
                    // This activity's class is one of the two that OtterApplication allows to set
                    // the main user. MainActivity opens only after the user secret loads, and any
                    // failure sends the user to the login screen.
                    OtterApplication.setMainOtterUser(SplashScreenActivity.this, new OtterUser.OnUserSecretLoadedCallback() {
                        @Override
                        public void somethingWentWrong() {
                            LogInScreenActivity.launchLogInScreen(SplashScreenActivity.this);
                        }

                        @Override
                        public void onUserSecretLoadedFromParse() {
                            MainActivity.openMainActivity(SplashScreenActivity.this);
                        }
                    });
                } else {
                    // No user, or a user not linked to Facebook, goes to the login screen.
                    LogInScreenActivity.launchLogInScreen(SplashScreenActivity.this);
                }
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // Two back presses within two seconds exit. The first shows a QUIT snackbar and arms
        // quitPending, and each press schedules its own reset after 2000 ms.
        if(!quitPending) {
            Snackbar.make(findViewById(R.id.splash_screen_layout), getString(R.string.toast_back_press), Snackbar.LENGTH_SHORT).setAction("QUIT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    System.exit(0);
                    Process.killProcess(Process.myPid());
                }
            }).setActionTextColor(ContextCompat.getColor(this, R.color.otter_green)).show();
            quitPending = true;
        }
        else {
            System.exit(0);
            Process.killProcess(Process.myPid());
            quitPending = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                quitPending = false;
            }
        }, 2000);
    }

    private boolean requestLocationPermission(){
        boolean allPermissionsGranted = false;
        // The flag is set before the check, so it becomes true whether or not a system request is
        // made. The method returns true only when the permission was already granted.
        locationPermissionRequested = true;
        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 1340 is the request code that onRequestPermissionsResult matches on.
            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1340);
        } else {
            allPermissionsGranted = true;
        }
        return allPermissionsGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("SplashScreenActivity","Permission callback called-------");
        switch (requestCode) {
            case 1340: {
                // The map starts with the location permission marked as granted and is then
                // overwritten from permissions and grantResults, so if the result arrays leave it
                // out, the check below passes. An empty grantResults, which the system gives when
                // the request is interrupted, does nothing and leaves the splash screen waiting.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the location permission
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check the location permission
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("SplashScreenActivity", "camera & location services & storage permission granted");
                        navigateNext();
                    } else {
                        Log.d("SplashScreenActivity", "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        //show the dialog saying its necessary and try again, otherwise quit.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showPermissionRationale("Location Services are required to help locate bicycles around you.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel quits the whole process. OK asks again, and that
                                    // answer comes back through this same method.
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            SplashScreenActivity.this.finish();
                                            System.exit(0);
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //proceed with the request permission
                                            requestLocationPermission();
                                            break;
                                    }
                                }
                            });
                        }
                        // permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            // With no rationale to show, the only button offered quits the app,
                            // and the dialog cannot be closed with back or by tapping outside it.
                            new AlertDialog.Builder(SplashScreenActivity.this)
                                    .setTitle("Permission Not Granted")
                                    .setMessage("Otter requires these permissions to function properly. Go to settings and enable permissions.")
                                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //quit the app.
                                            SplashScreenActivity.this.finish();
                                            System.exit(0);
                                            Process.killProcess(Process.myPid());
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                }
            }
            break;

        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which value it receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(SplashScreenActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", listener)
                .create()
                .show();
    }

}
