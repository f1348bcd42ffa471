/*
 * Runs a phone-number verification exchange with a remote verify service as an AsyncTask.
 * requestVerification or checkVerification sets isCheck, builds a GET URL carrying the API key and
 * secret from string resources, and executes the task. fetchResponse reads the body off the main
 * thread, then onPostExecute passes it to handleResponse, which parses the status and reports
 * through the callback for that mode. A progress dialog covers the whole exchange, and since an
 * AsyncTask executes only once, each instance serves a single request or check.
 */
package sg.mimedex.otter.Utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import sg.mimedex.otter.R;

public class PhoneVerifier extends AsyncTask {

    ProgressDialog progressDialog;
    /**
     * Filled by fetchResponse and replaced there once its text has been taken.
     */
    StringBuilder responseBuilder = new StringBuilder();
    /**
     * Chooses which switch in handleResponse reads the status and which callback gets the outcome;
     * the two public entry points set it before execute.
     */
    Boolean isCheck = false;
    PhoneNumberCallback requestCallback;
    CodeVerificationCallback checkCallback;
    @Override
    protected Object doInBackground(Object[] params) {
        return fetchResponse((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((String)o);
    }

    Context context;
    public PhoneVerifier(Context context) {
        this.context = context;
    }

    public void requestVerification(String number, PhoneNumberCallback callback){
        isCheck = false;
        try {
            String url = "https://api.nexmo.com/verify/json?api_key=" + context.getString(R.string.nexmo_api_key)
                    + "&api_secret=" + context.getString(R.string.nexmo_api_secret)
                    + "&number=65" + URLEncoder.encode(number, "UTF-8")
                    + "&brand=Verification&sender_id=Velora";
            execute(new String[]{url});
            // The callback is stored after execute(), which works because handleResponse runs in
            // onPostExecute, and the main thread gets to that only after this method has returned.
            requestCallback = callback;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            requestCallback.onRequestFailed();
        }

    }

    public void checkVerification(String requestId, String code, CodeVerificationCallback callback){
        isCheck = true;
        try {
            String url = "https://api.nexmo.com/verify/check/json?api_key=" + context.getString(R.string.nexmo_api_key)
                    + "&api_secret=" + context.getString(R.string.nexmo_api_secret)
                    + "&request_id=" + URLEncoder.encode(requestId, "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8");
            execute(new String[]{url});
            checkCallback = callback;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            checkCallback.onCheckError();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the main thread before the background work and dismissed at the start of
        // handleResponse, so it stays up through network failures too.
        progressDialog = ProgressDialog.show(context, "", "Verifying Number...", true);
    }

    protected String fetchResponse(String... urls) {

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urls[0]);
        HttpResponse response;

        try {
            response = client.execute(get);
            // Get the response
            int requestStatus = response.getStatusLine().getStatusCode();
            // Only a 200 response body is read; another status or an I/O error returns whatever
            // was read, and text that is not a JSON object lands in handleResponse's JSONException
            // branch.
            if (requestStatus == HttpStatus.SC_OK) {
                HttpEntity getResponseEntity = response.getEntity();
                InputStream getResponseStream = getResponseEntity.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(getResponseStream));
                String line = "";
                while ((line = br.readLine()) != null) {
                    responseBuilder.append(line);
                }
                br.close();
            } else {
                Log.e("Nexmo Verify", "Failed to get JSON object");
            }
        } catch (final ClientProtocolException e) {
            e.printStackTrace();
            // doInBackground runs off the main thread, so the toast is posted to the main looper
            // instead of being shown here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Something Went Wrong." + e, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each call builds its own DefaultHttpClient, so its connections are shut down here on
        // every path.
        client.getConnectionManager().shutdown();

        String outputJson = responseBuilder.toString();
        // The buffer is replaced so that this text is not carried into a later read.
        responseBuilder = new StringBuilder();
        return outputJson;
    }

    protected void handleResponse(String rawJSON){
        progressDialog.dismiss();
        JSONObject jsonObject;
        int status;
        Log.d("MobileVerify", rawJSON);
        try {
            jsonObject = new JSONObject(rawJSON);
            status = jsonObject.getInt("status");
            // Request mode: status 0 hands the new request_id to onRequestSent, 7 goes to
            // onRequestBlocked, and any other status logs error_text, toasts the code and calls
            // onRequestFailed.
            if (!isCheck){
                switch (status) {
                    case 0: {
                        requestCallback.onRequestSent(jsonObject.getString("request_id"));
                        break;
                    }
                    case 7: {
                        requestCallback.onRequestBlocked();
                        break;
                    }
                    default: {
                        // getString throws if error_text is absent, which sends control to the
                        // JSONException handler instead.
                        Log.e("NexmoVerify", jsonObject.getString("error_text"));
                        Toast.makeText(context, "Something went wrong when verifying your phone number. Error code: " + Integer.toString(status), Toast.LENGTH_SHORT).show();
                        requestCallback.onRequestFailed();
                        break;
                    }
                }
            } else {
                // Check mode: 0 passes event_id to onCheckSuccess, 16 and 17 map to onWrongCode
                // and onTooManyAttempts, and anything else is reported through onCheckError.
                switch (status){
                    case 0:{
                        checkCallback.onCheckSuccess(jsonObject.getString("event_id"));
                        break;
                    }
                    case 16: {
                        checkCallback.onWrongCode();
                        break;
                    }
                    case 17: {
                        checkCallback.onTooManyAttempts();
                        break;
                    }
                    default: {
                        Log.e("NexmoVerify", jsonObject.getString("error_text"));
                        Toast.makeText(context, "Something went wrong when verifying your phone number. Error code: " + Integer.toString(status), Toast.LENGTH_SHORT).show();
                        checkCallback.onCheckError();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something Went Wrong: " + e, Toast.LENGTH_SHORT).show();
            // The callback is chosen by which one is set rather than by isCheck: a request-mode
            // instance holds requestCallback, and a check-mode instance only has checkCallback.
            if (requestCallback != null) {
                requestCallback.onRequestFailed();
            } else {
                checkCallback.onCheckError();
            }
        }

    }

    /**
     * Outcomes of sending a code: a request ID to use later with checkVerification, a blocked
     * request, or any other failure.
     */
    public interface PhoneNumberCallback {
        void onRequestSent(String requestId);
        void onRequestBlocked();
        void onRequestFailed();
    }

    /**
     * Outcomes of checking a code the user entered against an earlier request ID.
     */
    public interface CodeVerificationCallback {
        void onWrongCode();
        void onCheckSuccess(String event_id);
        void onTooManyAttempts();
        void onCheckError();
    }
}
