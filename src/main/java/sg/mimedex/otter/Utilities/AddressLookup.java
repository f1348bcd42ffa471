/*
 * Sends analytics events to Mixpanel for app actions: opening the main screen, opening bike
 * details, tapping rent, hitting a Parse error, and free-form debug notes. Each tracking method
 * builds a JSONObject of properties that includes the current Parse user's object ID, then passes
 * it to the MixpanelAPI instance fetched in the constructor. The context given at construction
 * also supplies the "Accessed From" property, so one instance reports every event as coming from
 * that context's class.
 */
package sg.mimedex.otter.Utilities;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;

public class AddressLookup {

    Context context;
    MixpanelAPI mixpanel;

    public AddressLookup(Context targetContext) {
        // The project token comes from a string resource, and getInstance is called with it each
        // time a tracker is constructed.
        mixpanel = MixpanelAPI.getInstance(targetContext, targetContext.getResources().getString(R.string.mixpanel_token));
        context = targetContext;
    }


    public void trackOpenMainActivity(LatLng location) {
        JSONObject event = new JSONObject();
        try {
            event.put("User ID", ParseUser.getCurrentUser().getObjectId())
                    .put("Accessed From", context.getClass().getName());
            // Location is optional: with null the event is still sent, just without a "Current
            // Location" property.
            if (location != null) {
                event.put("Current Location", location.toString());
            }
            mixpanel.track("Open Main Activity", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void trackParseException(ParseException exception, String lastStep) {
        JSONObject event = new JSONObject();
        try {
            event.put("User ID", ParseUser.getCurrentUser().getObjectId())
                    .put("Parse Exception", (exception.getCode() + ": " + exception.getMessage()))
                    .put("Last Step", lastStep);
            mixpanel.track("Encountered Parse Exception", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackOpenBikeDetails(OtterBicycle otterBicycle) {
        JSONObject event = new JSONObject();
        try {
            event.put("Bike Name", otterBicycle.getBikeName())
                    .put("Bike ID", otterBicycle.getBikeObjectID())
                    .put("User ID", ParseUser.getCurrentUser().getObjectId())
                    .put("Accessed From", context.getClass().getName());
            mixpanel.track("Open Bike Details Activity", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackRentClick(OtterBicycle otterBicycle) {
        JSONObject event = new JSONObject();
        try {
            event.put("Bike Name", otterBicycle.getBikeName())
                    .put("Bike ID", otterBicycle.getBikeObjectID())
                    .put("User ID", ParseUser.getCurrentUser().getObjectId())
                    .put("Accessed From", context.getClass().getName());
            mixpanel.track("Clicked Rent Button", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void trackDebug(String eventName, String debugText) {
        JSONObject event = new JSONObject();
        try {
            event.put("Debug Text", debugText)
                    .put("User ID", ParseUser.getCurrentUser().getObjectId())
                    .put("Accessed From", context.getClass().getName());
            // The caller's name is prefixed with "Debug: " so these events stay apart from the
            // fixed event names used above.
            mixpanel.track("Debug: " + eventName, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
