/*
 * Shows the main user's phone and email verification status and drives phone verification. The
 * phone section is a small state machine of three panels (initial, code entry, result) switched by
 * visibility. A PhoneVerifier request returns a token that is kept in verificationToken, and that
 * token is later passed to checkVerification and then persisted through
 * OtterUser.savePhoneVerificationSuccess. The email section is set once from the user's flags.
 * Each edit button opens RegistrationActivity and finishes this screen, and all user data is read
 * fresh from OtterApplication.getMainOtterUser on each use.
 */
package sg.mimedex.otter.Registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.PhoneVerifier;

public class RegistrationVerificationActivity extends ActionBarActivity {

    /**
     * The phone section is shown as one of these three panels at a time, switched by setting
     * visibility.
     */
    LinearLayout phoneInitialLayout;
    LinearLayout phoneCodeLayout;
    LinearLayout phoneResultLayout;

    Button phoneInitialEditButton;
    Button phoneCodeEditButton;
    Button phoneResultEditButton;

    Button phoneInitialVerifyButton;
    Button phoneCodeResendButton;
    Button phoneCodeSubmitButton;
    Button phoneResultRetryButton;

    TextView phoneInitialNumberText;
    TextView phoneResultNumberText;
    TextView phoneCodeNumberText;
    TextView phoneResultText;
    EditText codeInput;

    TextView emailText;
    TextView emailAddressText;
    Button emailEditButton;
    Button emailResendButton;

    /**
     * Set only in onRequestSent and then used by checkVerification and
     * savePhoneVerificationSuccess. It stays null until a request succeeds, and that success is
     * also the only path that makes the code panel visible.
     */
    private String verificationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        phoneInitialLayout = (LinearLayout)findViewById(R.id.registration_verification_phone_initial_layout);
        phoneCodeLayout = (LinearLayout)findViewById(R.id.registration_verification_phone_code_layout);
        phoneResultLayout = (LinearLayout)findViewById(R.id.registration_verification_phone_result_layout);

        phoneInitialEditButton = (Button)findViewById(R.id.registration_verification_phone_initial_edit);
        phoneCodeEditButton = (Button)findViewById(R.id.registration_verification_phone_code_edit);
        phoneResultEditButton = (Button)findViewById(R.id.registration_verification_phone_result_edit);

        phoneInitialVerifyButton = (Button)findViewById(R.id.registration_verification_phone_initial_verify);
        phoneCodeResendButton = (Button)findViewById(R.id.registration_verification_phone_code_resend);
        phoneCodeSubmitButton = (Button)findViewById(R.id.registration_verification_phone_code_submit);
        phoneResultRetryButton = (Button)findViewById(R.id.registration_verification_phone_result_retry);

        phoneInitialNumberText = (TextView)findViewById(R.id.registration_verification_phone_initial_phonenumber);
        phoneResultNumberText = (TextView)findViewById(R.id.registration_verification_phone_result_phonenumber);
        phoneCodeNumberText = (TextView)findViewById(R.id.registration_verification_phone_code_phonenumber_withtext);
        phoneResultText = (TextView)findViewById(R.id.registration_verification_phone_result_text);
        codeInput = (EditText)findViewById(R.id.registration_verification_phone_code);

        TextView indicationTitle = (TextView)findViewById(R.id.registration_verification_title);

        // The heading depends on approval: an already approved user reaching this screen has
        // changed their contact details.
        if(OtterApplication.getMainOtterUser(this).isUserApproved()){
            indicationTitle.setText("You have just updated your contact details. Please verify your contact details as soon as possible to avoid inconveniences using Bramble.");
        }else{
            indicationTitle.setText("The Bramble Team has received your registration request.\nBefore we can approve your registration, you must first verify your phone number and email address.");
        }

        emailText = (TextView)findViewById(R.id.registration_verification_email_text);
        emailAddressText = (TextView)findViewById(R.id.registration_verification_email_address);
        emailEditButton = (Button)findViewById(R.id.registration_verification_email_edit);
        emailResendButton = (Button)findViewById(R.id.registration_verification_email_resend);

        // The views above must be bound before these calls, since both calls update and wire them.
        updatePhoneSection(OtterApplication.getMainOtterUser(this).isPhoneNumberVerified());
        setupClickListeners();

