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

    // Payouts (issue 19): an otterPayout row exactly as OtterPayout saves a deposit (reference: the transaction id)
    // or a withdrawal (reference: [payee, bank, account] as text)
    public static String payout(String userId, double amount, boolean deposit, String reference, long time)
            throws Exception {
        return call("POST", "classes/otterPayout", new JSONObject()
                .put("ownerOfAccount", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId))
                .put("amountOfMoney", amount).put("isItDeposit", deposit).put("referenceText", reference)
                .put("transactionTime", time)
                .put("ACL", new JSONObject().put(userId, new JSONObject().put("read", true))).toString())
                .getString("objectId");
    }

    /** The latest push the backend sent (its _PushStatus row), as the dashboard lists it. */
    public static JSONObject lastPush() throws Exception {
        return call("GET", "classes/_PushStatus?order=-createdAt&limit=1", null).getJSONArray("results").getJSONObject(0);
    }

    /** Notifications (issue 20): a Facebook user with a public otterUser profile of that name; the user's id. */
    public static String namedUser(String facebookId, String fullName) throws Exception {
        String userId = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "token-" + facebookId))).toString())
                .getString("objectId");
        String profileId = call("POST", "classes/otterUser", new JSONObject().put("fullName", fullName)
                .put("userSecret", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))).toString()).getString("objectId");
        call("PUT", "users/" + userId, new JSONObject().put("otterUser", new JSONObject().put("__type", "Pointer")
                .put("className", "otterUser").put("objectId", profileId)).toString());
        return userId;
    }

    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** A rental request (OTC_1) for an active bike of the owner, as BikeListingCreator and the renter's app save them. */
    public static String rentalRequest(String renterId, String ownerId) throws Exception {
        HttpURLConnection upload = (HttpURLConnection) new URL("https://api.parse.com/1/files/MASTER.png").openConnection();
        upload.setRequestProperty("X-Parse-Application-Id", "otterAppId");
        upload.setRequestProperty("X-Parse-Master-Key", "otterMasterKey");
        upload.setRequestProperty("Content-Type", "image/png");
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        JSONObject image = new JSONObject(new Scanner(upload.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        String renter = call("GET", "users/" + renterId, null).getJSONObject("otterUser").getString("objectId");
        String owner = call("GET", "users/" + ownerId, null).getJSONObject("otterUser").getString("objectId");
        String bike = call("POST", "classes/otterBicycle", new JSONObject().put("bikeOwner", pointer("otterUser", owner))
                .put("bikeName", "Blue Bike").put("bikeDetails", "A light road bike.").put("bikeType", "Road Bike")
                .put("riderHeight", "160 - 180 cm").put("bikeValue", 300).put("availability", "Weekends")
                .put("pickUpLocation", new JSONObject().put("__type", "GeoPoint").put("latitude", 1.3).put("longitude", 103.8))
                .put("masterImage", image.put("__type", "File")).put("bikeStatusCode", "BSC_4")
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))
                        .put(ownerId, new JSONObject().put("read", true).put("write", true))).toString()).getString("objectId");
        long start = System.currentTimeMillis() + 86400000L;
        return call("POST", "classes/otterTransaction", new JSONObject().put("otterTransactionCode", "OTC_1")
                .put("otterBicycle", pointer("otterBicycle", bike)).put("otterOwner", pointer("otterUser", owner))
                .put("otterUser", pointer("otterUser", renter)).put("startTime", start).put("endTime", start + 3600000L)
                .put("rentalNote", "Pick-up at the gate.").put("rentalFee", 12.5).put("requestTime", System.currentTimeMillis())
                .put("ownerReadMessage", false).put("userReadMessage", true)
                .put("ACL", new JSONObject().put(renterId, new JSONObject().put("read", true).put("write", true))
                        .put(ownerId, new JSONObject().put("read", true).put("write", true))).toString()).getString("objectId");
    }
}
