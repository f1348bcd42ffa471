/*
 * Drives registration and verification through the app against the test backend. New users sign
 * in, get a form filled from Facebook, add photos through the host's camera and submit. Registered
 * users then verify their phone with an SMS code and their email with a link. Tests create users
 * with Backend and read results from screen text, dialogs, backend records, and the SMS and mail
 * logs kept under otter.backend.dir. restart relaunches the app after backend state changes, and
 * the NRIC check-letter test calls IdentityNumberValidator directly.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Registration.RegistrationActivity;
import sg.mimedex.otter.Registration.RegistrationVerificationActivity;
import sg.mimedex.otter.Utilities.IdentityNumberValidator;
import sg.mimedex.otter.Utilities.cropImageManagement;

public class RegistrationTest extends AppTestCase {

    /** The code the Nexmo replacement last sent to this number, from its SMS log. */
    private static String smsCode(String phone) throws Exception {
        // Reads the whole SMS log, one JSON object per line, from otter.backend.dir or
        // /tmp/otter-backend by default.
        List<String> sms = Files.readAllLines(Paths.get(System.getProperty("otter.backend.dir", "/tmp/otter-backend"),
                "nexmo-sms.log"));
        // Walks from the end, so after a retry the newest code for the number wins. The logged
        // number carries the 65 prefix the app shows as +65.
        for (int i = sms.size() - 1; i >= 0; i--) {
            JSONObject line = new JSONObject(sms.get(i));
            if (line.getString("number").equals("65" + phone)) return line.getString("code");
        }
        // A number with no logged SMS fails the test instead of returning null.
        throw new AssertionError("no SMS to " + phone);
    }

    /** A photo as the device's camera takes one of a face: a skin-coloured face on a dark background. */
    private static Bitmap facePhoto() {
        // A 1200 x 1600 dark frame with a 600 x 800 skin-coloured block at (300, 300). The block
        // spans x 300 to 900 and y 300 to 1100, centred across the width.
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 50, 70));
        int[] face = new int[600 * 800];
        Arrays.fill(face, Color.rgb(224, 172, 138));
        // Stride 600 equals the block width, so each array row fills one row of the block.
        photo.setPixels(face, 0, 600, 300, 300, 600, 800);
        return photo;
    }

    /** Takes a photo in PhotoDialogFragment with the host's camera (a face, or a plain picture), then DONE. */
    private void takePhoto(int button, boolean face) {
        tap(button);
        host.settle(300, 5000);
        // Must be set before Take Photo is pressed, because that press consumes it; null yields
        // the plain picture.
        DevicePhotos.next = face ? facePhoto() : null;
        ShadowDialog.getLatestDialog().findViewById(R.id.NRIC_Take_Photo_Button).performClick();
        // screenText is the failure message, so a timeout prints what was on screen. The wait
        // polls until the dialog's DONE button is visible.
        assertTrue(host.screenText(), host.waitFor(() -> done() != null && done().getVisibility() == View.VISIBLE, 20000));
        done().performClick();
    }

    private static View done() {
        // Returns null while the latest dialog is not showing, so the wait above keeps polling
        // instead of reading a closed dialog.
        return ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog().findViewById(R.id.NRIC_Done) : null;
    }

    /** A new user signs in and opens the registration form from the banner; it fills from Facebook. */
    private void openRegistration(String facebookId) {
        signIn(facebookId);
        // A user who has not registered sees this banner on the main screen, and tapping it opens
        // the form.
        assertTrue(host.waitForText("COMPLETE YOUR REGISTRATION", 30000));
        tap(R.id.registration_incomplete_layout);
        assertTrue(host.waitForScreen(RegistrationActivity.class, 10000));
        // The Facebook fill writes fb<id>@example.com into the form, so seeing it means the form
        // has loaded.
        assertTrue(host.waitForText("fb" + facebookId + "@example.com", 30000));
    }

    @Test
    public void newUserRegistersWithPhotosAgreesToTermsAndIsAskedToVerify() throws Exception {
        // nanoTime makes the Facebook id new on each run.
        String facebookId = "6" + System.nanoTime();
        openRegistration(facebookId);
        // Tapping the profile image opens the crop screen, and completing the crop returns to the
        // form.
        tap(R.id.registration_user_imageview);
        assertTrue(host.screenText(), host.waitForScreen(cropImageManagement.class, 20000));
        host.settle(500, 10000);
        shadowOf(host.current()).clickMenuItem(R.id.Crop_Complete);
        assertTrue(host.screenText(), host.waitForScreen(RegistrationActivity.class, 20000));
        // Typed in lower case; the backend record checked below holds "S1234567D".
        type(R.id.registration_NRIC, "s1234567d");
        type(R.id.registration_phone, "91234567");
        type(R.id.AddressHouseNumber, "1");
        type(R.id.AddressStreetAddress, "Orchard Road");
        type(R.id.AddressPostalCode, "238801");
        takePhoto(R.id.registration_nric_button, true);
        takePhoto(R.id.registration_facial_button, true);
        host.settle(300, 5000);
        shadowOf(host.current()).clickMenuItem(R.id.registration_submit);
        // A form that passes every check shows the terms. Accepting them sends the registration
        // and opens the verification screen.
        assertTrue(host.screenText(), host.waitForText("Kestrel Terms of Service", 20000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.screenText(), host.waitForScreen(RegistrationVerificationActivity.class, 60000));

        JSONObject user = Backend.call("GET", "users/" + com.parse.ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("C2", user.getString("registrationStatus"));
        assertEquals("S1234567D", user.getString("nric"));
        assertEquals("91234567", user.getString("phoneNumber"));
        assertTrue(user.has("identityCardPhoto") && user.has("facePhoto"));
        JSONObject profile = Backend.call("GET", "classes/otterUser/" + user.getJSONObject("otterUser").getString("objectId"), null);
        // The full name comes from the Facebook fill, which the test never edits.
        assertEquals("Facebook User " + facebookId, profile.getString("fullName"));
        assertTrue(profile.has("profilePhoto"));
        // Registering sends a push asking for the new profile to be approved.
        assertTrue(Backend.call("GET", "classes/_PushStatus?order=-createdAt&limit=20", null).toString()
                .contains("New profile to approve: Facebook User " + facebookId));
    }

    /** The error shown under a field of the form, or "" for none. */
    private String error(int wrapper) {
        // A field's error, when set, is its wrapper's last child. If the last child is still the
        // EditText, the field has no error and "" is returned.
        ViewGroup field = (ViewGroup) host.current().findViewById(wrapper);
        View last = field.getChildAt(field.getChildCount() - 1);
        return last instanceof EditText ? "" : ((TextView) last).getText().toString();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void submit(String answer) {
        // Clears Robolectric's record of shown dialogs, so the latest dialog and the wait start
        // from this submission.
        ShadowDialog.reset();
        shadowOf(host.current()).clickMenuItem(R.id.registration_submit);
        assertTrue(host.screenText(), host.waitForText(answer, 30000));
    }

    @Test
    public void eachFieldCheckOfTheFormForANewUser() throws Exception {
        openRegistration("6" + System.nanoTime());
        host.settle(500, 10000);
        // Clears the prefilled email, leaving every required field empty except the full name,
        // which Facebook filled.
        type(R.id.registration_email, "");
        submit("Problem with Registration");
        assertEquals("Required field", error(R.id.registration_email_wrapper));
        assertEquals("Required field", error(R.id.registration_phone_wrapper));
        assertEquals("Required field", error(R.id.AddressHouseNumber_wrapper));
        assertEquals("Required field", error(R.id.AddressStreetAddress_wrapper));
        assertEquals("Required field", error(R.id.AddressPostalCode_wrapper));
        assertEquals("Required field", error(R.id.registration_NRIC_wrapper));
        assertEquals("", error(R.id.registration_fullname_wrapper));
        assertEquals("MISSING IDENTITY CARD PHOTO", text(R.id.registration_nric_button));
        assertEquals("MISSING ACTUAL FACE PHOTO", text(R.id.registration_facial_button));

        // Each value below trips one check: the email "bob@example", a phone starting with 7, a
        // 5-digit postal code, the one-word name "Bob", and S1234567A, whose check letter differs
        // from the valid S1234567D.
        type(R.id.registration_email, "bob@example");
        type(R.id.registration_phone, "71234567");
        type(R.id.AddressHouseNumber, "1");
        type(R.id.AddressStreetAddress, "Orchard Road");
        type(R.id.AddressPostalCode, "23880");
        type(R.id.registration_fullname, "Bob");
        type(R.id.registration_NRIC, "S1234567A");
        // A plain picture for the card is marked invalid while the face picture is accepted.
        takePhoto(R.id.registration_nric_button, false);
        takePhoto(R.id.registration_facial_button, true);
        submit("Problem with Registration");
        assertEquals("Invalid email address", error(R.id.registration_email_wrapper));
        assertEquals("Invalid mobile phone number", error(R.id.registration_phone_wrapper));
        // The street now has a value, so its earlier error is gone.
        assertEquals("", error(R.id.AddressStreetAddress_wrapper));
        assertEquals("Invalid postal code", error(R.id.AddressPostalCode_wrapper));
        assertEquals("Full name required", error(R.id.registration_fullname_wrapper));
        assertEquals("Invalid identity number", error(R.id.registration_NRIC_wrapper));
        assertEquals("IDENTITY CARD PHOTO: INVALID PHOTO", text(R.id.registration_nric_button));
        assertEquals("ACTUAL FACE PHOTO TAKEN", text(R.id.registration_facial_button));

        // Seven digits are refused even with a leading 9.
        type(R.id.registration_phone, "9123456");
        submit("Problem with Registration");
        assertEquals("Invalid mobile phone number", error(R.id.registration_phone_wrapper));
    }

    @Test
    public void approvedUserEditsContactDetailsOnlyAndResetRefillsTheForm() throws Exception {
        String facebookId = "7" + System.nanoTime();
        String userId = Backend.registeredUser(facebookId, null, "91234567", true);
        // Starting with phoneNumberVerified true lets the test see that editing the number clears
        // it.
        Backend.call("PUT", "users/" + userId, new JSONObject().put("phoneNumberVerified", true).toString());
        Backend.approveUser(userId);
        signIn(facebookId);
        shadowOf(host.current()).clickMenuItem(R.id.main_profile_edit);
        assertTrue(host.waitForScreen(RegistrationActivity.class, 10000));
        assertTrue(host.waitForText("91234567", 30000));
        host.settle(500, 10000);
        // An approved user's identity rows are hidden and the name is locked, so only contact
        // details can change.
        assertEquals(View.GONE, host.current().findViewById(R.id.registration_NRIC_row).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.registration_identity_photo_row).getVisibility());
        assertFalse(host.current().findViewById(R.id.registration_fullname).isEnabled());
        type(R.id.registration_phone, "81234567");
        // Reset puts the stored values back, undoing the typed number.
        shadowOf(host.current()).clickMenuItem(R.id.registration_reset);
        assertEquals("91234567", text(R.id.registration_phone));
        type(R.id.registration_phone, "81234567");
        submit("You have just updated your contact details.");
        JSONObject user = Backend.call("GET", "users/" + userId, null);
        assertEquals("81234567", user.getString("phoneNumber"));
        // Saving a new number clears its verified flag.
        assertFalse(user.getBoolean("phoneNumberVerified"));
    }

    @Test
    public void missingProfilePhotoThenFormChecksTurnedOffForTheUser() throws Exception {
        String facebookId = "8" + System.nanoTime();
        String userId = Backend.registeredUser(facebookId, null, "91234567", false);
        signIn(facebookId);
        shadowOf(host.current()).clickMenuItem(R.id.main_profile_edit);
        assertTrue(host.waitForScreen(RegistrationActivity.class, 10000));
        host.settle(500, 10000);
        assertEquals("91234567", text(R.id.registration_phone));   // the stored details fill the form
        // The form is filled from stored details but has no profile photo, so the submit is
        // refused for that reason.
        submit("Missing Profile Photo");

        // Lists this user in the server config that turns some form checks off.
        Backend.setConfig("disableSomeFormValidations", new JSONArray().put(userId));
        try {
            // Relaunches from the splash screen after the config change; the user is still signed
            // in, so the main screen's menu can be used at once.
            restart();
            shadowOf(host.current()).clickMenuItem(R.id.main_profile_edit);
            assertTrue(host.waitForScreen(RegistrationActivity.class, 10000));
            host.settle(500, 10000);
            type(R.id.registration_email, "fb" + facebookId + "@example.com");
            // With checks off, the 4-digit postal code is accepted and stored at index 4 of
            // homeAddress.
            type(R.id.AddressPostalCode, "2388");
            shadowOf(host.current()).clickMenuItem(R.id.registration_submit);
            assertTrue(host.screenText(), host.waitForScreen(RegistrationVerificationActivity.class, 30000));
            assertEquals("2388", Backend.call("GET", "users/" + userId, null).getJSONArray("homeAddress").getString(4));
        } finally {
            // Empties the list even when the test fails, so other tests keep the full checks.
            Backend.setConfig("disableSomeFormValidations", new JSONArray());
        }
    }

    @Test
    public void nricChecksumOnValidAndInvalidNumbers() {
        // Covers the S, T, F and G prefixes plus a lower-case entry, which must also pass.
        for (String valid : new String[]{"S1234567D", "T1234567J", "F1234567N", "G1234567X", "s1234567d"}) {
            assertTrue(valid, IdentityNumberValidator.isValidNric(valid));
        }
        // A wrong check letter for each prefix, an unknown prefix, seven digits, a letter among
        // the digits, a digit as the check letter, and null: each must return false without
        // throwing.
        for (String invalid : new String[]{"S1234567A", "T1234567D", "F1234567D", "A1234567D", "S123456D", "S12345X7D",
                "S12345678", null}) {
            assertFalse(invalid, IdentityNumberValidator.isValidNric(invalid));
        }
    }

    private void tap(int id) {
        // Unlike the payment tests' tap, this does not settle the host; callers wait for the
        // result themselves.
        host.current().findViewById(id).performClick();
    }

    private void submitCode(String code, String answer) {
        // Dialog records are cleared first, so the wait matches this submission's answer.
        ShadowDialog.reset();
        ((TextView) host.current().findViewById(R.id.registration_verification_phone_code)).setText(code);
        tap(R.id.registration_verification_phone_code_submit);
        assertTrue(host.screenText(), host.waitForText(answer, 30000));
    }

    private void openVerification() {
        assertTrue(host.waitForText("VERIFY YOUR DETAILS", 30000));
        tap(R.id.registration_incomplete_layout);
        assertTrue(host.waitForScreen(RegistrationVerificationActivity.class, 10000));
    }

    /** Closes every screen, then starts the app again from its launcher. */
    private void restart() {
        // Finishes the top activity again and again, settling before and after, until none is
        // left.
        while (host.current() != null) {
            host.settle(1000, 20000);
            host.current().finish();
            host.settle(500, 10000);
        }
        // Allows 60 s for the splash screen to hand over to the main screen.
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForScreen(MainActivity.class, 60000));
    }

    /** A registered user signs in, taps the banner and asks for a code; returns the user's id. */
    private String requestCode(String phone, String answer) throws Exception {
        String facebookId = "5" + System.nanoTime();
        // No email is given, so the verification screen reports the email as verified with
        // Facebook.
        String userId = Backend.registeredUser(facebookId, null, phone, true);
        signIn(facebookId);
        openVerification();
        assertTrue(host.screenText().contains("verified with Facebook"));
        tap(R.id.registration_verification_phone_initial_verify);
        assertTrue(host.screenText(), host.waitForText(answer, 30000));
        return userId;
    }

    @Test
    public void phoneVerifiedWithSmsCodeThenApprovalHidesBanner() throws Exception {
        // "9" plus the first seven digits of nanoTime gives an 8-digit number starting with 9, new
        // on each run.
        String phone = "9" + String.valueOf(System.nanoTime()).substring(0, 7);
        String userId = requestCode(phone, "A verification code has been sent to +65 " + phone);
        submitCode(smsCode(phone), "You have successfully verified your phone number.");
        assertTrue(Backend.call("GET", "users/" + userId, null).getBoolean("phoneNumberVerified"));

        Backend.approveUser(userId);
        restart();
        host.settle(1000, 10000);
        assertEquals(View.GONE, host.current().findViewById(R.id.registration_incomplete_layout).getVisibility());
    }

    @Test
    public void codeOfWrongLengthWrongCodeAndTooManyWrongCodes() throws Exception {
        String phone = "8" + String.valueOf(System.nanoTime()).substring(0, 7);
        requestCode(phone, "A verification code has been sent");
        // A 3-digit code is refused for its length.
        submitCode("123", "A verification code must be 4 digits long.");
        // Adds 1 modulo 10000 and pads to four digits, so the guess always differs from the sent
        // code: 0427 gives 0428, and 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(smsCode(phone)) + 1) % 10000);
        submitCode(wrong, "The verification code you have entered is incorrect.");
        submitCode(wrong, "The verification code you have entered is incorrect.");
        // The third wrong code ends the attempt.
        submitCode(wrong, "The phone number verification was not successful.");
        // Retry sends a new code. smsCode reads the log from its end, so the next line picks up
        // that new code.
        tap(R.id.registration_verification_phone_result_retry);
        assertTrue(host.screenText(), host.waitForText("A verification code has been sent", 30000));
        submitCode(smsCode(phone), "You have successfully verified your phone number.");
    }

    @Test
    public void ownEmailVerifiedThroughTheLinkParseSendsAgainOnResend() throws Exception {
        String facebookId = "5" + System.nanoTime();
        String email = "own" + facebookId + "@example.com";
        String userId = Backend.registeredUser(facebookId, email, "91234567", true);
        signIn(facebookId);
        openVerification();
        assertTrue(host.screenText().contains("An email has been sent to the following address."));
        // Counts the mails already sent, so the wait can spot the one the resend adds.
        int sent = mails(email).size();
        tap(R.id.registration_verification_email_resend);
        assertTrue(host.waitFor(() -> mails(email).size() > sent, 30000));
        // Index sent is the first mail the resend added. The greedy leading .* makes the capture
        // the last https URL in its text.
        String link = mails(email).get(sent).getString("text").replaceAll("(?s).*(https://\\S+).*", "$1");
        ((java.net.HttpURLConnection) new java.net.URL(link).openConnection()).getResponseCode();
        assertTrue(Backend.call("GET", "users/" + userId, null).getBoolean("emailVerified"));
        restart();
        openVerification();
        // After the restart, the verification screen reports the email as verified.
        assertTrue(host.screenText().contains("You have successfully verified your email address."));
    }

    /** The emails Parse sent to this address, from the mail log of stubs/server. */
    private static List<JSONObject> mails(String to) {
        List<JSONObject> found = new java.util.ArrayList<>();
        try {
            // mail.jsonl holds one JSON object per line, each with a "to" field; a missing file
            // gives an empty list.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("otter.backend.dir", "/tmp/otter-backend"),
                    "mail.jsonl"))) {
                if (new JSONObject(line).getString("to").equals(to)) found.add(new JSONObject(line));
            }
        } catch (Exception e) {
            // no mail yet
        }
        return found;
    }

    @Test
    public void numberRefusedByNexmoDisablesRetry() throws Exception {
        // The verification partner refuses this number, and the retry button stays disabled
        // afterwards.
        requestCode("00000000", "Our phone verification partner did not accept this phone number.");
        assertFalse(host.current().findViewById(R.id.registration_verification_phone_result_retry).isEnabled());
    }
}
