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

    /** A Facebook user who has registered as the app saves one (status C2), phone not verified; own email or Facebook's. */
    public static String registeredUser(String facebookId, String ownEmail, String phoneNumber, boolean withProfilePhoto)
            throws Exception {
        String id = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "token"))).toString()).getString("objectId");
        JSONObject self = new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id);
        String profile = call("POST", "classes/otterUser", new JSONObject().put("fullName", "Facebook User " + facebookId)
                .put("profilePhoto", withProfilePhoto ? file("PROFILE.png") : null).put("userSecret", self).put("ACL", new JSONObject().put(id, new JSONObject().put("read", true)
                        .put("write", true)).put("*", new JSONObject().put("read", true))).toString()).getString("objectId");
        call("PUT", "users/" + id, new JSONObject().put("email", ownEmail != null ? ownEmail : "fb" + facebookId + "@example.com")
                .put("emailFromFacebook", ownEmail == null).put("facebookId", facebookId).put("facebookVerified", true)
                .put("gender", "male").put("nric", "S1234567D").put("phoneNumber", phoneNumber)
                .put("homeAddress", new org.json.JSONArray("[\"1\", \"Orchard Road\", \"\", \"\", \"238801\"]"))
                .put("registrationStatus", "C2").put("otterUser", new JSONObject().put("__type", "Pointer")
                        .put("className", "otterUser").put("objectId", profile)).toString());
        return id;
    }

    /** Uploads a small PNG as the app's ParseFile saves do; returns the File value to put on an object. */
    public static JSONObject file(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.parse.com/1/files/" + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "otterAppId");
        connection.setRequestProperty("X-Parse-Master-Key", "otterMasterKey");
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPo"
                    + "2naNJMQwqmFUw/DVAACW7xYfoxGKoAAAAABJRU5ErkJggg=="));
        }
        try (Scanner text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.next()).put("__type", "File");
        }
    }

    /** The team approves a registration (status C4). */
    public static void approveUser(String userId) throws Exception {
        call("PUT", "users/" + userId, new JSONObject().put("registrationStatus", "C4").toString());
    }
}
