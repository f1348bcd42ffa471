// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: signs in one stand-in identity at once.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    // System property naming the Facebook user id to sign in as (a test sets it to sign in as another user).
    public static final String USER_ID_PROPERTY = "otter.facebook.id";
    public static final String DEFAULT_USER_ID = "100000000000001";
    /**
     * Fixed, unlike the SDK, whose login request code follows the offset given to sdkInitialize.
     */
    private static final int LOG_IN_REQUEST_CODE = 0xFB01;
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<CallbackManager, FacebookCallback<LoginResult>>();
    private Collection<String> permissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, null, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(null, fragment, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, null, permissions);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(null, fragment, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // The login's activity result, handed on by the CallbackManager the caller registered.
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        if (requestCode != LOG_IN_REQUEST_CODE || !callbacks.containsKey(callbackManager)) {
            return false;
        }
        // Removed after one result, unlike the SDK, where a registered callback serves every later
        // login; register again before each login.
        FacebookCallback<LoginResult> callback = callbacks.remove(callbackManager);
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String userId = System.getProperty(USER_ID_PROPERTY, DEFAULT_USER_ID);
        AccessToken token = new AccessToken("standin-token-" + userId, FacebookSdk.getApplicationId(), userId, permissions, null, null,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS), new Date());
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }

    // There is no login screen: the sign-in succeeds at once, and its result reaches the caller's onActivityResult
    // (which hands it to ParseFacebookUtils and so back to the CallbackManager), as the SDK's login activity does.
    private void logIn(final Activity activity, final Fragment fragment, Collection<String> permissions) {
        this.permissions = permissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.onActivityResult(LOG_IN_REQUEST_CODE, Activity.RESULT_OK, null);
                    return;
                }
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, LOG_IN_REQUEST_CODE, Activity.RESULT_OK, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
