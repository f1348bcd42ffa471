package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.Registration.RegistrationVerificationActivity;

public class RegistrationTest extends AppTestCase {

    /** The code the Nexmo replacement last sent to this number, from its SMS log. */
    private static String smsCode(String phone) throws Exception {
        List<String> sms = Files.readAllLines(Paths.get(System.getProperty("otter.backend.dir", "/tmp/otter-backend"),
                "nexmo-sms.log"));
        for (int i = sms.size() - 1; i >= 0; i--) {
            JSONObject line = new JSONObject(sms.get(i));
            if (line.getString("number").equals("65" + phone)) return line.getString("code");
        }
        throw new AssertionError("no SMS to " + phone);
    }

    private void tap(int id) {
        host.current().findViewById(id).performClick();
    }

    private void submitCode(String code, String answer) {
        ShadowDialog.reset();
        ((TextView) host.current().findViewById(R.id.registration_verification_phone_code)).setText(code);
        tap(R.id.registration_verification_phone_code_submit);
        assertTrue(host.screenText(), host.waitForText(answer, 30000));
    }

    /** A registered user signs in, taps the banner and asks for a code; returns the user's id. */
    private String requestCode(String phone, String answer) throws Exception {
        String facebookId = "5" + System.nanoTime();
        String userId = Backend.registeredUser(facebookId, phone);
        signIn(facebookId);
        assertTrue(host.waitForText("VERIFY YOUR DETAILS", 30000));
        tap(R.id.registration_incomplete_layout);
        assertTrue(host.waitForScreen(RegistrationVerificationActivity.class, 10000));
        assertTrue(host.screenText().contains("verified with Facebook"));
        tap(R.id.registration_verification_phone_initial_verify);
        assertTrue(host.screenText(), host.waitForText(answer, 30000));
        return userId;
    }

    @Test
    public void phoneVerifiedWithSmsCodeThenApprovalHidesBanner() throws Exception {
        String phone = "9" + String.valueOf(System.nanoTime()).substring(0, 7);
        String userId = requestCode(phone, "A verification code has been sent to +65 " + phone);
        submitCode(smsCode(phone), "You have successfully verified your phone number.");
        assertTrue(Backend.call("GET", "users/" + userId, null).getBoolean("phoneNumberVerified"));

        Backend.approveUser(userId);
        host.current().finish();
        assertTrue(host.waitForScreen(MainActivity.class, 10000));
        host.settle(2000, 20000);
        host.current().finish();
        host.waitFor(() -> host.current() == null, 10000);
        host.start(SplashScreenActivity.class);
        assertTrue(host.waitForScreen(MainActivity.class, 60000));
        host.settle(1000, 10000);
        assertEquals(View.GONE, host.current().findViewById(R.id.registration_incomplete_layout).getVisibility());
    }

    @Test
    public void codeOfWrongLengthWrongCodeAndTooManyWrongCodes() throws Exception {
        String phone = "8" + String.valueOf(System.nanoTime()).substring(0, 7);
        requestCode(phone, "A verification code has been sent");
        submitCode("123", "A verification code must be 4 digits long.");
        String wrong = String.format("%04d", (Integer.parseInt(smsCode(phone)) + 1) % 10000);
        submitCode(wrong, "The verification code you have entered is incorrect.");
        submitCode(wrong, "The verification code you have entered is incorrect.");
        submitCode(wrong, "The phone number verification was not successful.");
    }

    @Test
    public void numberRefusedByNexmoDisablesRetry() throws Exception {
        requestCode("00000000", "Our phone verification partner did not accept this phone number.");
        assertFalse(host.current().findViewById(R.id.registration_verification_phone_result_retry).isEnabled());
    }
}
