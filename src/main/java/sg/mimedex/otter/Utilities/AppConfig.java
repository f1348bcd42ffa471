/*
 * Reads app settings cached in default SharedPreferences, and fetchConfigurations refreshes that
 * cache from the remote Parse config. Getters fall back to their defaults until a fetch has stored
 * values; list-shaped values are written as JSON text by Gson and parsed back here with JSONArray.
 * After a successful fetch the build is checked against a supported-version list: the caller hears
 * onConfigReady only when it is listed, and onConfigFailed when the user aborts or cancels. An
 * unlisted build gets a blocking dialog that finishes the activity.
 */
package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppConfig {

	public static String getBankTransferDetails(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("bankTransferDetails", "");
	}

	public static Boolean isBikeListingOnMapEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enableBikeListingOnMap", true);
	}

	public static ArrayList<Object> getPublicAnnouncementMessage(Context context) {
		ArrayList<Object> item = new ArrayList<Object>();
		try {
			// An empty or missing preference makes JSONArray throw, so the result is an empty
			// list. An array with fewer than three entries also throws, which leaves only the
			// entries read before it.
			JSONArray jsonArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("publicAnnouncementMessage", ""));		
			item.add(jsonArray.get(0));
			item.add(jsonArray.get(1));
			item.add(jsonArray.get(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	public boolean hasPublicAnnouncementMessage(Context context) {
		return !getPublicAnnouncementMessage(context).isEmpty();
	}

	public static Double getOwnerPayoutRate(Context context) {
		// With the default 0.175 the owner keeps 1.0 - 0.175 = 0.825 of the price. Widening the
		// float to double adds tiny rounding noise.
		return 1.0 - PreferenceManager.getDefaultSharedPreferences(context).getFloat("percentageFromOwner", .175f);
	}

	public static Double getRenterPriceRate(Context context) {
		// With the default 0.125 the renter multiplier is 1.125.
		return 1.0 + PreferenceManager.getDefaultSharedPreferences(context).getFloat("percentageFromRenter", .125f);
	}

	public static ArrayList<ArrayList<Double>> getHourlyDailyRateTable(Context context) {
		ArrayList<ArrayList<Double>> rateTable = new ArrayList<ArrayList<Double>>();
		try {
			// Each row is a nested array whose first three values are parsed as doubles. A missing
			// table returns an empty list, and a failure partway keeps the rows already built.
			JSONArray jsonArray = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("hourlyDailyRateMaxBikeValueTable", ""));
			for (int i = 0 ; i < jsonArray.length(); i++){
				ArrayList<Double> item = new ArrayList<Double>();
				item.add(Double.valueOf(((JSONArray) jsonArray.get(i)).get(0).toString()));
				item.add(Double.valueOf(((JSONArray) jsonArray.get(i)).get(1).toString()));
				item.add(Double.valueOf(((JSONArray) jsonArray.get(i)).get(2).toString()));
				rateTable.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rateTable;
	}

	public static Double getMaxBikeValueRate(Context context){
		ArrayList<ArrayList<Double>> hourlyDailyRateTable = getHourlyDailyRateTable(context);
		if (hourlyDailyRateTable.isEmpty())
			return 0.0;
		// Takes the third column of the last row, so rows [[1,10,500],[5,30,2000]] give 2000.0.
		return hourlyDailyRateTable.get(hourlyDailyRateTable.size()-1).get(2);
	}

	public static Boolean isFormValidationDisabled(Context context, String formName) {
		boolean allDisabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disableAllFormValidations", false);
		boolean someDisabled = false;
		if (formName!=null && !formName.equals("")) {
			String list = PreferenceManager.getDefaultSharedPreferences(context).getString("disableSomeFormValidations", "");
			// The list is stored as Gson JSON, such as ["login","signup"], so searching for the
			// quoted name matches whole entries only. "log" is not found in that text.
			someDisabled = list.contains("\"" + formName + "\"");
		}
		return allDisabled || someDisabled;
	}

	public void fetchConfigurations(final Context context, final ConfigCallback2 callback) {
		// Every call, including each retry, builds its own LoadingStepper. The step's run callback
		// re-enters this method and its cancel callback reports failure.
		final LoadingStepper loader = new LoadingStepper(context);
		loader.addStep("loading configurations", new LoadingStepper.StepCallback2() {
			@Override
			public void run() {
				fetchConfigurations(context, callback);
			}
			@Override
			public void cancel() {
				callback.onConfigFailed();
			}
		});
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(final ParseConfig config, ParseException e) {
				// The loader is dismissed before the result is handed to handleError together with
				// the callbacks below.
				loader.dismiss();
				loader.handleError(e, "loading configurations", new LoadingStepper.StepCallback() {
					@Override
					public void ranSuccessfully() {
						// percentageFromOwnerRenter is read as a two-item list, owner share first
						// and renter share second. apply() updates the in-memory preferences at
						// once, so the getters above see the new values before the disk write
						// finishes.
						PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString("bankTransferDetails", config.getString("bankTransferDetails"))
						.putFloat("percentageFromOwner", Float.valueOf(config.getList("percentageFromOwnerRenter").get(0).toString()))
						.putFloat("percentageFromRenter", Float.valueOf(config.getList("percentageFromOwnerRenter").get(1).toString()))
						.putString("publicAnnouncementMessage", new Gson().toJson(config.getList("publicAnnouncementMessage")))
						.putBoolean("enableBikeListingOnMap", config.getBoolean("enableBikeListingOnMap"))
						.putString("hourlyDailyRateMaxBikeValueTable", new Gson().toJson(config.getList("hourlyDailyRateMaxBikeValueTable")))
						.putBoolean("disableAllFormValidations", config.getBoolean("disableAllFormValidations"))
						.putString("disableSomeFormValidations", new Gson().toJson(config.getList("disableSomeFormValidations")))
						.apply();

						// this build's version code must be among the supported versions
						if (config.getList("supportedVersion").contains(13))
							callback.onConfigReady();
						else {
							// Back presses and outside taps cannot dismiss this dialog, and both
							// buttons finish the activity, so an unlisted build never reaches
							// onConfigReady. Because of the casts, context must be an Activity.
							new AlertDialog.Builder(context)
							.setTitle("Update Marten App")
							.setMessage("A new Marten app is now available. Please update this app on Google Play now.")
							.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Tries the store app's market: link first and falls back to
									// the web page when no activity handles it. The finally block
									// finishes the activity either way.
									final String appPackageName = context.getPackageName();
									try {
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
									}
									catch (ActivityNotFoundException anfe) {
										context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
									}
									finally {
										((Activity) context).finish();
									}
								}
							})
							.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									((Activity) context).finish();
								}
							})
							.setCancelable(false)
							.create().show();
						}
					}

					@Override
					public void retryLastStep() {
						// Retrying repeats the whole fetch with a new loader and a new request.
						fetchConfigurations(context, callback);
					}

					@Override
					public void abortLastStep() {
						callback.onConfigFailed();
					}

					@Override
					public void finallyDo() {

					}
				});
			}
		});
	}

	public interface ConfigCallback2 {
		public void onConfigReady();
		public void onConfigFailed();
	}

}
