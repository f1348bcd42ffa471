/*
 * Runs the Facebook login screen and the chain of asynchronous steps that follows a login.
 * startFacebookLogin shows a progress dialog and logs in through ParseFacebookUtils. It then sets
 * the main Otter user, links the push installation to that user, waits one second, fetches app
 * configuration unless a public announcement is already held, and opens MainActivity. Every
 * failure along the chain dismisses the dialog and leaves the user on this screen. logOut works in
 * reverse: it unlinks the installation first, and only then logs out and clears the cached user.
 */
package sg.mimedex.otter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.ConnectivityChecker;
import sg.mimedex.otter.Utilities.PushNotifier;
import sg.mimedex.otter.Utilities.photoManagement;

public class LogInScreenActivity extends AppCompatActivity {
	private boolean quitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_screen);
		// The icon is scaled to 64 by 64 and then given bounds of 80 to 144 across and 0 to 64
		// down, which keeps the same 64-pixel size but shifts it 80 pixels to the right inside the
		// button.
		Drawable d = photoManagement.scaleDrawable(this, getResources().getDrawable(R.drawable.facebook_2), 64, 64);
		Button fbButton = (Button) findViewById(R.id.button);
		d.setBounds(80, 0, 144, 64);
		fbButton.setCompoundDrawablePadding(32);
		fbButton.setCompoundDrawables(d, null, null, null);
		getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.login_background));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_translucent));
			getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black_translucent));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Parse needs this activity result to finish the Facebook login started in
		// startFacebookLogin.
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
	}

	public void onLoginClick(View view) {
		startFacebookLogin(this);
	}

	/**
	 * Authenticate a user.
	 */
	public void startFacebookLogin(final Context context) {
		// Each callback that ends the attempt dismisses this dialog. On success that happens only
		// after MainActivity has been opened and this activity finished.
		final Dialog progressDialog = ProgressDialog.show(context, "", "Logging in...", true);
		List<String> permissions = Arrays.asList("public_profile", "email");
		ParseFacebookUtils.logInWithReadPermissionsInBackground(LogInScreenActivity.this, permissions, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				Log.d("log in activity", "Yep it's done.");
				// No user means the login did not happen. An error message takes priority, then a
				// missing connection, and otherwise the attempt is treated as cancelled.
				if (user == null) {
					if(err!=null) {
						err.printStackTrace();
						Toast.makeText(context, "Something went wrong:" + err.getMessage(), Toast.LENGTH_LONG).show();
					} else if(!ConnectivityChecker.isConnected()){
						Toast.makeText(context, "Not connected to the Internet.", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "Log in was cancelled.", Toast.LENGTH_LONG).show();
					}
					progressDialog.dismiss();
				} else if (err==null) {
					OtterApplication.setMainOtterUser(LogInScreenActivity.this, new OtterUser.OnUserSecretLoadedCallback() {
						@Override
						public void somethingWentWrong() {
							progressDialog.dismiss();
						}

						@Override
						public void onUserSecretLoadedFromParse() {
							new PushNotifier().linkInstallationToUser(LogInScreenActivity.this, new PushNotifier.InstallationCallback() {
								@Override
								public void onInstallationSaved() {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											final AppConfig appConfig = new AppConfig();
											// If the config already holds a public announcement,
											// fetching is skipped and MainActivity opens at once.
											// Otherwise it opens only after the fetch succeeds,
											// and a failed fetch just dismisses the dialog.
											if (!appConfig.hasPublicAnnouncementMessage(LogInScreenActivity.this)) {
												appConfig.fetchConfigurations(LogInScreenActivity.this, new AppConfig.ConfigCallback2() {
													@Override
													public void onConfigReady() {
														MainActivity.openMainActivity(LogInScreenActivity.this);
														LogInScreenActivity.this.finish();
														progressDialog.dismiss();
													}

													@Override
													public void onConfigFailed() {
														progressDialog.dismiss();
													}
												});
											} else {
												MainActivity.openMainActivity(LogInScreenActivity.this);
												LogInScreenActivity.this.finish();
												progressDialog.dismiss();
											}
										}
									}, 1000);
								}

								@Override
								public void onInstallationSaveFailed() {
									progressDialog.dismiss();
								}
							});
						}
					});
				} else {
					// A user came back together with an error, and this is reported like any other
					// error.
					err.printStackTrace();
					Toast.makeText(context, "Something went wrong:" + err.getMessage(), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Logging out waits until the installation is unlinked. If that save fails, the Parse session
	 * and the cached user are kept and only a message is shown.
	 */
	public static void logOut(final Context context) {
		new PushNotifier().unlinkInstallation(new PushNotifier.InstallationCallback() {
			@Override
			public void onInstallationSaved() {
				ParseUser.logOut();
				OtterApplication.clearMainOtterUser();
				launchLogInScreen(context);
			}

			@Override
			public void onInstallationSaveFailed() {
				Toast.makeText(context, "Failed to log out. " +
						"Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A first back press shows a QUIT snackbar and arms quitPending, and a second press while
		// it is armed exits the process. Each press also schedules its own reset after 2000 ms, so
		// the second press must come within two seconds of the first.
		if(!quitPending) {
			Snackbar.make(findViewById(R.id.login_layout), getString(R.string.toast_back_press), Snackbar.LENGTH_SHORT).setAction("QUIT", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setActionTextColor(ContextCompat.getColor(this, R.color.otter_green)).show();
			quitPending = true;
		}
		else {
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			quitPending = false;
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				quitPending = false;
			}
		}, 2000);
	}

	/**
	 * The context is cast to Activity and finished, so callers must pass an Activity, which the
	 * login screen then replaces.
	 */
	public static void launchLogInScreen(Context context) {
		Intent intent = new Intent(context, LogInScreenActivity.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}
}
