/*
 * Collects a user's registration details and sends them through the main OtterUser held by
 * OtterApplication. The details are a full name, identity number, email, phone, a five-part
 * address, a profile photo and two identity photos. onCreate binds the views and starts loading
 * the identity photos. Once camera and storage permissions are granted, it either imports details
 * from Facebook (no Parse ID yet) or copies the stored user's details; onRequestPermissionsResult
 * repeats that branch after a grant. Values live in private fields that populateFields pushes into
 * the inputs; submitRegistration reads the inputs back, validateInputs checks them, and approved
 * users are updated while others are saved and announced with a push notification. Photos come
 * back through onActivityResult: the profile photo by chooser then crop, the identity photos
 * through PhotoDialogFragment and request code 79.
 */
package sg.mimedex.otter.Registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.LogInScreenActivity;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.BitmapCallbacks;
import sg.mimedex.otter.Utilities.IdentityNumberValidator;
import sg.mimedex.otter.Utilities.PushNotifier;
import sg.mimedex.otter.Utilities.cropImageManagement;
import sg.mimedex.otter.Utilities.photoManagement;

/**
 * Implements PhotoUpdateListener so a PhotoDialogFragment shown by launchPhotoCapture can hand the
 * edited photo back through onPhotoUpdated.
 */
public class RegistrationActivity extends AppCompatActivity implements PhotoDialogFragment.PhotoUpdateListener {
    CircleImageView profileImageView;
    Button identityCardButton, facePhotoButton;
    TextView registrationReasonText;
    /**
     * The building name input has no wrapper, so it can never show a field error; the unit number
     * wrapper is only ever cleared, never set, by validateInputs.
     */
    EditText fullNameInput, nricInput, emailInput, phoneInput, houseNumberInput, streetAddressInput, buildingNameInput, unitNumberInput, postalCodeInput;
    TextInputLayout fullNameWrapper, nricWrapper, emailWrapper, phoneWrapper, houseNumberWrapper, streetAddressWrapper, unitNumberWrapper, postalCodeWrapper;

    /**
     * After launchPhotoCapture, photoDialog and photoFragment refer to the same instance;
     * photoFragment is the one read later for getPhotoPath.
     */
    DialogFragment photoDialog;
    PhotoDialogFragment photoFragment;
    /**
     * Form state kept apart from the inputs. It is filled by loadUserInfo or importFacebookInfo,
     * pushed to the inputs by populateFields, and overwritten from the inputs at the start of
     * submitRegistration.
     */
    private String fullName, nric, gender, facebookId, email, phoneNumber;
    /**
     * Boxed so that null means not known. facebookVerified stays null unless Facebook returns
     * "verified", and a null emailFromFacebook leaves the email input editable.
     */
    private Boolean facebookVerified, emailFromFacebook;
    /**
     * Five entries in this order: house number, street, building, unit, postal code.
     * populateFields needs exactly five, and validateInputs reads indices 0, 1 and 4.
     */
    private List<String> homeAddress;
    /**
     * The profile photo is scaled to 300x300 after cropping; the two identity photos are
     * recompressed with 30 after capture.
     */
    private Bitmap profilePhoto, identityCardPhoto, facePhoto;
    private ProgressBar profilePhotoSpinner;

    /**
     * Labels for the normal button states, shared by updatePhotoButtons and onActivityResult; the
     * red error labels in validateInputs are separate literals.
     */
    private String facePhotoTakenText = "ACTUAL FACE PHOTO TAKEN";
    private String takeFacePhotoText = "TAKE ACTUAL FACE PHOTO";
    private String identityCardPhotoTakenText = "IDENTITY CARD PHOTO TAKEN";
    private String takeIdentityCardPhotoText = "TAKE IDENTITY CARD PHOTO";

