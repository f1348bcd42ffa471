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

    // Issue 15: users, bikes and rentals made with the master key as the app saves them (sign-in, registration,
    // OtterBicycle.saveToParse, OtterTransaction.initiateNewTransactionRequest); ids are [_User, otterUser].

    /** The Facebook stand-in's user of that id (signed up as ParseFacebookUtils does) with its public profile. */
    public static String[] user(String facebookId, String fullName, String phone) throws Exception {
        JSONObject user = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "standin-token-" + facebookId))).toString());
        String id = user.getString("objectId");
        JSONObject profile = call("GET", "users/" + id, null).optJSONObject("otterUser");
        if (profile != null) return new String[]{id, profile.getString("objectId")};
        String otterUser = call("POST", "classes/otterUser", new JSONObject().put("userSecret", pointer("_User", id))
                .put("fullName", fullName).put("ACL", acl(id, true)).toString()).getString("objectId");
        call("PUT", "users/" + id, new JSONObject().put("otterUser", pointer("otterUser", otterUser))
                .put("phoneNumber", phone).put("registrationStatus", "C2").toString());
        return new String[]{id, otterUser};
    }

    /** An approved (BSC_4) bike of that owner. */
    public static String bike(String[] owner, String name) throws Exception {
        return call("POST", "classes/otterBicycle", new JSONObject().put("bikeStatusCode", "BSC_4")
                .put("bikeOwner", pointer("otterUser", owner[1])).put("bikeName", name).put("bikeDetails", "A city bike.")
                .put("bikeType", "Folding Bike").put("riderHeight", "165 cm - 180 cm").put("accessories", "Lock")
                .put("pickUpLocation", new JSONObject().put("__type", "GeoPoint").put("latitude", 1.3).put("longitude", 103.8))
                .put("locationPromotion", "").put("bikeValue", 300).put("availability", "Weekends")
                .put("masterImage", new JSONObject().put("__type", "File").put("name", file("MASTER.png")))
                .put("ACL", acl(owner[0], true)).toString()).getString("objectId");
    }

    /** A small PNG uploaded as the app's ParseFile of that name; its stored name. */
    private static String file(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.parse.com/1/files/" + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "otterAppId");
        connection.setRequestProperty("X-Parse-Master-Key", "otterMasterKey");
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        try (Scanner text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.next()).getString("name");
        }
    }

    /** A rental of the bike in that state, requested hoursAgo, starting in startInHours for two hours. */
    public static String rental(String bike, String[] owner, String[] renter, String code, double hoursAgo,
                                double startInHours, double fee) throws Exception {
        long now = System.currentTimeMillis();
        long start = now + (long) (startInHours * 3600000);
        JSONObject both = acl(owner[0], false);
        both.put(renter[0], new JSONObject().put("read", true).put("write", true));
        JSONObject rental = new JSONObject().put("otterTransactionCode", code);
        if (!code.equals("OTC_1")) rental.put("approvedTime", now - (long) (hoursAgo * 3600000));
        return call("POST", "classes/otterTransaction", rental
                .put("otterBicycle", pointer("otterBicycle", bike)).put("otterOwner", pointer("otterUser", owner[1]))
                .put("otterUser", pointer("otterUser", renter[1])).put("startTime", start).put("endTime", start + 7200000)
                .put("rentalNote", "Helmet please").put("rentalFee", fee).put("requestTime", now - (long) (hoursAgo * 3600000))
                .put("ownerReadMessage", false)
                .put("userReadMessage", true).put("ACL", both).toString()).getString("objectId");
    }

    public static JSONObject get(String className, String id) throws Exception {
        return call("GET", "classes/" + className + "/" + id, null);
    }

    public static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    private static JSONObject acl(String userId, boolean publicRead) throws Exception {
        JSONObject acl = new JSONObject().put(userId, new JSONObject().put("read", true).put("write", true));
        return publicRead ? acl.put("*", new JSONObject().put("read", true)) : acl;
    }
}
