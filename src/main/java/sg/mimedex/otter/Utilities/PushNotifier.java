/*
 * Calls server cloud functions that send push notifications, and points the device's Parse
 * installation at the current user or away from it. Each send shows an indeterminate progress
 * dialog and closes it when the reply arrives. It reports success only when the function returns
 * its exact success text. Any other text or an error reports failure, and an error also shows a
 * toast.
 */
package sg.mimedex.otter.Utilities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

import sg.mimedex.otter.OtterApplication;

public class PushNotifier {

	public void sendTransactionPushNotification(final Context context, String senderFullName, String recipientUserID, String newOTC, Boolean isSenderOwner, final PushCallback callback) {
		final Dialog dialog = ProgressDialog.show(context, "", "Loading...", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newOTC", newOTC);
		params.put("senderFullName", senderFullName);
		params.put("recipientUserID", recipientUserID);
		params.put("isSenderOwner", isSenderOwner);

		// Both done overloads go through handleResponse. The Throwable overload casts the error to
		// ParseException.
		ParseCloud.callFunctionInBackground("OtterTransactionPushNotification", params, new FunctionCallback() {
			@Override
			public void done(Object result, Throwable error) {
				handleResponse((String) result, (ParseException) error);
			}

			@Override
			public void done(Object result, ParseException error) {
				handleResponse((String) result, error);
			}

			// The dialog is dismissed before any callback runs, so callbacks can open their own
			// UI.
			public void handleResponse(String result, ParseException e) {
				dialog.dismiss();
				// With no error, the result must be a non-null String. In this method callback
				// must not be null.
				if (e == null) {
					if (result.equals("OTC Push Success"))
						callback.onNotificationSent();
					else
						callback.somethingWentWrong();
				}
				else {
					callback.somethingWentWrong();
					Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
					Log.e("PushNotif", e.toString());
				}
			}
		});
	}

	public void sendNotifyOtterRequest(final Context context, String purposeCode, String genericObjectID, String helperText, final PushCallback callback) {
		final Dialog dialog = ProgressDialog.show(context, "", "Loading...", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("purposeCode", purposeCode);
		params.put("genericObjectID", genericObjectID);
		params.put("helperText", helperText);
		ParseCloud.callFunctionInBackground("NotifyOtter", params, new FunctionCallback() {
			@Override
			public void done(Object result, Throwable error) {
				handleResponse((String) result, (ParseException) error);
			}

			@Override
			public void done(Object result, ParseException error) {
				handleResponse((String) result, error);
			}

			public void handleResponse(String result, ParseException e) {
				dialog.dismiss();
				if (e == null) {
					// Unlike the transaction send, callback may be null here, and every branch
					// checks it.
					if (result.equals("Notify Otter Push Success")) {
						if (callback!=null)
							callback.onNotificationSent();
					} else {
						if (callback!=null)
							callback.somethingWentWrong();
					}
				}
				else {
					if (callback!=null)
						callback.somethingWentWrong();
					Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
					Log.e("PushNotif", e.toString());
				}
			}
		});
	}

	public void linkInstallationToUser(final Context context, final InstallationCallback callback) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// The main user must already be available, since getMainOtterUser is called again for each
		// field.
		installation.put("user", OtterApplication.getMainOtterUser(context).getUserSecretParse());
		// When there is no public user object, userPublic is not written and keeps whatever value
		// the installation already held.
		if (OtterApplication.getMainOtterUser(context).getOtterUserParse() != null)
			installation.put("userPublic", OtterApplication.getMainOtterUser(context).getOtterUserParse());
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					callback.onInstallationSaved();
				} else {
					e.printStackTrace();
					callback.onInstallationSaveFailed();
				}
			}
		});
	}

	public void unlinkInstallation(final InstallationCallback callback) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		// Both pointers are set to objects with id "0" that are created without data, rather than
		// removed. The fields stay set but no longer reference the previous user.
		installation.put("user", ParseUser.createWithoutData(ParseUser.class, "0"));
		installation.put("userPublic", ParseUser.createWithoutData("otterUser", "0"));
		installation.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					callback.onInstallationSaved();
				} else {
					e.printStackTrace();
					callback.onInstallationSaveFailed();
				}
			}
		});
	}

	public interface PushCallback {
		public void onNotificationSent();
		public void somethingWentWrong();
	}

	public interface InstallationCallback {
		public void onInstallationSaved();
		public void onInstallationSaveFailed();
	}
}