    /**
     * Which photo the current capture is for. launchPhotoCapture sets it, and the request 79
     * callbacks read it to pick the field to fill and the dialog to reopen.
     */
    private boolean capturingIdentityCard = false;
    /**
     * Only the most recent captured file is remembered, because each successful capture replaces
     * this reference; onStop deletes whichever one it holds.
     */
    File tempPhotoFile = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The main user is written into the outgoing bundle before the base class saves it, so
        // onRestoreInstanceState can put it back.
        outState = OtterApplication.saveMainOtterUser(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so onCreate has already run with whatever
        // getMainOtterUser returned at that point.
        OtterApplication.restoreMainOtterUser(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Display icon in the toolbar
        setSupportActionBar(toolbar);
        // Enables the up arrow; its clicks arrive in onOptionsItemSelected as android.R.id.home
        // and ask for confirmation before closing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before anything else here, because the setup methods and the status checks
        // below use the views it binds and the user check it makes.
        bindViews();
        if (isFinishing()) return;   // no main user: bindViews has closed the screen
        setupProfilePhoto();
        // Identity photos start loading here whether or not permissions are granted; only the form
        // data waits for permissions.
        setupIdentityPhotos();

        // checkPermissions returns false when it had to ask. In that case nothing is loaded now,
        // and onRequestPermissionsResult runs the same branch after the user grants both.
        if (checkPermissions()) {
            Log.d("RegistrationActivity", "Camera and Storage Permissions Granted");

            // Without a Parse ID the user has not been stored yet, so the form is filled from the
            // Facebook profile instead of the stored record.
            if (OtterApplication.getMainOtterUser(this).getOtterUserParseID() == null) {
                // Creating information from Facebook
                importFacebookInfo();
            } else {
                // Loading information from Parse server
                loadUserInfo();

                // Do not allow user to update name and identity number because already registered
                if (OtterApplication.getMainOtterUser(this).getUserRegistrationStatus().equals("C4")) {
                    // For status "C4" the name becomes read-only and the identity number and
                    // identity photo rows are hidden. getUserRegistrationStatus must be non-null
                    // here because equals is called on it.
                    fullNameInput.setEnabled(false);

                    TableRow tableRow = (TableRow) findViewById(R.id.registration_NRIC_row);
                    tableRow.setVisibility(View.GONE);

                    tableRow = (TableRow) findViewById(R.id.registration_identity_photo_row);
                    tableRow.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Delete any temporary files that were not properly removed.
        if (tempPhotoFile != null) {
            // If the immediate delete fails, deletion is requested for when the VM exits instead.
            if (!tempPhotoFile.delete()) {
                tempPhotoFile.deleteOnExit();
            }
        }
    }

    private void bindViews() {
        // Bind fields
        fullNameInput = (EditText) findViewById(R.id.registration_fullname);
        fullNameWrapper = (TextInputLayout) findViewById(R.id.registration_fullname_wrapper);
        nricInput = (EditText) findViewById(R.id.registration_NRIC);
        nricWrapper = (TextInputLayout) findViewById(R.id.registration_NRIC_wrapper);
        emailInput = (EditText) findViewById(R.id.registration_email);
        emailWrapper = (TextInputLayout) findViewById(R.id.registration_email_wrapper);
        phoneInput = (EditText) findViewById(R.id.registration_phone);
        phoneWrapper = (TextInputLayout) findViewById(R.id.registration_phone_wrapper);
        houseNumberInput = (EditText) findViewById(R.id.AddressHouseNumber);
        houseNumberWrapper = (TextInputLayout) findViewById(R.id.AddressHouseNumber_wrapper);
        streetAddressInput = (EditText) findViewById(R.id.AddressStreetAddress);
        streetAddressWrapper = (TextInputLayout) findViewById(R.id.AddressStreetAddress_wrapper);
        buildingNameInput = (EditText) findViewById(R.id.AddressBuildingName);
        unitNumberInput = (EditText) findViewById(R.id.AddressUnitNumber);
        unitNumberWrapper = (TextInputLayout) findViewById(R.id.AddressUnitNumber_wrapper);
        postalCodeInput = (EditText) findViewById(R.id.AddressPostalCode);
        postalCodeWrapper = (TextInputLayout) findViewById(R.id.AddressPostalCode_wrapper);

        // Initialize UI elements
        profilePhotoSpinner = (ProgressBar) findViewById(R.id.registration_user_imageview_spinner);
        registrationReasonText = (TextView) findViewById(R.id.registration_RSS_reason);

        // Check main user and status
        if (OtterApplication.getMainOtterUser(this) == null) {
            // finish does not stop this method, so the toast still shows and the method returns
            // normally; onCreate checks isFinishing right after to stop setup.
            finish();
            Toast.makeText(this, "Something went wrong and is not your fault.", Toast.LENGTH_SHORT).show();
        } else if (OtterApplication.getMainOtterUser(this) != null && OtterApplication.getMainOtterUser(this).getUserRegistrationStatus() != null
                && !OtterApplication.getMainOtterUser(this).getUserRegistrationStatus().equals("C1")) {
            if (OtterApplication.getMainOtterUser(this).getUserRegistrationStatus().equals("C3")) {
                registrationReasonText.setText(OtterApplication.getMainOtterUser(this).getRSSRegistrationMessage()[3] + "\n" + OtterApplication.getMainOtterUser(this).getRegistrationFeedback());
            } else if (OtterApplication.getMainOtterUser(this).getUserRegistrationStatus().equals("C2")) {
                registrationReasonText.setText(OtterApplication.getMainOtterUser(this).getRSSRegistrationMessage()[2]);
            } else {
                registrationReasonText.setVisibility(View.GONE);
            }
        } else {
            registrationReasonText.setText(OtterApplication.getMainOtterUser(this).getRSSRegistrationMessage()[0]);
        }
    }

    private void clearFieldErrors() {
        // Clears all eight wrappers and resets both photo buttons, which validateInputs may have
        // painted red with an error label on an earlier attempt.
        setFieldError(fullNameWrapper, null);
        setFieldError(nricWrapper, null);
        setFieldError(emailWrapper, null);
        setFieldError(phoneWrapper, null);
        setFieldError(houseNumberWrapper, null);
        setFieldError(streetAddressWrapper, null);
        setFieldError(unitNumberWrapper, null);
        setFieldError(postalCodeWrapper, null);
        updatePhotoButtons();
    }

    /**
     * Null or empty text clears the error and restores a 24 pixel bottom padding. Real text shows
     * the error with zero bottom padding, so the error line takes the space the padding held.
     */
    private void setFieldError(TextInputLayout field, String errorText) {
        if (errorText == null || errorText.equals("")) {
            field.setErrorEnabled(false);
            field.setPadding(field.getPaddingLeft(), field.getPaddingTop(), field.getPaddingRight(), 24);
        } else {
            field.setError(errorText);
            field.setPadding(field.getPaddingLeft(), field.getPaddingTop(), field.getPaddingRight(), 0);
        }
    }

    /**
     * Checks the private fields, not the inputs, so submitRegistration must copy the inputs first.
     * Every failing field is marked rather than stopping at the first one, and at most one dialog
     * is shown at the end.
     */
    private Boolean validateInputs() {
        AlertDialog alertDialog = null;
        Boolean valid = true;

        // Validation is skipped entirely when AppConfig reports it disabled for either the secret
        // ID or the Parse ID. No errors are cleared and no dialog is shown, so stale errors from
        // an earlier attempt stay visible.
        if (AppConfig.isFormValidationDisabled(this, OtterApplication.getMainOtterUser(this).getUserSecretParseID()) || AppConfig.isFormValidationDisabled(this, OtterApplication.getMainOtterUser(this).getOtterUserParseID())) {
            // Bypass validation
            return valid;
        }

        // Clearing first means a field fixed since the last attempt loses its old error, while a
        // field still wrong is marked again below.
        clearFieldErrors();

        // Check email address
        if (email == null || email.equals("")) {
            setFieldError(emailWrapper, "Required field");
            valid = false;
        } else if (!email.contains("@") || !email.contains(".")) {
            setFieldError(emailWrapper, "Invalid email address");
            valid = false;
        }

        // Check phone number
        if (phoneNumber == null || phoneNumber.equals("")) {
            setFieldError(phoneWrapper, "Required field");
            valid = false;
        } else if (phoneNumber.length() != 8) {
            setFieldError(phoneWrapper, "Invalid mobile phone number");
            valid = false;
        } else if (!(phoneNumber.startsWith("8") || phoneNumber.startsWith("9"))) {
            setFieldError(phoneWrapper, "Invalid mobile phone number");
            valid = false;
        }

        // Check registered address
        if (homeAddress.get(0) == null || homeAddress.get(0).equals("")) {
            setFieldError(houseNumberWrapper, "Required field");
            valid = false;
        }
        if (homeAddress.get(1) == null || homeAddress.get(1).equals("")) {
            setFieldError(streetAddressWrapper, "Required field");
            valid = false;
        }
        if (homeAddress.get(4) == null || homeAddress.get(4).equals("")) {
            setFieldError(postalCodeWrapper, "Required field");
            valid = false;
        } else if (homeAddress.get(4).length() != 6) {
            setFieldError(postalCodeWrapper, "Invalid postal code");
            valid = false;
        }

        // Check profile picture
        if (profilePhoto == null) {
            // A missing profile photo gets its own dialog, which is shown instead of the general
            // problem dialog at the end.
            valid = false;
            alertDialog = new AlertDialog.Builder(this).setTitle("Missing Profile Photo")
                    .setMessage("Please provide a Profile Photo that includes your face.")
                    .setCancelable(false)
                    .setPositiveButton("OKAY", null)
                    .create();
        }

        // Approved users only update contact, address and photo, so the name, identity number and
        // both identity photos are checked only for users who are not approved.
        if (!OtterApplication.getMainOtterUser(this).isUserApproved()) {
            // New user or registration failed

            // Check full name
            if (fullName == null || fullName.equals("")) {
                setFieldError(fullNameWrapper, "Required field");
                valid = false;
            } else if (!(fullName.length() > 3)) {
                setFieldError(fullNameWrapper, "Full name required");
                valid = false;
            }

            // Check identity number
            if (nric == null || nric.equals("")) {
                setFieldError(nricWrapper, "Required field");
                valid = false;
            } else if (!IdentityNumberValidator.isValidNric(nric)) {
                setFieldError(nricWrapper, "Invalid identity number");
                valid = false;
            }

            // Verify photo has face in different orientation
            if (identityCardPhoto == null) {
                // Missing identity card photo
                identityCardButton.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                // The red label stays until clearFieldErrors calls updatePhotoButtons on the next
                // attempt, or until a new photo is captured.
                identityCardButton.setText("MISSING IDENTITY CARD PHOTO");
                valid = false;
            } else if (!photoManagement.hasFaceInAnyRotation(this, identityCardPhoto)) {
                // Missing face in identity card photo
                identityCardButton.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                identityCardButton.setText("IDENTITY CARD PHOTO: INVALID PHOTO");
                valid = false;
            }

            if (facePhoto == null) {
                // Missing actual face photo
                facePhotoButton.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                facePhotoButton.setText("MISSING ACTUAL FACE PHOTO");
                valid = false;
            } else if (!photoManagement.hasFaceInAnyRotation(this, facePhoto)) {
                // Missing face in actual face photo
                facePhotoButton.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                facePhotoButton.setText("ACTUAL FACE PHOTO: INVALID PHOTO");
                valid = false;
            }
        }

        // The profile photo dialog takes precedence, and the general dialog appears only when that
        // one was not created and something failed.
        if (alertDialog != null) {
            alertDialog.show();
        } else if (!valid) {
            alertDialog = new AlertDialog.Builder(this).setTitle("Problem with Registration")
                    .setMessage("There are fields that may be filled incorrectly. To ensure swift approval by the Kestrel Team, fill in your particulars accurately.")
                    .setCancelable(false)
                    .setPositiveButton("OKAY", null)
                    .create();
            alertDialog.show();
        }

        return valid;
    }

    /**
     * Copies the typed values into the private fields, validates them, then takes one of three
     * save paths. Approved users are updated; new users accept the terms first; other users are
     * saved directly.
     */
    private void submitRegistration() {
        // Update local user information to account for what the user has typed in
        fullName = fullNameInput.getText().toString();
        // Uppercased before validation and saving, so both see the same canonical identity number.
        nric = nricInput.getText().toString().toUpperCase();
        email = emailInput.getText().toString();
        phoneNumber = phoneInput.getText().toString();
        // A new list is built on every submit; its order must match the indices that
        // validateInputs and populateFields use.
        homeAddress = new ArrayList<>();
        homeAddress.add(houseNumberInput.getText().toString());
        homeAddress.add(streetAddressInput.getText().toString());
        homeAddress.add(buildingNameInput.getText().toString());
        homeAddress.add(unitNumberInput.getText().toString());
        homeAddress.add(postalCodeInput.getText().toString());

        // Verify that all fields are filled
        if (!validateInputs()) {
            // The errors and any dialog are already on screen, so nothing is saved and the form
            // stays open.
            return;
        }

        // Update information for existing user
        if (OtterApplication.getMainOtterUser(this).isUserApproved()) {
            // Only email, phone, address and profile photo are sent; name, identity number and
            // identity photos are left unchanged for approved users.
            OtterApplication.getMainOtterUser(this).updateUserInfoToParse(email, phoneNumber, homeAddress, profilePhoto, this, new OtterUser.onSaveComplete() {
                @Override
                public void onSaveUserInfoComplete() {
                    // After saving, a user whose contact is not verified goes to the verification
                    // screen; otherwise a success toast is shown. Both paths close this screen.
                    if (!OtterApplication.getMainOtterUser(RegistrationActivity.this).isUserContactVerified()) {
                        RegistrationVerificationActivity.launch(RegistrationActivity.this);
                        finish();
                    } else {
                        Toast.makeText(RegistrationActivity.this, "User information updated successfully.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void somethingWentWrong() {
                }
            });
        } else {
            // Get Terms of Service Agreement for new users
            if (OtterApplication.getMainOtterUser(this).isUserNew()) {
                // New users must press AGREE before anything is saved; DISAGREE only closes the
                // dialog and leaves the form as it is.
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("Kestrel Terms of Service")
                        .setMessage(Html.fromHtml("<p>By registering an account, I agree to the Kestrel <a href=\"http://kestrel.example/downloads/TOS.pdf\">Terms of Service</a> and <a href=\"http://kestrel.example/downloads/PP.pdf\">Privacy Policy</a>.</p>"))
                        .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends every field, including the Facebook values, which stay
                                // null when the form was loaded from the stored user rather than
                                // imported.
                                OtterApplication.getMainOtterUser(RegistrationActivity.this).saveUserInfoToParse(fullName, nric, facebookId, facebookVerified, gender, email, emailFromFacebook, phoneNumber, homeAddress, profilePhoto, identityCardPhoto, facePhoto, RegistrationActivity.this, new OtterUser.onSaveComplete() {
                                    @Override
                                    public void onSaveUserInfoComplete() {
                                        // After the save, a "PC_REGISTER" push is sent with the
                                        // secret ID and full name. Success and failure of the push
                                        // lead to the same navigation, so a failed notification
                                        // never holds the user on this screen.
                                        new PushNotifier().sendNotifyOtterRequest(RegistrationActivity.this, "PC_REGISTER", OtterApplication.getMainOtterUser(RegistrationActivity.this).getUserSecretParseID(), OtterApplication.getMainOtterUser(RegistrationActivity.this).getUserFullName(), new PushNotifier.PushCallback() {
                                            @Override
                                            public void onNotificationSent() {
                                                // Show verification intent
                                                if (!OtterApplication.getMainOtterUser(RegistrationActivity.this).isUserContactVerified()) {
                                                    RegistrationVerificationActivity.launch(RegistrationActivity.this);
                                                    finish();
                                                } else {
                                                    Toast.makeText(RegistrationActivity.this, "User information updated successfully.", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void somethingWentWrong() {
                                                if (!OtterApplication.getMainOtterUser(RegistrationActivity.this).isUserContactVerified()) {
                                                    RegistrationVerificationActivity.launch(RegistrationActivity.this);
                                                    finish();
                                                } else {
                                                    Toast.makeText(RegistrationActivity.this, "User information updated successfully.", Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void somethingWentWrong() {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("DISAGREE", null)
                        .show();

                // Make the Terms and Privacy links clickable.
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                // Builder.show returns a dialog that is already displayed, so its message view
                // exists; without this movement method the links in the HTML would not respond to
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Saves information for existing old users
                OtterApplication.getMainOtterUser(this).saveUserInfoToParse(fullName, nric, facebookId, facebookVerified, gender, email, emailFromFacebook, phoneNumber, homeAddress, profilePhoto, identityCardPhoto, facePhoto, this, new OtterUser.onSaveComplete() {
                    @Override
                    public void onSaveUserInfoComplete() {
                        new PushNotifier().sendNotifyOtterRequest(RegistrationActivity.this, "PC_REGISTER", OtterApplication.getMainOtterUser(RegistrationActivity.this).getUserSecretParseID(), OtterApplication.getMainOtterUser(RegistrationActivity.this).getUserFullName(), new PushNotifier.PushCallback() {
                            @Override
                            public void onNotificationSent() {
                                // Show verification intent
                                if (!OtterApplication.getMainOtterUser(RegistrationActivity.this).isUserContactVerified()) {
                                    RegistrationVerificationActivity.launch(RegistrationActivity.this);
                                    finish();
                                } else {
                                    Toast.makeText(RegistrationActivity.this, "User information updated successfully.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                            @Override
                            public void somethingWentWrong() {
                                if (!OtterApplication.getMainOtterUser(RegistrationActivity.this).isUserContactVerified()) {
                                    RegistrationVerificationActivity.launch(RegistrationActivity.this);
                                    finish();
                                } else {
                                    Toast.makeText(RegistrationActivity.this, "User information updated successfully.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void somethingWentWrong() {

                    }
                });
            }
        }
    }

    /**
     * Only non-null values overwrite the inputs, so missing data never blanks a field. The reset
     * menu item calls this too; after a failed submit the private fields hold what was typed then,
     * so reset restores that entry.
     */
    private void populateFields() {
        if (fullName != null) {
            fullNameInput.setText(fullName);
        }
        if (nric != null) {
            nricInput.setText(nric);
        }
        if (email != null) {
            emailInput.setText(email);
        }
        // The email input is locked only when Facebook supplied the address; when the source is
        // unknown or not Facebook it stays editable.
        if (emailFromFacebook == null) {
            emailInput.setEnabled(true);
        } else {
            emailInput.setEnabled(!emailFromFacebook);
        }
        if (phoneNumber != null) {
            phoneInput.setText(phoneNumber);
        }

        // The address is skipped unless it has exactly five parts; for example a stored list of
        // four leaves all five inputs unchanged.
        if (homeAddress != null && homeAddress.size() == 5) {
            houseNumberInput.setText(homeAddress.get(0));
            streetAddressInput.setText(homeAddress.get(1));
            buildingNameInput.setText(homeAddress.get(2));
            unitNumberInput.setText(homeAddress.get(3));
            postalCodeInput.setText(homeAddress.get(4));
        }

        // The image is only set when a photo exists, so a reset never clears a chosen profile
        // image.
        if (profilePhoto != null) {
            profileImageView.setImageBitmap(profilePhoto);
        }
    }

    /**
     * Fills the private fields from the stored user, then waits for the profile photo before
     * calling populateFields; the inputs stay empty until that callback arrives.
     */
    private void loadUserInfo() {
        // Copy the stored user information into the form
        fullName = OtterApplication.getMainOtterUser(this).getUserFullName();

        // A missing stored identity number leaves nric as it was rather than setting it to null.
        if (OtterApplication.getMainOtterUser(this).getNRIC() != null) {
            // Only load identity card if it exists
            nric = OtterApplication.getMainOtterUser(this).getNRIC();
        }

        emailFromFacebook = OtterApplication.getMainOtterUser(this).isEmailFromFacebook();
        email = OtterApplication.getMainOtterUser(this).getEmailAddress();
        phoneNumber = OtterApplication.getMainOtterUser(this).getPhoneNumber();
        homeAddress = OtterApplication.getMainOtterUser(this).getHomeAddress();

        // Get profile photo
        OtterApplication.getMainOtterUser(this).getProfilePhotoBitmap(this, false, profilePhotoSpinner, null, new OtterUser.OnProfilePhotoLoadedFromParse() {
            @Override
            public void onProfilePhotoLoadedFromParse(Bitmap profilePhoto) {
                // A null photo keeps whatever profile photo is already held, but the form is
                // filled either way.
                if (profilePhoto != null) {
                    RegistrationActivity.this.profilePhoto = profilePhoto;
                }
                populateFields();
            }

            @Override
            public void somethingWentWrong() {
                // Failing to load the profile photo closes the whole screen.
                finish();
            }
        });
    }

    /**
     * Shows a progress dialog, then asks the Facebook Graph API for the current user with the
     * current access token. The callback fills the private fields and loads the profile picture
     * before populating the form.
     */
    private void importFacebookInfo() {
        final Dialog progress = ProgressDialog.show(this, "", "Importing your information from Facebook...", true);

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (response.getError() != null) {
                    // A recoverable login error means the session is no longer valid, so the user
                    // is told and logged out.
                    if (response.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                        Toast.makeText(getApplicationContext(),
                                "The facebook session was invalidated." + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                        LogInScreenActivity.logOut(RegistrationActivity.this);
                    } else if (response.getError().getCategory() == FacebookRequestError.Category.TRANSIENT) {
                        AlertDialog dialog = new AlertDialog.Builder(RegistrationActivity.this)
                                .setTitle("Failed To Get Facebook Information")
                                .setMessage("Something went wrong when accessing your information from Facebook. \n"
                                        + response.getError().getErrorMessage())
                                .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        importFacebookInfo();
                                    }
                                })
                                .setNegativeButton("CANCEL", null)
                                .create();
                        dialog.show();
                    } else {
                        // For any other error the user only sees a toast, and the form stays
                        // unfilled.
                        Toast.makeText(RegistrationActivity.this, "Failed to get information from Facebook: " + response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Name and ID are read with getString, which throws JSONException when a
                        // key is missing; the catch below then shows a toast and the picture is
                        // never loaded.
                        fullName = me.getString("name");
                        facebookId = me.getString("id");
                        if (me.has("verified")) {
                            facebookVerified = me.getBoolean("verified");
                        }
                        // Recording where the email came from lets populateFields lock the input
                        // only for a Facebook address.
                        if (me.has("email")) {
                            email = me.getString("email");
                            emailFromFacebook = true;
                        } else {
                            emailFromFacebook = false;
                        }
                        if (me.has("gender")) {
                            gender = me.getString("gender");
                        }

                        ImageLoader imageLoader = ImageLoader.getInstance();
                        // The public profile picture of size "large" is loaded for the Facebook
                        // ID. Every outcome calls populateFields, so the imported text appears
                        // only once the picture attempt ends.
                        imageLoader.loadImage("https://graph.facebook.com/" + facebookId + "/picture?type=large", new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                profilePhotoSpinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                populateFields();
                                profilePhotoSpinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                profilePhoto = loadedImage;
                                populateFields();
                                profilePhotoSpinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                populateFields();
                                profilePhotoSpinner.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(RegistrationActivity.this, "Failed to get information from Facebook.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismissed on every path, before the picture finishes; the profile spinner shows
                // the picture load from then on.
                progress.dismiss();
            }
        });

        request.executeAsync();
    }

    /**
     * A tap opens the image chooser. Its result comes back to onActivityResult under
     * photoManagement's capture request code, goes to a square crop, and the cropped image becomes
     * the profile photo.
     */
    private void setupProfilePhoto() {
        // Launch intent and show photo chooser
        profileImageView = (CircleImageView) findViewById(R.id.registration_user_imageview);
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoManagement.startImageChooser(RegistrationActivity.this, RegistrationActivity.this, "Select your profile photo.");
            }
        });
    }

    /**
     * Records which photo is being taken, then shows a new PhotoDialogFragment seeded with the
     * current bitmap for that photo. Only the face photo dialog receives isMale(); the identity
     * card dialog gets null.
     */
    private void launchPhotoCapture(Boolean identityCard) {
        capturingIdentityCard = identityCard;

        if (identityCard) {
            photoFragment = PhotoDialogFragment.newInstance(identityCardPhoto, true, null);
        } else {
            photoFragment = PhotoDialogFragment.newInstance(facePhoto, false, OtterApplication.getMainOtterUser(this).isMale());
        }
        photoDialog = photoFragment;
        photoDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void setupIdentityPhotos() {
        // Gives photoFragment a value before any capture, so the field is not null before
        // launchPhotoCapture first replaces it.
        photoFragment = new PhotoDialogFragment();

        identityCardButton = (Button) findViewById(R.id.registration_nric_button);
        facePhotoButton = (Button) findViewById(R.id.registration_facial_button);

        // Disable buttons until photos are downloaded.
        identityCardButton.setEnabled(false);
        // Both buttons stay disabled and grey until the stored photos load, so a capture cannot
        // start while a download is in progress.
        identityCardButton.setBackgroundColor(getResources().getColor(R.color.otter_grey_6));
        identityCardButton.setText("LOADING IDENTITY CARD PHOTO...");

        facePhotoButton.setEnabled(false);
        facePhotoButton.setBackgroundColor(getResources().getColor(R.color.otter_grey_6));
        facePhotoButton.setText("LOADING ACTUAL FACE PHOTO...");

        // Load the photos in
        OtterApplication.getMainOtterUser(this).getIdentityPhotoBitmap(this, RegistrationActivity.class, null, new OtterUser.OnIdentityPhotoLoadedFromParse() {
            @Override
            public void onIdentityPhotoLoadedFromParse(Bitmap identityCardPhoto, Bitmap facePhoto) {
                // Either bitmap may be null; updatePhotoButtons then shows the green "take" label
                // for each missing one.
                RegistrationActivity.this.identityCardPhoto = identityCardPhoto;
                RegistrationActivity.this.facePhoto = facePhoto;
                updatePhotoButtons();

                identityCardButton.setEnabled(true);
                facePhotoButton.setEnabled(true);
            }

            @Override
            public void somethingWentWrong() {
                // Let the user take the photos again
                onIdentityPhotoLoadedFromParse(null, null);
                Toast.makeText(RegistrationActivity.this, "Failed to retrieve identification photo.", Toast.LENGTH_SHORT).show();
            }
        });

        // Set a listener on the button
        identityCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a camera is available, launch the photo page
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Toast.makeText(RegistrationActivity.this, "Camera not available on this device.", Toast.LENGTH_SHORT).show();
                } else {
                    launchPhotoCapture(true);
                }
            }
        });

        facePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a camera is available, launch the photo page
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Toast.makeText(RegistrationActivity.this, "Camera not available on this device.", Toast.LENGTH_SHORT).show();
                } else {
                    launchPhotoCapture(false);
                }
            }
        });
    }

    /**
     * Sets each button from whether its photo is present: grey with the "taken" label, or green
     * with the "take" label. This also replaces any red error state set by validateInputs.
     */
    private void updatePhotoButtons() {
        // Buttons are green while their photo is still missing.
        if (identityCardPhoto != null) {
            identityCardButton.setBackgroundResource(R.drawable.ripple_grey_6);
            identityCardButton.setText(identityCardPhotoTakenText);
        } else {
            identityCardButton.setBackgroundResource(R.drawable.ripple_green);
            identityCardButton.setText(takeIdentityCardPhotoText);
        }

        if (facePhoto != null) {
            facePhotoButton.setBackgroundResource(R.drawable.ripple_grey_6);
            facePhotoButton.setText(facePhotoTakenText);
        } else {
            facePhotoButton.setBackgroundResource(R.drawable.ripple_green);
            facePhotoButton.setText(takeFacePhotoText);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for all three request codes, so a cancelled
        // capture does not reopen the photo dialog.
        if (resultCode != RESULT_OK) return;

        // Request code 79 handles an identity photo: the file at the fragment's photo path is
        // decoded with ImageLoader, and the field named by capturingIdentityCard receives it.
        if (requestCode == 79) {
            final ImageLoader imageLoader = ImageLoader.getInstance();

            // The dialog is shown at once; the show call in onLoadingStarted acts on the same
            // dialog.
            final Dialog progress = ProgressDialog.show(this, "", "Processing Your Photo...", true);

            imageLoader.loadImage(photoFragment.getPhotoPath(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progress.show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    progress.dismiss();
                    // A failed load reopens the dialog for the same photo. The cause is then
                    // rethrown and caught so its message can be printed and shown.
                    launchPhotoCapture(capturingIdentityCard);

                    try {
                        throw failReason.getCause();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        Toast.makeText(RegistrationActivity.this, "Failed to retrieve identification photo: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        Log.d("Registration", "Dimensions height:" + bitmap.getHeight() + " width: " + bitmap.getWidth());

                        // Keeps the selected image and marks its button as done
                        if (capturingIdentityCard) {
                            // The decoded bitmap is recompressed with 30 before being kept, and
                            // only the matching button is marked as taken.
                            identityCardPhoto = photoManagement.recompressBitmap(bitmap, 30);
                            identityCardButton.setBackgroundResource(R.drawable.ripple_grey_6);
                            identityCardButton.setText(identityCardPhotoTakenText);
                        } else {
                            facePhoto = photoManagement.recompressBitmap(bitmap, 30);
                            facePhotoButton.setBackgroundResource(R.drawable.ripple_grey_6);
                            facePhotoButton.setText(facePhotoTakenText);
                        }

                        // Drop the image uri from the loader's two caches
                        MemoryCacheUtils.removeFromCache(imageUri, imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(imageUri, imageLoader.getDiskCache());

                        // Remember the photo file so that onStop deletes it
                        tempPhotoFile = new File(Uri.parse(imageUri).getPath());
                    } else
                        Toast.makeText(RegistrationActivity.this, "Identification photo did not save successfully. Please try again.", Toast.LENGTH_SHORT).show();

                    progress.dismiss();
                    // The dialog is reopened for the same photo on both the success and the
                    // null-bitmap paths.
                    launchPhotoCapture(capturingIdentityCard);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progress.dismiss();
                    launchPhotoCapture(capturingIdentityCard);
                    Toast.makeText(RegistrationActivity.this, "Photo taking was cancelled.", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (requestCode == photoManagement.getCaptureRequestCode()) {
            Uri inputUri = photoManagement.getImageResult(data);

            // The chosen image goes to the cropper with a 1:1 aspect ratio; its result returns
            // under cropImageManagement's request code.
            cropImageManagement.startWithUri(this, inputUri, 1, 1);
        } else if (requestCode == cropImageManagement.getRequestCode()) {
            try {
                cropImageManagement.loadCroppedImage(data, this, new BitmapCallbacks.CropCallback() {
                    @Override
                    public void onBitmapReady(Bitmap croppedBitmap) {
                        // The cropped image is scaled to 300x300 before it is shown and kept for
                        // submission.
                        profilePhoto = photoManagement.scaleBitmap(croppedBitmap, 300, 300);
                        profileImageView.setImageBitmap(profilePhoto);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(RegistrationActivity.this, "Failed to retrieve profile photo.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Failed to retrieve profile photo: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects whichever of CAMERA and WRITE_EXTERNAL_STORAGE is missing and requests them under
     * code 255, returning false. It returns true only when both are already granted; for example,
     * with camera granted and storage not, only storage is requested and false is returned.
     */
    private boolean checkPermissions() {
        boolean grantedPermission = false;
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionFiles = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (permissionFiles != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded
                            .toArray(new String[listPermissionsNeeded.size()]),
                    255);
        } else {
            grantedPermission = true;
        }
        return grantedPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("RegistrationActivity", "Permission callback called-------");
        switch (requestCode) {
            case 255: {
                // Both permissions start as granted so that one left out of the request, because
                // it was already granted, still counts; the actual results then overwrite the
                // entries.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as happens when the request is interrupted, leaves the
                // screen unchanged and shows nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("RegistrationActivity", "Camera and Photos Permissions Granted");

                        // The same loading branch as in onCreate, run here because onCreate
                        // skipped it while permissions were missing.
                        if (OtterApplication.getMainOtterUser(this).getOtterUserParseID() == null) {
                            // Creating information from Facebook
                            importFacebookInfo();
                        } else {
                            // Loading information from Parse server
                            loadUserInfo();

                            // Do not allow user to update name and identity number because already registered
                            if (OtterApplication.getMainOtterUser(this).getUserRegistrationStatus().equals("C4")) {
                                fullNameInput.setEnabled(false);

                                TableRow tableRow = (TableRow) findViewById(R.id.registration_NRIC_row);
                                tableRow.setVisibility(View.GONE);

                                tableRow = (TableRow) findViewById(R.id.registration_identity_photo_row);
                                tableRow.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Log.d("RegistrationActivity", "Some permissions are not granted ask again ");
                        // Permission denied without "never ask again": explain the usage and ask again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // OK asks again through checkPermissions, which leads back to this
                            // callback; Cancel closes the screen.
                            showPermissionDialog("Access to camera and photos are required for user registration.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                    }
                                }
                            });
                        }
                        // Permission denied with "never ask again" checked
                        else {
                            // When the system will no longer ask, the user only sees this toast
                            // and the form is left unloaded.
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * One listener serves both buttons; it tells them apart by the which argument, BUTTON_POSITIVE
     * or BUTTON_NEGATIVE.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // The base back handling is not called, so the screen closes only when YES is pressed.
        new AlertDialog.Builder(this)
                .setTitle("Exit without Saving")
                .setMessage("Are you sure you want to discard your entry?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("NO", null)
                .create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit validates and saves; reset runs populateFields with the current private fields;
        // home asks for confirmation before closing.
        if (item.getItemId() == R.id.registration_submit) {
            submitRegistration();
        } else if (item.getItemId() == R.id.registration_reset) {
            populateFields();
        } else if (item.getItemId() == android.R.id.home) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Exit without Saving")
                    .setMessage("Are you sure you want to discard your entry? Any information entered will not be saved.")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("NO", null)
                    .create();
            alertDialog.show();
        }

        // Every item, including the handled ones, is also passed to the base class, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts this screen from any context with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPhotoUpdated(Bitmap photo, final Boolean identityCard) {
        if (photo != null) {
            if (identityCard) {
                identityCardPhoto = photo;
            } else {
                facePhoto = photo;
            }
        }
    }
}
