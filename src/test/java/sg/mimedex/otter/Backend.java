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

    /**
     * Calls the REST API with the master key; returns the reply body parsed as JSON.
     */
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
        // Replies of 400 and above are read from the error stream, so the caller gets the error
        // JSON instead of an exception.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The "\\A" delimiter reads the whole body as one token; an empty body gives an empty
            // object.
            return new JSONObject(text.hasNext() ? text.next() : "{}");
        }
    }

    /** Sets one ParseConfig value, as the admin does in the dashboard. */
    public static void setConfig(String key, Object value) throws Exception {
        // Sends only this one key in params.
        call("PUT", "config", new JSONObject().put("params", new JSONObject().put(key, value)).toString());
    }

    // Issue 16: users, bikes and accepted rentals made with the master key as the app saves them; promo codes, billing.

    /** A user signed up with that Facebook id, with the public otterUser profile registration saves, approved. */
    public static String[] approvedUser(String facebookId, String fullName) throws Exception {
        // Status C4 is approved; returns [_User id, otterUser id].
        return signUp(facebookId, new JSONObject().put("fullName", fullName).put("profilePhoto", file("PROFILE.png")),
                new JSONObject().put("facebookId", facebookId).put("registrationStatus", "C4"));
    }

    /** A rental of the bike as OtterTransaction.initiateNewTransactionRequest saves it, accepted by the owner (OTC_2),
     *  then in the given code with that paymentInfo (null for none). */
    public static String acceptedRental(String[] owner, String[] renter, String bikeId, double fee, String code,
                                        org.json.JSONArray paymentInfo) throws Exception {
        // Requested an hour ago, picked up in 48 hours for 4 hours, and approved a minute (60000
        // ms) ago; the owner has read it and the renter has not.
        JSONObject rental = request(bikeId, owner, renter, code, 1, 48, 4, fee, "Pick up at 9")
                .put("approvedTime", System.currentTimeMillis() - 60000L).put("ownerReadMessage", true).put("userReadMessage", false);
        // With a null paymentInfo the field is absent.
        if (paymentInfo != null) rental.put("paymentInfo", paymentInfo);
        return save(rental);
    }

    public static JSONObject rental(String id) throws Exception {
        return call("GET", "classes/otterTransaction/" + id, null);
    }

    /** A promo code, admin data kept in otterPromoCode. */
    public static void promoCode(String code, double discount) throws Exception {
        // The code is saved as given; the discount is stored as a number.
        call("POST", "classes/otterPromoCode", new JSONObject().put("code", code).put("discount", discount).toString());
    }

    /** The test's own switch of the billing stand-in (stripeCharge declines until approved). */
    public static void setBillingApproval(boolean approve) throws Exception {
        call("POST", "functions/setBillingApproval", new JSONObject().put("approve", approve).toString());
    }

    /** Signs up with the Facebook stand-in's identity as ParseFacebookUtils does, with the public otterUser profile
     *  (and its ACL) as registration saves it and these fields on the account; ids [_User, otterUser]. */
    private static String[] signUp(String facebookId, JSONObject profile, JSONObject account) throws Exception {
        // The access token is derived from the id: id "42" gives "token-42".
        String userId = call("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", facebookId).put("access_token", "token-" + facebookId))).toString())
                .getString("objectId");
        // The profile needs the user id for its pointer and ACL, and the account needs the profile
        // id, so the order is fixed: user, then profile, then link.
        String profileId = call("POST", "classes/otterUser", profile.put("userSecret", pointer("_User", userId))
                .put("ACL", acl(userId, true)).toString()).getString("objectId");
        call("PUT", "users/" + userId, account.put("otterUser", pointer("otterUser", profileId)).toString());
        return new String[] {userId, profileId};
    }

    /** A rental of the bike as OtterTransaction.initiateNewTransactionRequest saves it, requested hoursAgo and picked
     *  up in startInHours for that many hours, unread by the owner; callers add what later steps save. */
    private static JSONObject request(String bike, String[] owner, String[] renter, String code, double hoursAgo,
                                      double startInHours, double hours, double fee, String note) throws Exception {
        long now = System.currentTimeMillis();
        // For example, startInHours 24 and hours 2 give start = now + 86,400,000 ms and end =
        // start + 7,200,000 ms.
        long start = now + (long) (startInHours * 3600000);
        // Renter and owner can both read and write; there is no public access.
        return new JSONObject().put("otterTransactionCode", code).put("otterBicycle", pointer("otterBicycle", bike))
                .put("otterOwner", pointer("otterUser", owner[1])).put("otterUser", pointer("otterUser", renter[1]))
                .put("startTime", start).put("endTime", start + (long) (hours * 3600000)).put("rentalNote", note)
                .put("rentalFee", fee).put("requestTime", now - (long) (hoursAgo * 3600000))
                .put("ownerReadMessage", false).put("userReadMessage", true)
                .put("ACL", acl(renter[0], false).put(owner[0], new JSONObject().put("read", true).put("write", true)));
    }

    private static String save(JSONObject rental) throws Exception {
        return call("POST", "classes/otterTransaction", rental.toString()).getString("objectId");
    }

    private static JSONObject pointer(String className, String id) throws Exception {
        // The Parse REST form of a pointer to one object.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    private static JSONObject acl(String userId, boolean publicRead) throws Exception {
        // The user may read and write; publicRead adds read-only access for everyone.
        JSONObject acl = new JSONObject().put(userId, new JSONObject().put("read", true).put("write", true));
        return publicRead ? acl.put("*", new JSONObject().put("read", true)) : acl;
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
            // The same image bytes are sent every time; only the name differs.
            out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPo2"
                    + "naNJMQwqmFUw/DVAACW7xYfoxGKoAAAAABJRU5ErkJggg=="));
        }
        // Unlike call, an error status throws here.
        try (Scanner text = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // Adding __type File to the reply makes it usable as a field value on an object.
            return new JSONObject(text.next()).put("__type", "File");
        }
    }

    // Payouts (issue 19): an otterPayout row exactly as OtterPayout saves a deposit (reference: the transaction id)
    // or a withdrawal (reference: [payee, bank, account] as text)
    public static String payout(String userId, double amount, boolean deposit, String reference, long time)
            throws Exception {
        // The owner may read but not write; the time is in milliseconds.
        return call("POST", "classes/otterPayout", new JSONObject().put("ownerOfAccount", pointer("_User", userId))
                .put("amountOfMoney", amount).put("isItDeposit", deposit).put("referenceText", reference)
                .put("transactionTime", time)
                .put("ACL", new JSONObject().put(userId, new JSONObject().put("read", true))).toString())
                .getString("objectId");
    }

    /** The latest push the backend sent (its _PushStatus row), as the dashboard lists it. */
    public static JSONObject lastPush() throws Exception {
        // Sorted newest first by createdAt; throws when no push has been sent yet.
        return call("GET", "classes/_PushStatus?order=-createdAt&limit=1", null).getJSONArray("results").getJSONObject(0);
    }

    /** Notifications (issue 20): a Facebook user with a public otterUser profile of that name; the user's id. */
    public static String namedUser(String facebookId, String fullName) throws Exception {
        // Returns only the _User id; the profile has no photo.
        return signUp(facebookId, new JSONObject().put("fullName", fullName), new JSONObject())[0];
    }

    /** A rental request (OTC_1) for an active bike of the owner, as BikeListingCreator and the renter's app save them. */
    public static String rentalRequest(String renterId, String ownerId) throws Exception {
        // The profile ids are looked up from each account's otterUser pointer.
        String[] renter = {renterId, call("GET", "users/" + renterId, null).getJSONObject("otterUser").getString("objectId")};
        String[] owner = {ownerId, call("GET", "users/" + ownerId, null).getJSONObject("otterUser").getString("objectId")};
        // Every call makes a new approved bike at latitude 1.3, longitude 103.8.
        String bike = bike(owner, "Blue Bike", "Road Bike", 300, 1.3, 103.8, true);
        // Requested now, picked up in 24 hours for 1 hour.
        return save(request(bike, owner, renter, "OTC_1", 0, 24, 1, 12.5, "Pick-up at the gate."));
    }

    /** A Facebook user who has registered as the app saves one (status C2), phone not verified; own email or Facebook's. */
    public static String registeredUser(String facebookId, String ownEmail, String phoneNumber, boolean withProfilePhoto)
            throws Exception {
        // A null profilePhoto is a put of null, which org.json treats as removal, so the field is
        // absent.
        return signUp(facebookId, new JSONObject().put("fullName", "Facebook User " + facebookId)
                .put("profilePhoto", withProfilePhoto ? file("PROFILE.png") : null),
                new JSONObject().put("email", ownEmail != null ? ownEmail : "fb" + facebookId + "@example.com")
                .put("emailFromFacebook", ownEmail == null).put("facebookId", facebookId).put("facebookVerified", true)
                .put("gender", "male").put("nric", "S1234567D").put("phoneNumber", phoneNumber)
                .put("homeAddress", new org.json.JSONArray("[\"1\", \"Orchard Road\", \"\", \"\", \"238801\"]"))
                .put("registrationStatus", "C2"))[0];
    }

    /** The team approves a registration (status C4). */
    public static void approveUser(String userId) throws Exception {
        call("PUT", "users/" + userId, new JSONObject().put("registrationStatus", "C4").toString());
    }

    // Issue 17 (my bikes): a bike as saved, the team's approval of it.

    /** The first object of that class whose key holds that value, as the dashboard finds it. */
    public static JSONObject first(String className, String key, Object value) throws Exception {
        // The where clause is URL-encoded JSON; this throws when nothing matches.
        return call("GET", "classes/" + className + "?where=" + java.net.URLEncoder.encode(
                new JSONObject().put(key, value).toString(), "UTF-8"), null).getJSONArray("results").getJSONObject(0);
    }

    /** Deletes the bikes made since that time (ISO 8601), as the team does in the dashboard. */
    public static void removeBikesSince(String time) throws Exception {
        // Fetches only the ids, at most 1000 per call; bikes with createdAt equal to the time are
        // included.
        org.json.JSONArray made = call("GET", "classes/otterBicycle?limit=1000&keys=objectId&where=" + java.net.URLEncoder.encode(
                new JSONObject().put("createdAt", new JSONObject().put("$gte", new JSONObject().put("__type", "Date")
                        .put("iso", time))).toString(), "UTF-8"), null).getJSONArray("results");
        for (int i = 0; i < made.length(); i++) {
            call("DELETE", "classes/otterBicycle/" + made.getJSONObject(i).getString("objectId"), null);
        }
    }

    /** The owner's bike of that name, as saved. */
    public static JSONObject bikeNamed(String name) throws Exception {
        // Takes the first match, so bike names should be unique for this to find the intended
        // bike.
        return first("otterBicycle", "bikeName", name);
    }

    /** The team approves a listed bike (BSC_2 to BSC_4), as in the dashboard. */
    public static void approveBike(String name) throws Exception {
        call("PUT", "classes/otterBicycle/" + bikeNamed(name).getString("objectId"),
                new JSONObject().put("bikeStatusCode", "BSC_4").toString());
    }

    // Issue 15 (a rental's life): owner and renter with a phone, a rental in any state as the app saves it.

    /** An approved user with that phone number; ids [_User, otterUser]. */
    public static String[] userWithPhone(String facebookId, String fullName, String phone) throws Exception {
        String[] user = approvedUser(facebookId, fullName);
        call("PUT", "users/" + user[0], new JSONObject().put("phoneNumber", phone).toString());
        return user;
    }

    /** A rental in that state as initiateNewTransactionRequest (and the owner's accept) saves it, requested hoursAgo,
     *  picked up in startInHours for two hours; unread by the owner. */
    public static String rental(String bike, String[] owner, String[] renter, String code, double hoursAgo,
                                double startInHours, double fee) throws Exception {
        JSONObject rental = request(bike, owner, renter, code, hoursAgo, startInHours, 2, fee, "Helmet please");
        // Every state but OTC_1 gets an approval time equal to the request time.
        if (!code.equals("OTC_1")) rental.put("approvedTime", rental.getLong("requestTime"));
        return save(rental);
    }

    // Issue 14: bikes, reviews and a cancelled rental made as the app saves them

    /** A bike as OtterBicycle.saveToParse saves it for that owner (BSC_2), then approved (BSC_4) unless pending. */
    public static String bike(String[] owner, String name, String type, int value, double latitude, double longitude,
                              boolean approve) throws Exception {
        // For example, "Blue Bike" of type "Road Bike" gets the details "Blue Bike, a well kept
        // road bike."
        JSONObject bike = new JSONObject().put("bikeStatusCode", "BSC_2").put("bikeOwner", pointer("otterUser", owner[1]))
                .put("bikeName", name).put("bikeDetails", name + ", a well kept " + type.toLowerCase() + ".").put("bikeType", type)
                .put("riderHeight", "165 cm - 180 cm").put("accessories", "Helmet and lock")
                .put("pickUpLocation", new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude))
                .put("locationPromotion", "OTTER_EMPTY_TEXT").put("bikeValue", value).put("availability", "Weekends")
                .put("masterImage", file("MASTER.png")).put("Image0", file("BIKE_0.png")).put("ACL", acl(owner[0], true));
        String id = call("POST", "classes/otterBicycle", bike.toString()).getString("objectId");
        // Approval is a second request, so the bike exists as BSC_2 first.
        if (approve) call("PUT", "classes/otterBicycle/" + id, "{\"bikeStatusCode\":\"BSC_4\"}");
        return id;
    }

    /** A review as OtterReview.saveReviewToParse saves it, of a bike ("otterBicycle") or a renter ("otterUser"). */
    public static void review(String[] author, String className, String reviewedId, String content, int rating)
            throws Exception {
        // The reviewed field is bicycleReviewed for "otterBicycle" and renterReviewed for any
        // other class; everyone may read, and no one but the master key may write.
        call("POST", "classes/otterReview", new JSONObject().put("authorReviewer", pointer("otterUser", author[1]))
                .put(className.equals("otterBicycle") ? "bicycleReviewed" : "renterReviewed", pointer(className, reviewedId))
                .put("reviewContent", content).put("reviewRating", rating).put("reviewTime", System.currentTimeMillis())
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))).toString());
    }

    /** A request as OtterTransaction.initiateNewTransactionRequest saves it, then cancelled by the owner as
     *  cancelTransactionToParse saves it (OTC_X). */
    public static void cancelledRental(String[] renter, String[] owner, String bikeId) throws Exception {
        // Requested now, picked up in 24 hours for 2 hours, with a fee of 6.75 and an empty note.
        save(request(bikeId, owner, renter, "OTC_X", 0, 24, 2, 6.75, "")
                .put("cancelationReason", "The bike needs a new chain.").put("didOwnerCancel", true)
                .put("cancelTime", System.currentTimeMillis()).put("ownerReadMessage", true).put("userReadMessage", false));
    }
}
