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
}