        updateEmailSection(OtterApplication.getMainOtterUser(this).isEmailVerified());

    }


    private void setupClickListeners(){
        // Shared by the three phone edit buttons. It finishes this activity after starting
        // registration, so this screen is removed from the back stack.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationActivity.start(RegistrationVerificationActivity.this);
                finish();
            }
        };

        phoneInitialEditButton.setOnClickListener(editListener);
        phoneCodeEditButton.setOnClickListener(editListener);
        phoneResultEditButton.setOnClickListener(editListener);

        phoneInitialVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new PhoneVerifier(RegistrationVerificationActivity.this)).requestVerification(OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).getPhoneNumber(), new PhoneVerifier.PhoneNumberCallback() {
                    @Override
                    public void onRequestSent(String newToken) {
                        // go to the verification page
                        phoneInitialLayout.setVisibility(View.GONE);
                        phoneCodeLayout.setVisibility(View.VISIBLE);
                        verificationToken = newToken;
                    }

                    @Override
                    public void onRequestBlocked() {
                        // phone number not acceptable
                        phoneInitialLayout.setVisibility(View.GONE);
                        phoneResultLayout.setVisibility(View.VISIBLE);
                        phoneResultText.setText("Our phone verification partner did not accept this phone number. Please provide an alternate number, or contact the Bramble Team.");
                        // Retry is disabled because it would resend the same number. The result
                        // panel's edit button stays usable for entering a different one.
                        phoneResultRetryButton.setEnabled(false);

                    }

                    @Override
                    public void onRequestFailed() {
                        // something went wrong
                        phoneInitialLayout.setVisibility(View.GONE);
                        phoneResultLayout.setVisibility(View.VISIBLE);
                        phoneResultText.setText("Phone verification failed. Please try again later.");
                    }
                });
            }
        });

        phoneCodeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects anything other than exactly 4 characters locally, for example "123" or
                // "12345", without calling PhoneVerifier.
                if(codeInput.getText() == null || codeInput.getText().length() != 4){
                    new AlertDialog.Builder(RegistrationVerificationActivity.this)
                            .setTitle("Invalid Verification Code")
                            .setMessage("A verification code must be 4 digits long.")
                            .setPositiveButton("OKAY", null).show();

                }else{
                    (new PhoneVerifier(RegistrationVerificationActivity.this)).checkVerification(verificationToken, codeInput.getText().toString(), new PhoneVerifier.CodeVerificationCallback() {


                        @Override
                        public void onCheckSuccess(String newToken) {
                            // Persists the stored verificationToken, not the newToken given to
                            // this callback. The panel switches to success only after the save
                            // completes; somethingWentWrong leaves the code panel showing.
                            OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).savePhoneVerificationSuccess(RegistrationVerificationActivity.this, RegistrationVerificationActivity.class, true, verificationToken, new OtterUser.onPhoneVerifiedSaveComplete() {
                                @Override
                                public void onPhoneVerifiedSuccess() {
                                    phoneCodeLayout.setVisibility(View.GONE);
                                    phoneResultLayout.setVisibility(View.VISIBLE);
                                    phoneResultText.setText("You have successfully verified your phone number.");
                                    // With the phone verified, edit and retry are hidden, so the
                                    // success panel offers no further action.
                                    phoneResultEditButton.setVisibility(View.GONE);
                                    phoneResultRetryButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void somethingWentWrong() {
                                }
                            });
                        }

                        @Override
                        public void onWrongCode() {
                            new AlertDialog.Builder(RegistrationVerificationActivity.this)
                                    .setTitle("Invalid Verification Code")
                                    .setMessage("The verification code you have entered is incorrect. Please try again.")
                                    .setPositiveButton("OKAY", null).show();

                        }

                        @Override
                        public void onTooManyAttempts() {
                            // Both this and onCheckError move to the result panel, whose retry
                            // button requests a fresh code and token.
                            phoneCodeLayout.setVisibility(View.GONE);
                            phoneResultLayout.setVisibility(View.VISIBLE);
                            phoneResultText.setText("The phone number verification was not successful. Please try again.");
                        }

                        @Override
                        public void onCheckError() {
                            phoneCodeLayout.setVisibility(View.GONE);
                            phoneResultLayout.setVisibility(View.VISIBLE);
                            phoneResultText.setText("The phone number verification was not successful. Please try again.");
                        }
                    });
                }
            }
        });

        // Same request as the verify button, but starting from the result panel. A successful
        // request replaces the old token in onRequestSent.
        phoneResultRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new PhoneVerifier(RegistrationVerificationActivity.this)).requestVerification(OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).getPhoneNumber(), new PhoneVerifier.PhoneNumberCallback() {
                    @Override
                    public void onRequestSent(String newToken) {
                        // go to the verification page
                        phoneResultLayout.setVisibility(View.GONE);
                        phoneCodeLayout.setVisibility(View.VISIBLE);
                        verificationToken = newToken;
                    }

                    @Override
                    public void onRequestBlocked() {
                        // phone number not acceptable
                        phoneResultLayout.setVisibility(View.GONE);
                        phoneResultLayout.setVisibility(View.VISIBLE);
                        phoneResultText.setText("Our phone verification partner did not accept this phone number. Please provide an alternate number, or contact the Bramble Team.");
                        phoneResultRetryButton.setEnabled(false);
                    }

                    @Override
                    public void onRequestFailed() {
                        // something went wrong
                        phoneResultLayout.setVisibility(View.GONE);
                        phoneResultLayout.setVisibility(View.VISIBLE);
                        phoneResultText.setText("Phone verification failed. Please try again later.");
                    }
                });

            }
        });

    }

    private void updatePhoneSection(Boolean verifiedPhone){
        // All three panels show the number with the same "+65 " prefix, read again from the
        // current user on each call.
        phoneInitialNumberText.setText("+65 " + OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).getPhoneNumber());
        phoneResultNumberText.setText("+65 " + OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).getPhoneNumber());
        phoneCodeNumberText.setText("A verification code has been sent to " + "+65 " + OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).getPhoneNumber() + " via SMS.\nYou will also receive a call for the verification code minutes later if you have not keyed in the verification code.");

        // A verified phone shows only the result panel, without edit or retry. Otherwise the flow
        // starts at the initial panel.
        if(verifiedPhone){
            phoneInitialLayout.setVisibility(View.GONE);
            phoneCodeLayout.setVisibility(View.GONE);
            phoneResultLayout.setVisibility(View.VISIBLE);
            phoneResultEditButton.setVisibility(View.GONE);
            phoneResultRetryButton.setVisibility(View.GONE);
        }else{
            phoneInitialLayout.setVisibility(View.VISIBLE);
            phoneCodeLayout.setVisibility(View.GONE);
            phoneResultLayout.setVisibility(View.GONE);
        }
    }

    private void updateEmailSection(Boolean verifiedEmail){
        emailAddressText.setText(OtterApplication.getMainOtterUser(this).getEmailAddress());

        // Checked in order: an email that came from Facebook with isFacebookVerified wins, then
        // the email flag. Only the unverified case wires the edit and resend buttons; in the other
        // cases they are hidden and get no listeners.
        if(OtterApplication.getMainOtterUser(this).isEmailFromFacebook() && OtterApplication.getMainOtterUser(this).isFacebookVerified()){
            emailText.setText("You email address has been verified with Facebook.");
            emailEditButton.setVisibility(View.GONE);
            emailResendButton.setVisibility(View.GONE);
        }else if(verifiedEmail){
            emailText.setText("You have successfully verified your email address.");
            emailEditButton.setVisibility(View.GONE);
            emailResendButton.setVisibility(View.GONE);
        }else{
            emailText.setText("An email has been sent to the following address.\nClick on the link in the email to verify.");

            emailEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegistrationActivity.start(RegistrationVerificationActivity.this);
                    finish();
                }
            });

            emailResendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resend goes through the main user with this activity as context, and the
                    // panel text stays unchanged.
                    OtterApplication.getMainOtterUser(RegistrationVerificationActivity.this).resendEmailVerification(RegistrationVerificationActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The up arrow simply finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }

    /**
     * Starts with no extras, since everything shown is read from the main user in onCreate.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, RegistrationVerificationActivity.class);
        from.startActivity(intent);

    }
}
