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
}
