/*
 * Sets up process-wide services at start-up and holds the shared state that screens read through
 * static getters: the main Otter user, three LRU caches, a session timeout and an event bus.
 * onCreate must run before any getter is used, because the caches and the bus are created there
 * and stay null until then. getMainOtterUser rebuilds the main user on demand. setMainOtterUser
 * lets only the splash and login screens create it, and saveMainOtterUser and restoreMainOtterUser
 * carry it through a Bundle.
 */
package sg.mimedex.otter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;

import com.anupcowkur.reservoir.Reservoir;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.joda.time.DateTime;
import org.joda.time.Period;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.Utilities.ActivityLifecycleTracker;
import sg.mimedex.otter.Utilities.OtterException;

public class OtterApplication extends MultiDexApplication {
    private static OtterUser mainOtterUser;
    private static LruCache<String, OtterBicycle> bicycleCache;
    private static LruCache<String, OtterUser> userCache;
    private static LruCache<String, OtterTransaction> transactionCache;
    public static int sessionTimeoutSeconds;

    private static Bus bus;

    /**
     * Looks in order at the static field, the user LRU cache, Reservoir under "OTTER_USER_" plus
     * the object id, the JSON stored in default preferences, and finally a fresh OtterUser built
     * from the Parse user. A logged-in ParseUser is expected, because its object id keys both
     * caches.
     */
    public static OtterUser getMainOtterUser(Context context) {
        if(mainOtterUser == null){
            OtterUser cachedUser = userCache.get(ParseUser.getCurrentUser().getObjectId());

            Log.d("OtterApplication", "main otter user is null? " + Boolean.toString(mainOtterUser == null));
            Log.d("OtterApplication", "main otter user cache is null? " + Boolean.toString(cachedUser == null));

            if(cachedUser == null) {
                try {
                    // A Reservoir miss throws on purpose, so that it lands in the same catch block
                    // as a failed Reservoir read.
                    if (Reservoir.contains("OTTER_USER_" + ParseUser.getCurrentUser().getObjectId())) {
                        mainOtterUser = Reservoir.get("OTTER_USER_" + ParseUser.getCurrentUser().getObjectId(), OtterUser.class);
                    } else {
                        //Disk cache is empty too; fall back to preferences or a new OtterUser
                        throw new OtterException("Main Otter User is not initialised and is null.");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String fromPreferences = preferences.getString(context.getString(R.string.main_otter_user_key), "");
                    if (fromPreferences != null && !fromPreferences.equals("")) {
                        mainOtterUser = new Gson().fromJson(fromPreferences, OtterUser.class);
                    } else {
                        mainOtterUser = OtterUser.constructOtterUser(ParseUser.getCurrentUser(), true);
                    }
                }
            }
            else{
                mainOtterUser = cachedUser;
            }
        }
        return mainOtterUser;
    }

    public static void setMainOtterUser(Context context, OtterUser.OnUserSecretLoadedCallback callback) {
        // The check compares exact classes, so subclasses of these two screens are refused as
        // well. A refused call only prints a stack trace, leaves the current user unchanged and
        // never runs the callback.
        if(context.getClass() == SplashScreenActivity.class || context.getClass() == LogInScreenActivity.class)
            mainOtterUser = new OtterUser(context, null, callback);
        else{
            try {
                throw new OtterException("Not allowed to set Main Otter User.");
            }catch(OtterException e){
                e.printStackTrace();
            }
        }
    }

    public static void clearMainOtterUser(){
        mainOtterUser = null;
    }

    /**
     * Only a non-null user stored under "MAIN_OTTER_USER", the key saveMainOtterUser writes,
     * replaces the field. A null bundle, or one without that key, keeps whatever user is already
     * in memory.
     */
    public static void restoreMainOtterUser(Bundle savedInstance){
        Log.d("OtterApp", "Restoring Main Otter User from saved state");
        if(savedInstance != null && savedInstance.getParcelable("MAIN_OTTER_USER") != null) {
            mainOtterUser = savedInstance.getParcelable("MAIN_OTTER_USER");
            Log.d("OtterApp", "Restoring main otter user successful");
        }
    }

    /**
     * Stores the current user, which may be null, and returns the same bundle so the call can be
     * chained.
     */
    public static Bundle saveMainOtterUser(Bundle shouldSaveTo){
        shouldSaveTo.putParcelable("MAIN_OTTER_USER", mainOtterUser);
        return shouldSaveTo;
    }

    public static LruCache<String, OtterBicycle> getBicycleCache() {
        return bicycleCache;
    }

    public static LruCache<String, OtterUser> getUserCache() {
        return userCache;
    }

    public static LruCache<String, OtterTransaction> getTransactionCache() {
        return transactionCache;
    }

    public static Bus getBus(){
        return bus;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        Parse.initialize(this, getResources().getString(R.string.parse_app_id), getResources().getString(R.string.parse_client_key));

        ParseUser.enableRevocableSessionInBackground();
        ParseFacebookUtils.initialize(getApplicationContext());
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override public void done(ParseException e) {
                if (e==null) Log.d("com.parse.push","successfully subscribed to the broadcast channel.");
                else Log.e("com.parse.push","failed to subscribe for push", e);
            }
        });

        ParseQuery.clearAllCachedResults();

        sessionTimeoutSeconds = 1800;

        // LruCache counts entries by default, so these limits are 64 users and 256 each of
        // bicycles and transactions; past a limit, the least recently used entry is dropped.
        userCache = new LruCache<String, OtterUser>(64);
        bicycleCache = new LruCache<String, OtterBicycle>(256);
        transactionCache = new LruCache<String, OtterTransaction>(256);

        DateTime date = null;

        try {
            // A missing DISK_CACHE_DATE reads as 0, the epoch. On a first start the elapsed time
            // is therefore huge, so the cache is cleared and the date is stamped.
            date = new DateTime(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("DISK_CACHE_DATE",0));
            // Reservoir is given 400 * 1024 = 409,600 bytes of disk space.
            Reservoir.init(this, 400 * 1024L);
            long elapsedMillis = new DateTime().getMillis() - date.getMillis();
            // The limit works out to 1,800,000 ms. For example, a stamp made 45 minutes ago leads
            // to a clear, the saved user JSON is removed from preferences, and the stamp is reset
            // to now.
            if (elapsedMillis > (new Period().plusMinutes(30)).toStandardDuration().getMillis()) {
                //Disk cache is cleared once it is older than 30 minutes
                Reservoir.clear();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                pref.edit().remove(getApplicationContext().getString(R.string.main_otter_user_key)).putLong("DISK_CACHE_DATE", (new DateTime()).getMillis()).apply();
            }
        }
        catch (Exception e){
            // Any failure in this block, Reservoir.init included, is only shown as a toast, and
            // start-up continues.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Create global configuration and initialize the image loader with this configuration
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).diskCache(new LimitedAgeDiskCache(getApplicationContext().getFilesDir(), 172800L)).build();
        ImageLoader.getInstance().init(config);

        // ThreadEnforcer.MAIN makes the bus reject use from any thread other than the main thread.
        bus = new Bus(ThreadEnforcer.MAIN);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as soon as a base context exists, which is before onCreate
        // runs.
        MultiDex.install(this);
    }
}
