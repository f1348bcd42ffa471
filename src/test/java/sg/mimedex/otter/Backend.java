package sg.mimedex.otter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/** The admin's part in the Parse dashboard, done over REST with the master key (stubs/server). */
public class Backend {

    public static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.parse.com/1/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "otterAppId");
        connection.setRequestProperty("X-Parse-Master-Key", "otterMasterKey");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.hasNext() ? text.next() : "{}");
        }
    }

    /** Sets one ParseConfig value, as the admin does in the dashboard. */
    public static void setConfig(String key, Object value) throws Exception {
        call("PUT", "config", new JSONObject().put("params", new JSONObject().put(key, value)).toString());
    }

    // Issue 17 (my bikes): an owner whose registration is saved, the team's approval of a bike, a bike as saved.

    /** A Facebook user whose registration the app has saved (otterUser profile, status C2); returns the user id. */
    public static String registeredOwner(String facebookId, String fullName) throws Exception {
        String id = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "token"))).toString()).getString("objectId");
        String profile = call("POST", "classes/otterUser", new JSONObject().put("fullName", fullName)
                .put("userSecret", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id))
                .put("ACL", new JSONObject().put(id, new JSONObject().put("read", true).put("write", true))
                        .put("*", new JSONObject().put("read", true))).toString()).getString("objectId");
        call("PUT", "users/" + id, new JSONObject().put("registrationStatus", "C2").put("otterUser", new JSONObject()
                .put("__type", "Pointer").put("className", "otterUser").put("objectId", profile)).toString());
        return id;
    }

    /** The owner's bike of that name, as saved. */
    public static JSONObject bikeNamed(String name) throws Exception {
        return call("GET", "classes/otterBicycle?where=" + java.net.URLEncoder.encode(
                new JSONObject().put("bikeName", name).toString(), "UTF-8"), null).getJSONArray("results").getJSONObject(0);
    }

    /** The team approves a listed bike (BSC_2 to BSC_4), as in the dashboard. */
    public static void approveBike(String name) throws Exception {
        call("PUT", "classes/otterBicycle/" + bikeNamed(name).getString("objectId"),
                new JSONObject().put("bikeStatusCode", "BSC_4").toString());
    }
}
