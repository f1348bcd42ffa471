// Stands in for the Facebook Android SDK, a sign-in service that is not rebuilt here: answers /me with the signed-in stand-in identity's profile.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    // System properties a test may set to shape the profile; without them it is made from the user id.
    public static final String NAME_PROPERTY = "otter.facebook.name";
    public static final String EMAIL_PROPERTY = "otter.facebook.email";
    public static final String GENDER_PROPERTY = "otter.facebook.gender";
    public static final String VERIFIED_PROPERTY = "otter.facebook.verified";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        // The SDK sends /me over the network, but here nothing leaves the device and the callback
        // simply runs on the main thread after the current message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError(
                            FacebookRequestError.Category.LOGIN_RECOVERABLE, "No Facebook session.")));
                    return;
                }
                String id = accessToken.getUserId();
                JSONObject me = new JSONObject();
                try {
                    me.put("id", id);
                    // The profile is made up here, each field taken from its system property or
                    // from a default built from the user id.
                    me.put("name", System.getProperty(NAME_PROPERTY, "Facebook User " + id));
                    me.put("email", System.getProperty(EMAIL_PROPERTY, "fb" + id + "@example.com"));
                    me.put("gender", System.getProperty(GENDER_PROPERTY, "male"));
                    me.put("verified", Boolean.parseBoolean(System.getProperty(VERIFIED_PROPERTY, "true")));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
