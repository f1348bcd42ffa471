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

    // Issue 14: users and bikes made as the app saves them, approved as the Otter team does in the dashboard

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Signs up with the Facebook stand-in's identity as ParseFacebookUtils does, registers the public otterUser
     *  profile as OtterUser.saveUserInfoToParse saves it, and approves it (C4). Returns {_User id, otterUser id}. */
    public static String[] approvedUser(String facebookId, String fullName) throws Exception {
        String user = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "standin-token-" + facebookId))).toString())
                .getString("objectId");
        String profile = call("POST", "classes/otterUser", new JSONObject().put("userSecret", pointer("_User", user))
                .put("fullName", fullName).put("profilePhoto", png("PROFILE.png")).put("ACL", acl(user)).toString())
                .getString("objectId");
        call("PUT", "users/" + user, new JSONObject().put("facebookId", facebookId).put("registrationStatus", "C4")
                .put("otterUser", pointer("otterUser", profile)).toString());
        return new String[] {user, profile};
    }

    /** A bike as OtterBicycle.saveToParse saves it for that owner (BSC_2), then approved (BSC_4) unless pending. */
    public static String bike(String[] owner, String name, String type, int value, double latitude, double longitude,
                              boolean approve) throws Exception {
        JSONObject bike = new JSONObject().put("bikeStatusCode", "BSC_2").put("bikeOwner", pointer("otterUser", owner[1]))
                .put("bikeName", name).put("bikeDetails", name + ", a well kept " + type.toLowerCase() + ".").put("bikeType", type)
                .put("riderHeight", "165 cm - 180 cm").put("accessories", "Helmet and lock")
                .put("pickUpLocation", new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude))
                .put("locationPromotion", "OTTER_EMPTY_TEXT").put("bikeValue", value).put("availability", "Weekends")
                .put("masterImage", png("MASTER.png")).put("Image0", png("BIKE_0.png")).put("ACL", acl(owner[0]));
        String id = call("POST", "classes/otterBicycle", bike.toString()).getString("objectId");
        if (approve) call("PUT", "classes/otterBicycle/" + id, "{\"bikeStatusCode\":\"BSC_4\"}");
        return id;
    }

    /** A review as OtterReview.saveReviewToParse saves it, of a bike ("otterBicycle") or a renter ("otterUser"). */
    public static void review(String[] author, String className, String reviewedId, String content, int rating)
            throws Exception {
        call("POST", "classes/otterReview", new JSONObject().put("authorReviewer", pointer("otterUser", author[1]))
                .put(className.equals("otterBicycle") ? "bicycleReviewed" : "renterReviewed", pointer(className, reviewedId))
                .put("reviewContent", content).put("reviewRating", rating).put("reviewTime", System.currentTimeMillis())
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))).toString());
    }

    /** A request as OtterTransaction.initiateNewTransactionRequest saves it, then cancelled by the owner as
     *  cancelTransactionToParse saves it (OTC_X). */
    public static void cancelledRental(String[] renter, String[] owner, String bikeId) throws Exception {
        long start = System.currentTimeMillis() + 86400000L;
        JSONObject acl = acl(renter[0]).put(owner[0], new JSONObject().put("read", true).put("write", true));
        acl.remove("*");
        call("POST", "classes/otterTransaction", new JSONObject().put("otterTransactionCode", "OTC_X")
                .put("otterBicycle", pointer("otterBicycle", bikeId)).put("otterOwner", pointer("otterUser", owner[1]))
                .put("otterUser", pointer("otterUser", renter[1])).put("startTime", start).put("endTime", start + 7200000L)
                .put("rentalNote", "").put("rentalFee", 6.75).put("requestTime", System.currentTimeMillis())
                .put("cancelationReason", "The bike needs a new chain.").put("didOwnerCancel", true)
                .put("cancelTime", System.currentTimeMillis()).put("ownerReadMessage", true).put("userReadMessage", false)
                .put("ACL", acl).toString());
    }

    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    private static JSONObject acl(String user) throws Exception {
        return new JSONObject().put("*", new JSONObject().put("read", true))
                .put(user, new JSONObject().put("read", true).put("write", true));
    }

    private static JSONObject png(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.parse.com/1/files/" + name).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "otterAppId");
        connection.setRequestProperty("X-Parse-Master-Key", "otterMasterKey");
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(java.util.Base64.getDecoder().decode(PNG));
        }
        try (Scanner text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(text.next()).put("__type", "File");
        }
    }
}
