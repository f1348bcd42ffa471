/*
 * Models one app user as stored on Parse: a private account (a ParseUser) and a public profile
 * object of class otterUser that points back to it. A user is built either from the logged-in
 * account, the main user, or from another user's public profile. It is then filled by asynchronous
 * fetches and cached in memory, in Reservoir and, for the main user, in shared preferences. Load
 * methods copy Parse data into plain fields and report through the callback interfaces at the end.
 * Save methods write changes to the account and profile and then re-read them. Parse objects are
 * held transiently and rebuilt from their stored ids after parcelling or caching.
 */
package sg.mimedex.otter.ClassDefinition;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.anupcowkur.reservoir.Reservoir;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import bolts.Continuation;
import bolts.Task;

import org.joda.time.DateTime;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Registration.RegistrationActivity;
import sg.mimedex.otter.Registration.RegistrationVerificationActivity;
import sg.mimedex.otter.Utilities.OtterException;
import sg.mimedex.otter.Utilities.photoManagement;

public class OtterUser implements Parcelable {
    // Public profile (readable by everyone)
    private static final String OTTER_USER_CLASS = "otterUser";
    /**
     * Key on the public profile that points to the owning account; profile queries include it so
     * the account's phone number arrives with the profile.
     */
    private static final String USER_SECRET = "userSecret";
    private static final String FULL_NAME = "fullName";
    private static final String PROFILE_PHOTO = "profilePhoto";
    /**
     * Ratings are stored as a running sum plus a count, and readOtterUser divides one by the other
     * to get the average.
     */
    private static final String RATING_SUM = "ratingSum";
    private static final String RATING_COUNT = "ratingCount";
    // Account (ParseUser) of the user
    private static final String OTTER_USER = "otterUser";
    private static final String NRIC = "nric";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String FACEBOOK_VERIFIED = "facebookVerified";
    private static final String GENDER = "gender";
    private static final String EMAIL_FROM_FACEBOOK = "emailFromFacebook";
    private static final String EMAIL_VERIFIED = "emailVerified";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PHONE_VERIFIED = "phoneNumberVerified";
    private static final String PHONE_VERIFICATION_ID = "phoneVerificationID";
    private static final String HOME_ADDRESS = "homeAddress";
    private static final String IDENTITY_CARD_PHOTO = "identityCardPhoto";
    private static final String FACE_PHOTO = "facePhoto";
    /**
     * Holds one of the codes in RSSList; readUserSecret falls back to the first code when the
     * account has no value.
     */
    private static final String REGISTRATION_STATUS = "registrationStatus";
    private static final String REGISTRATION_FEEDBACK = "registrationFeedback";
    private static final String USER_BANNED = "userBanned";
    /**
     * The id of the last announcement the user has read, written by updateAnnouncementRead.
     */
    private static final String ANNOUNCEMENT_READ = "announcementRead";
    // Records that belong to a user
    private static final String BIKE_CLASS = "otterBicycle";
    /**
     * Bicycles point at the owner's public profile, while payout records point at the private
     * account through PAYOUT_OWNER.
     */
    private static final String BIKE_OWNER = "bikeOwner";
    private static final String PAYOUT_CLASS = "otterPayout";
    private static final String PAYOUT_OWNER = "ownerOfAccount";

    // Parse objects are not stored by Gson/Reservoir or parcelled; they are rebuilt from their ids
    private transient ParseObject otterUserParse;
    /**
     * The id of the public profile. It is null for a main user whose account has no profile
     * pointer yet, which is what isUserNew tests.
     */
    private String otterUserParseID;
    private transient ParseUser userSecretParse;
    /**
     * The account id; it is also the cache key for the main user, as chosen in updateCache.
     */
    private String userSecretParseID;
    // True for the main user, who is built from the logged in ParseUser and cached under its id
    private boolean builtFromUserSecret = false;

    private String userFullName;
    private String profilePhotoURL;
    /**
     * Set from the stored sum and count by readOtterUser, and recomputed from fetched reviews by
     * getRenterReviewListForThisUser; 0 when there is nothing to average.
     */
    private float averageRating = 0;

    private String nric;
    private String facebookId;
    private boolean facebookVerified = false;
    private String gender;
    private String emailAddress;
    private boolean emailFromFacebook = false;
    private boolean emailVerified = false;
    private String phoneNumber;
    private boolean phoneNumberVerified = false;
    /**
     * The address lines as stored on the account; the list is parcelled with writeStringList.
     */
    private List<String> homeAddress;
    private String identityCardPhotoURL;
    private String facePhotoURL;
    private String registrationFeedback;
    private boolean userBanned = false;
    private int announcementRead = 0;
    /**
     * Both totals stay null until getPayoutRecordListFromParse has run; they are boxed so the
     * unset state survives parcelling.
     */
    private Double accountBalance;
    private Double totalIncome;

    /**
     * Reused on later calls unless a reload is forced. Only reviews with text are kept here; the
     * others are counted in noReviewContentCount.
     */
    private transient List<OtterReview> renterReviewList = new ArrayList<OtterReview>();
    private transient int noReviewContentCount = 0;

    /**
     * The first code, used until an account is read; readUserSecret restores it whenever the
     * account has no status.
     */
    private String userRegistrationStatus = "C1";
    /**
     * Registration status codes. The three message arrays below are indexed in the same order, so
     * a status's position here picks its title and messages; for example, "C3" at index 2 gives
     * "REGISTRATION PENDING APPROVAL".
     */
    private static final String[] RSSList = {
            "C1",
            "C2",
            "C3",
            "C4"
    };
    private static final String[] RSSMainActivityTitle = {
            "COMPLETE YOUR REGISTRATION",
            "VERIFY YOUR DETAILS",
            "REGISTRATION PENDING APPROVAL",
            "REGISTRATION UNSUCCESSFUL"
    };
    private static final String[] RSSMainActivityMessage = {
            "Register your account to rent or list bicycles. Tap to register.",
            "Verify your phone number and email address so that the Otter Team can approve your registration. Tap to verify.",
            "The Otter Team is reviewing your registration.",
            "Your registration was unsuccessful. Tap to see the reasons and resubmit."
    };
    private static final String[] RSSRegistrationMessage = {
            "Fill in your details below. You can rent or list bicycles once your registration is approved by the Otter Team.",
            "Verify your phone number and email address before the Otter Team can approve your registration.",
            "Your registration is awaiting approval by the Otter Team.",
            "Your registration was unsuccessful due to the following reasons. Please resubmit with the necessary amendments."
    };

    //Main user: loads the logged in ParseUser and its public profile
    public OtterUser(Context context, String progressMessage, final OnUserSecretLoadedCallback callback) {
        // Requires a logged-in ParseUser, because its id is read at once, before the asynchronous
        // fetch of the account and then of the profile.
        this.userSecretParse = ParseUser.getCurrentUser();
        this.userSecretParseID = userSecretParse.getObjectId();
        this.builtFromUserSecret = true;
        // Adapts the load callback to the narrower OnUserSecretLoadedCallback, dropping the ids it
        // receives.
        loadUserSecretFromParse(context, progressMessage, new OnLoadedFromParseCallback() {
            @Override
            public void onOtterUserLoadedFromParse(String otterUserParseID, String userSecretParseID) {
                callback.onUserSecretLoadedFromParse();
            }

            @Override
            public void somethingWentWrong() {
                callback.somethingWentWrong();
            }
        });
    }

    //Takes either the ParseUser of the main user or the public otterUser object of any user
    public static OtterUser constructOtterUser(ParseObject userObject, Boolean createNew) {
        OtterUser otterUser;
        // With createNew set, both caches are skipped. Otherwise the memory cache and then the
        // Reservoir disk cache are tried by object id, and a new user is built only when both miss
        // or reading the disk cache throws.
        if (createNew) {
            otterUser = new OtterUser(userObject);
        } else {
            // The key is the id of the object passed in. This matches updateCache, which stores a
            // main user under the account id and any other user under the profile id.
            otterUser = OtterApplication.getUserCache().get(userObject.getObjectId());
            if (otterUser == null) {
                try {
                    if (Reservoir.contains("OTTER_USER_" + userObject.getObjectId())) {
                        // A user read back from Reservoir has no Parse objects, since those fields
                        // are transient; the getters rebuild them from the stored ids.
                        otterUser = Reservoir.get("OTTER_USER_" + userObject.getObjectId(), OtterUser.class);
                    } else {
                        otterUser = new OtterUser(userObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    otterUser = new OtterUser(userObject);
                }
            }
        }
        return otterUser;
    }

    private OtterUser(ParseObject userObject) {
        // A ParseUser is taken as the main user. Its fields are copied at once only when the
        // account is already fetched, because an unfetched object has no data to read.
        if (userObject instanceof ParseUser) {
            this.userSecretParse = (ParseUser) userObject;
            this.userSecretParseID = userObject.getObjectId();
            this.builtFromUserSecret = true;
            if (userObject.isDataAvailable()) {
                readUserSecret(userSecretParse);
            }
        } else {
            // Any other object is treated as a public profile; its fields stay empty until
            // loadOtterUserFromParse reads it.
            this.otterUserParse = userObject;
            this.otterUserParseID = userObject.getObjectId();
        }
    }

    ////////////////////
    // LOAD METHODS   //
    ////////////////////
    private void readUserSecret(ParseUser user) {
        // Copies the account's fields into this user. From the public profile it takes only the
        // pointer, so the name, photo and rating need readOtterUser.
        userSecretParseID = user.getObjectId();
        otterUserParse = user.getParseObject(OTTER_USER);
        // An account with no profile pointer has never registered, which leaves otterUserParseID
        // null and isUserNew true.
        otterUserParseID = otterUserParse == null ? null : otterUserParse.getObjectId();
        nric = user.getString(NRIC);
        facebookId = user.getString(FACEBOOK_ID);
        // Parse returns false and 0 for missing keys, so unset flags read as not verified and the
        // announcement id reads as 0.
        facebookVerified = user.getBoolean(FACEBOOK_VERIFIED);
        gender = user.getString(GENDER);
        emailAddress = user.getEmail();
        emailFromFacebook = user.getBoolean(EMAIL_FROM_FACEBOOK);
        emailVerified = user.getBoolean(EMAIL_VERIFIED);
        phoneNumber = user.getString(PHONE_NUMBER);
        phoneNumberVerified = user.getBoolean(PHONE_VERIFIED);
        homeAddress = user.getList(HOME_ADDRESS);
        // Only the file URLs are kept; the photos themselves are downloaded on demand by
        // getIdentityPhotoBitmap.
        identityCardPhotoURL = user.getParseFile(IDENTITY_CARD_PHOTO) == null ? null : user.getParseFile(IDENTITY_CARD_PHOTO).getUrl();
        facePhotoURL = user.getParseFile(FACE_PHOTO) == null ? null : user.getParseFile(FACE_PHOTO).getUrl();
        userRegistrationStatus = user.getString(REGISTRATION_STATUS);
        if (userRegistrationStatus == null) {
            userRegistrationStatus = RSSList[0];
        }
        registrationFeedback = user.getString(REGISTRATION_FEEDBACK);
        userBanned = user.getBoolean(USER_BANNED);
        announcementRead = user.getInt(ANNOUNCEMENT_READ);
    }

    private void readOtterUser(ParseObject object) {
        otterUserParse = object;
        otterUserParseID = object.getObjectId();
        userFullName = object.getString(FULL_NAME);
        ParseFile profilePhoto = object.getParseFile(PROFILE_PHOTO);
        profilePhotoURL = profilePhoto == null ? null : profilePhoto.getUrl();
        // The average is taken only when a sum exists and the count is positive, which avoids
        // dividing by zero; for example, a sum of 18 over a count of 4 gives 4.5.
        if (object.get(RATING_SUM) != null && object.getDouble(RATING_COUNT) > 0) {
            averageRating = (float) (object.getDouble(RATING_SUM) / object.getDouble(RATING_COUNT));
        } else {
            averageRating = 0;
        }
        //The main user keeps the logged in ParseUser; other users only show their phone to the other party
        ParseUser secret = object.getParseUser(USER_SECRET);
        if (!builtFromUserSecret && secret != null) {
            userSecretParse = secret;
            userSecretParseID = secret.getObjectId();
            // The phone number is read only when the account arrived fetched, as the include in
            // loadOtterUserFromParse makes it; a bare pointer is kept without reading it.
            if (secret.isDataAvailable()) {
                phoneNumber = secret.getString(PHONE_NUMBER);
            }
        }
    }

    /**
     * Fetches the account first, because the profile pointer is known only after readUserSecret. A
     * user without a profile finishes there; otherwise the profile is fetched and read second. On
     * every path the dialog is dismissed once and exactly one callback method is called.
     */
    private void loadUserSecretFromParse(final Context context, String progressMessage, final OnLoadedFromParseCallback callback) {
        final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
        getUserSecretParse().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    userSecretParse = user;
                    readUserSecret(user);
                    if (otterUserParse == null) {
                        dismissProgressDialog(progressDialog);
                        callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
                        // The caches are written after the callback, and they hold the fields just
                        // read.
                        updateCache(context);
                    } else {
                        otterUserParse.fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                dismissProgressDialog(progressDialog);
                                if (e == null) {
                                    readOtterUser(object);
                                    callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
                                    updateCache(context);
                                } else {
                                    // A failed profile fetch leaves the account fields already
                                    // copied by readUserSecret in place.
                                    Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                    callback.somethingWentWrong();
                                }
                            }
                        });
                    }
                } else {
                    dismissProgressDialog(progressDialog);
                    Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                }
            }
        });
    }

    //Loads the user if not loaded yet. To enforce a reload from Parse, set forceReload to true
    public void loadOtterUserFromParse(final Context context, boolean forceReload, String progressMessage, final OnLoadedFromParseCallback callback) {
        // The main user reloads when forced, or when it has a profile id but no name, meaning the
        // profile was never read; otherwise the fields in memory are reported at once.
        if (builtFromUserSecret) {
            if (forceReload || (otterUserParseID != null && !isOtterUserDataAvailable())) {
                loadUserSecretFromParse(context, progressMessage, callback);
            } else {
                callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
            }
        } else if (otterUserParseID == null) {
            // Another user cannot be loaded without a profile id. The exception is raised here
            // only to log a stack trace before failure is reported.
            try {
                throw new OtterException("Otter User Not Initialised.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
        } else if ((!isOtterUserDataAvailable() && !getOtterUserParse().isDataAvailable()) || forceReload) {
            final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
            ParseQuery<ParseObject> userQuery = new ParseQuery<ParseObject>(OTTER_USER_CLASS);
            userQuery.include(USER_SECRET);
            userQuery.getInBackground(otterUserParseID, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    dismissProgressDialog(progressDialog);
                    if (e == null) {
                        readOtterUser(object);
                        callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
                        updateCache(context);
                    } else {
                        Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        callback.somethingWentWrong();
                    }
                }
            });
        } else if (getOtterUserParse().isDataAvailable()) {
            // The pointer was already fetched elsewhere, so its data is read without a network
            // call.
            readOtterUser(getOtterUserParse());
            callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
            updateCache(context);
        } else {
            // The fields are already loaded, so they are reported as they are, without a dialog.
            callback.onOtterUserLoadedFromParse(otterUserParseID, userSecretParseID);
        }
    }

    //Delivers null when the user has no profile photo
    public void getProfilePhotoBitmap(final Context context, boolean forceReload, final ProgressBar progressSpinner,
                                      String progressMessage, final OnProfilePhotoLoadedFromParse callback) {
        if (profilePhotoURL == null) {
            callback.onProfilePhotoLoadedFromParse(null);
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // A dialog appears only for a non-empty progress message; the spinner, when given, is
        // shown separately while the image loads.
        final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
        if (forceReload) {
            // Removing the URL from the image loader's memory and disk caches makes loadImage
            // download it again rather than return the cached bitmap.
            MemoryCacheUtils.removeFromCache(profilePhotoURL, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(profilePhotoURL, imageLoader.getDiskCache());
        }
        imageLoader.loadImage(profilePhotoURL, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.GONE);
                }
                dismissProgressDialog(progressDialog);
                if (failReason.getCause() != null) {
                    failReason.getCause().printStackTrace();
                }
                Toast.makeText(context, "Failed to load profile photo.", Toast.LENGTH_SHORT).show();
                callback.somethingWentWrong();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.GONE);
                }
                dismissProgressDialog(progressDialog);
                callback.onProfilePhotoLoadedFromParse(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // On cancel neither callback method is called; only the spinner and dialog are
                // cleared.
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.GONE);
                }
                dismissProgressDialog(progressDialog);
            }
        });
    }

    //Delivers null for a photo that is missing or failed to load
    public void getIdentityPhotoBitmap(final Context context, Class callingClass, String progressMessage,
                                       final OnIdentityPhotoLoadedFromParse callback) {
        // Only a caller passing RegistrationActivity.class gets the photos; any other class gets
        // somethingWentWrong and nothing is loaded.
        if (callingClass != RegistrationActivity.class) {
            try {
                throw new OtterException("Only Registration Activity can load identity photos.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
            return;
        }
        // Index 0 is the identity card and index 1 the face photo, the order in which they are
        // handed to the callback.
        final String[] photoURLs = {identityCardPhotoURL, facePhotoURL};
        final Bitmap[] photos = new Bitmap[2];
        // Counts the photos still loading, held in a one-element array so the listeners can change
        // it. With only the face URL set, for example, it starts at 1, and the callback fires
        // after that single load with a null identity card.
        final int[] remaining = {0};
        for (String url : photoURLs) {
            if (url != null) {
                remaining[0]++;
            }
        }
        if (remaining[0] == 0) {
            callback.onIdentityPhotoLoadedFromParse(null, null);
            return;
        }
        final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
        for (int i = 0; i < photoURLs.length; i++) {
            if (photoURLs[i] == null) {
                continue;
            }
            final int index = i;
            ImageLoader.getInstance().loadImage(photoURLs[i], new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed photo leaves its slot null but still counts as done, so the
                    // callback fires once every load has ended.
                    Toast.makeText(context, "Failed to load identity photo.", Toast.LENGTH_SHORT).show();
                    onPhotoDone();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    photos[index] = loadedImage;
                    onPhotoDone();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onPhotoDone();
                }

                private void onPhotoDone() {
                    remaining[0]--;
                    if (remaining[0] == 0) {
                        dismissProgressDialog(progressDialog);
                        callback.onIdentityPhotoLoadedFromParse(photos[0], photos[1]);
                    }
                }
            });
        }
    }

    public void getUserBicycleObjectList(final Context context, final boolean forceReload, String progressMessage,
                                         final OnBikeListLoadedFromParse callback) {
        final List<OtterBicycle> bicycleList = new ArrayList<OtterBicycle>();
        // A user without a public profile cannot own bicycles, so an empty list is reported
        // without a query.
        if (getOtterUserParse() == null) {
            callback.onBikeListLoadedFromParse(bicycleList);
            return;
        }
        final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
        ParseQuery<ParseObject> bikeQuery = new ParseQuery<ParseObject>(BIKE_CLASS);
        bikeQuery.whereEqualTo(BIKE_OWNER, getOtterUserParse());
        bikeQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e != null) {
                    dismissProgressDialog(progressDialog);
                    Toast.makeText(context, "Failed to get bicycle list.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                    return;
                }
                // Counts the bicycles still loading, and the callback fires when it reaches zero.
                // With no results the loop does nothing, so the empty list reported just above is
                // the only callback.
                final int[] remaining = {results.size()};
                if (results.isEmpty()) {
                    dismissProgressDialog(progressDialog);
                    callback.onBikeListLoadedFromParse(bicycleList);
                }
                for (ParseObject bikeObject : results) {
                    final OtterBicycle otterBicycle = OtterBicycle.constructOtterBicycle(bikeObject, forceReload);
                    bicycleList.add(otterBicycle);
                    otterBicycle.loadBikeDetailsFromParseObject(context, false, null, new OtterBicycle.OnBicycleLoadedFromParse() {
                        @Override
                        public void onOtterBicycleLoadedFromParse(ParseObject object) {
                            onBikeDone();
                        }

                        @Override
                        public void somethingWentWrong() {
                            // A bicycle that fails to load is dropped; three results with one
                            // failure report a list of two.
                            bicycleList.remove(otterBicycle);
                            onBikeDone();
                        }

                        private void onBikeDone() {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                dismissProgressDialog(progressDialog);
                                callback.onBikeListLoadedFromParse(bicycleList);
                            }
                        }
                    });
                }
            }
        });
    }

    //Reviews that owners wrote about this user as a renter
    public void getRenterReviewListForThisUser(final Context context, final Boolean forceReload, final String message,
                                               final OnReviewLoadedFromParseCallback callback) {
        // Reuses the reviews from an earlier call unless the list is null or empty or a reload is
        // forced, so a user with no text reviews is queried again on every call.
        if (renterReviewList == null || renterReviewList.size() == 0 || forceReload) {
            final ProgressDialog progressDialog = showProgressDialog(context, message);

            ParseQuery<ParseObject> reviewQuery = new ParseQuery<ParseObject>(OtterReview.getREVIEW_CLASS());
            reviewQuery.whereEqualTo(OtterReview.getReviewedRenter(), getOtterUserParse());
            reviewQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> results, ParseException e) {
                    if (e == null) {
                        // The list, the average and the no-text count are reset before the new
                        // results are counted into them.
                        renterReviewList = new ArrayList<OtterReview>();
                        averageRating = 0;
                        noReviewContentCount = 0;
                        //Nothing to load, so report the empty list right away
                        if (results.isEmpty()) {
                            dismissProgressDialog(progressDialog);
                            callback.onReviewListLoaded(renterReviewList, averageRating);
                        }
                        for (ParseObject reviewObject : results) {
                            final OtterReview otterReview = new OtterReview(reviewObject);
                            otterReview.loadReviewFromParse(context, new OtterReview.onReviewLoadedCallback() {
                                @Override
                                public void onReviewLoadedSuccessfully(String reviewContent, float rating, DateTime reviewDateTime) {
                                    if (reviewContent == null || reviewContent.equals("")) {
                                        noReviewContentCount++;
                                    } else {
                                        renterReviewList.add(otterReview);
                                    }
                                    // Each rating is divided by the number of results and added,
                                    // whether or not the review has text; ratings of 4 and 5 from
                                    // two reviews give 2 + 2.5 = 4.5.
                                    averageRating += rating / results.size();
                                    onReviewDone();
                                }

                                @Override
                                public void somethingWentWrong() {
                                    // A review that fails to load is counted with the text-less
                                    // ones, so the completion check below still reaches the total.
                                    noReviewContentCount++;
                                    onReviewDone();
                                }

                                private void onReviewDone() {
                                    // The load is done once every result is either in the list or
                                    // in the no-text count; three results, two with text and one
                                    // without, finish at 2 + 1 = 3.
                                    if (results.size() == (renterReviewList.size() + noReviewContentCount)) {
                                        dismissProgressDialog(progressDialog);
                                        callback.onReviewListLoaded(renterReviewList, averageRating);
                                    }
                                }
                            });
                        }
                    } else {
                        dismissProgressDialog(progressDialog);
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to get Review List.", Toast.LENGTH_SHORT).show();
                        callback.somethingWentWrong();
                    }
                }
            });
        } else {
            // Returns the cached reviews and average at once, without a query or dialog.
            callback.onReviewListLoaded(renterReviewList, averageRating);
        }
    }

    //Transactions where this user is the renter or the owner; the count is of those unread in this user's role
    public void getUsersTransactionList(final Context context, final boolean isClearCache,
                                        final OnTransactionListLoadedFromParseCallback callback) {
        final List<OtterTransaction> transactionList = new ArrayList<OtterTransaction>();
        // A user without a public profile can be neither renter nor owner, so an empty list with 0
        // unread is reported.
        if (getOtterUserParse() == null) {
            callback.onTransactionListLoaded(transactionList, 0);
            return;
        }
        ParseQuery<ParseObject> asRenter = ParseQuery.getQuery(OtterTransaction.getOTTER_TRANSACTION_CLASS());
        asRenter.whereEqualTo(OtterTransaction.getOTTER_USER(), getOtterUserParse());
        ParseQuery<ParseObject> asOwner = ParseQuery.getQuery(OtterTransaction.getOTTER_TRANSACTION_CLASS());
        asOwner.whereEqualTo(OtterTransaction.getOTTER_OWNER(), getOtterUserParse());
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(asRenter);
        queries.add(asOwner);

        // Joining the renter and owner queries with or fetches every transaction involving this
        // user in one request. No progress dialog is shown for this load.
        ParseQuery.or(queries).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e != null) {
                    Toast.makeText(context, "Failed to get your transactions.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                    return;
                }
                final int[] remaining = {results.size()};
                if (results.isEmpty()) {
                    callback.onTransactionListLoaded(transactionList, 0);
                }
                for (ParseObject transactionObject : results) {
                    OtterTransaction cached = OtterTransaction.constructOtterTransaction(transactionObject, isClearCache);
                    //A cached transaction is only used while nobody has changed it since
                    if (cached.getLatestUpdateTime() == null
                            || cached.getLatestUpdateTime().getMillis() != transactionObject.getUpdatedAt().getTime()) {
                        // The transaction is rebuilt with the clear-cache flag when the cached
                        // copy has no update time, or its time differs from the record's updatedAt
                        // in milliseconds.
                        cached = OtterTransaction.constructOtterTransaction(transactionObject, true);
                    }
                    final OtterTransaction transaction = cached;
                    transactionList.add(transaction);
                    transaction.getTransactionDetailsFromParse(context, false, new OtterTransaction.onTransactionDetailsLoadedCallback() {
                        @Override
                        public void whenTransactionDetailsLoadedFromParse(ParseObject bicycleParse, ParseObject ownerParse, ParseObject renterParse,
                                                                           DateTime startTime, DateTime endTime, String bookingNotes, Double rentalFee) {
                            onTransactionDone();
                        }

                        @Override
                        public void somethingWentWrong() {
                            // A transaction whose details fail to load is dropped from the list
                            // and from the unread count.
                            transactionList.remove(transaction);
                            onTransactionDone();
                        }

                        private void onTransactionDone() {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                // Counts unread transactions from this user's side. When the user
                                // is the owner the owner's read flag is checked, otherwise the
                                // renter's, so a transaction unread only by the other party is not
                                // counted.
                                int transactionNeedingAction = 0;
                                for (OtterTransaction t : transactionList) {
                                    if (t.isParseUserIDOwner(otterUserParseID) ? !t.getOwnerReadMessage() : !t.getUserReadMessage()) {
                                        transactionNeedingAction++;
                                    }
                                }
                                callback.onTransactionListLoaded(transactionList, transactionNeedingAction);
                            }
                        }
                    });
                }
            }
        });
    }

    //Records are always fetched, since deposits are made from other screens; the balance is kept in this user
    public void getPayoutRecordListFromParse(final Context context, boolean forceRefresh, String progressMessage,
                                             final OnPayoutRecordsLoadedFromParseCallback callback) {
        final List<OtterPayout> payoutList = new ArrayList<OtterPayout>();
        // Unlike the other list loads, this one queries on every call; the forceRefresh argument
        // does not change that.
        final ProgressDialog progressDialog = showProgressDialog(context, progressMessage);
        ParseQuery<ParseObject> payoutQuery = new ParseQuery<ParseObject>(PAYOUT_CLASS);
        // Payout records point at the private account, not the public profile.
        payoutQuery.whereEqualTo(PAYOUT_OWNER, getUserSecretParse());
        payoutQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException e) {
                if (e != null) {
                    dismissProgressDialog(progressDialog);
                    Toast.makeText(context, "Failed to get payout records.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                    return;
                }
                final int[] remaining = {results.size()};
                // Index 0 sums deposits and index 1 all other records; deposits of 50 and 30 and
                // one other record of 20 give 80 and 20.
                final double[] incomeAndPaid = {0, 0};
                if (results.isEmpty()) {
                    onPayoutsLoaded(context, progressDialog, payoutList, incomeAndPaid, callback);
                }
                for (ParseObject payoutObject : results) {
                    final OtterPayout payout = new OtterPayout(payoutObject);
                    payout.retrievePayoutRecordFromParse(context, new OtterPayout.OnRecordRetrievalCallback() {
                        @Override
                        public void onRetrievalSuccess(Double amount, Boolean isDeposit, Boolean isTransferred, DateTime time) {
                            payoutList.add(payout);
                            incomeAndPaid[isDeposit ? 0 : 1] += amount;
                            onPayoutDone();
                        }

                        @Override
                        public void somethingWentWrong() {
                            // A record that fails to load is left out of both the list and the
                            // totals, but still counts toward completion.
                            onPayoutDone();
                        }

                        private void onPayoutDone() {
                            remaining[0]--;
                            if (remaining[0] == 0) {
                                onPayoutsLoaded(context, progressDialog, payoutList, incomeAndPaid, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    private void onPayoutsLoaded(Context context, ProgressDialog progressDialog, List<OtterPayout> payoutList,
                                 double[] incomeAndPaid, OnPayoutRecordsLoadedFromParseCallback callback) {
        // Continuing the example, total income is 80 and the balance is 80 − 20 = 60. Both are
        // kept in this user and written to the caches after the callback.
        totalIncome = incomeAndPaid[0];
        accountBalance = incomeAndPaid[0] - incomeAndPaid[1];
        dismissProgressDialog(progressDialog);
        callback.onPayoutRecordListLoaded(payoutList, accountBalance, totalIncome, incomeAndPaid[1]);
        updateCache(context);
    }

    ////////////////////
    // SAVE METHODS   //
    ////////////////////
    //Keeps the Facebook id, verified flag and gender of the account up to date
    public void saveFacebookInfoToParse(final Context context, final getFacebookInfoCallback callback) {
        // Asks the Graph API for the profile behind the current access token. The save is skipped
        // when the id, verified flag and gender all match the fields held here.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (response.getError() != null || me == null) {
                    callback.somethingWentWrong();
                    return;
                }
                // optString with a null fallback gives null for a missing key, and
                // TextUtils.equals treats two nulls as equal, so an absent id matches an unset
                // one.
                final String newFacebookId = me.optString("id", null);
                final boolean newFacebookVerified = me.optBoolean("verified", false);
                final String newGender = me.optString("gender", null);
                if (TextUtils.equals(newFacebookId, facebookId) && newFacebookVerified == facebookVerified
                        && TextUtils.equals(newGender, gender)) {
                    callback.noNeedToSave();
                    return;
                }
                ParseUser user = getUserSecretParse();
                // Null values are not put, so the account keeps its stored id or gender when
                // Facebook returns none.
                if (newFacebookId != null) {
                    user.put(FACEBOOK_ID, newFacebookId);
                }
                user.put(FACEBOOK_VERIFIED, newFacebookVerified);
                if (newGender != null) {
                    user.put(GENDER, newGender);
                }
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // The local fields change only after the account save succeeds, so a
                            // failed save leaves them matching the server.
                            facebookId = newFacebookId;
                            facebookVerified = newFacebookVerified;
                            gender = newGender;
                            callback.onSaveComplete();
                            updateCache(context);
                        } else {
                            e.printStackTrace();
                            callback.somethingWentWrong();
                        }
                    }
                });
            }
        });
        request.executeAsync();
    }

    //New and rejected users: creates the public profile if needed and submits the registration (status C2)
    public void saveUserInfoToParse(String fullName, String nric, String facebookId, Boolean facebookVerified, String gender,
                                    String email, Boolean emailFromFacebook, String phoneNumber, List<String> homeAddress,
                                    Bitmap profilePhoto, Bitmap identityCardPhoto, Bitmap facePhoto,
                                    Context context, onSaveComplete callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Saving your information...", true);
        ParseUser user = getUserSecretParse();
        ParseObject publicProfile = getOtterUserParse();
        // A first registration has no public profile. A new one is made that points at the
        // account, is readable by everyone and is writable only by the account's user.
        if (publicProfile == null) {
            publicProfile = new ParseObject(OTTER_USER_CLASS);
            publicProfile.put(USER_SECRET, user);
            ParseACL acl = new ParseACL(user);
            acl.setPublicWriteAccess(false);
            acl.setPublicReadAccess(true);
            publicProfile.setACL(acl);
        }

        // Only non-null arguments overwrite the account, so a resubmission can keep earlier values
        // by passing null.
        putIfNotNull(user, NRIC, nric);
        putIfNotNull(user, FACEBOOK_ID, facebookId);
        putIfNotNull(user, FACEBOOK_VERIFIED, facebookVerified);
        putIfNotNull(user, GENDER, gender);
        putIfNotNull(user, EMAIL_FROM_FACEBOOK, emailFromFacebook);
        // Photos are turned into PNG byte arrays and wrapped in ParseFiles here; saveUserToParse
        // uploads them before the account is saved.
        putIfNotNull(user, IDENTITY_CARD_PHOTO, identityCardPhoto == null ? null
                : new ParseFile("IDENTITY_CARD.png", photoManagement.toPngBytes(identityCardPhoto, 30)));
        putIfNotNull(user, FACE_PHOTO, facePhoto == null ? null
                : new ParseFile("FACE.png", photoManagement.toPngBytes(facePhoto, 30)));
        // Setting the second status code moves the user to the verification step, whatever status
        // the account had before.
        user.put(REGISTRATION_STATUS, RSSList[1]);

        saveUserToParse(context, progressDialog, user, publicProfile, fullName, email, phoneNumber, homeAddress, profilePhoto, callback);
    }

    //Approved users may change their contact details and profile photo
    public void updateUserInfoToParse(String email, String phoneNumber, List<String> homeAddress, Bitmap profilePhoto,
                                      Context context, onSaveComplete callback) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Updating your information...", true);
        // Passes no full name, so the name on the public profile is left as it is.
        saveUserToParse(context, progressDialog, getUserSecretParse(), getOtterUserParse(),
                null, email, phoneNumber, homeAddress, profilePhoto, callback);
    }

    //Saves the account together with its public profile; a changed email or phone number has to be verified again
    private void saveUserToParse(final Context context, final ProgressDialog progressDialog, final ParseUser user,
                                 ParseObject publicProfile, final String fullName, String email, String phoneNumber,
                                 List<String> homeAddress, Bitmap profilePhoto, final onSaveComplete callback) {
        // A changed email is set on the account and marked unverified locally after the save. A
        // changed phone number resets its verified flag on the account at once; an unchanged value
        // writes nothing.
        final boolean emailChanged = email != null && !email.equals(user.getEmail());
        if (emailChanged) {
            user.setEmail(email);
        }
        if (phoneNumber != null && !phoneNumber.equals(user.getString(PHONE_NUMBER))) {
            user.put(PHONE_NUMBER, phoneNumber);
            user.put(PHONE_VERIFIED, false);
        }
        putIfNotNull(user, HOME_ADDRESS, homeAddress);
        putIfNotNull(publicProfile, FULL_NAME, fullName);
        final ParseFile profileFile = profilePhoto == null ? null
                : new ParseFile("PROFILE.png", photoManagement.toPngBytes(profilePhoto, 20));
        putIfNotNull(publicProfile, PROFILE_PHOTO, profileFile);
        // Links the account to its profile, which is how readUserSecret finds the profile later.
        user.put(OTTER_USER, publicProfile);

        //Photos are uploaded before the account is saved with them
        List<Task<Void>> uploads = new ArrayList<Task<Void>>();
        // Gathers uploads for the new profile photo and any identity photos not yet stored.
        // isDirty is false for files already on the server, so those are skipped.
        for (Object photo : new Object[] {profileFile, user.get(IDENTITY_CARD_PHOTO), user.get(FACE_PHOTO)}) {
            if (photo instanceof ParseFile && ((ParseFile) photo).isDirty()) {
                uploads.add(((ParseFile) photo).saveInBackground());
            }
        }
        final SaveCallback saved = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    // Re-reads the account so the fields match what was saved. The name and photo
                    // live on the profile, which readUserSecret does not read, so they are copied
                    // from the arguments.
                    readUserSecret(user);
                    if (fullName != null) {
                        userFullName = fullName;
                    }
                    if (profileFile != null) {
                        profilePhotoURL = profileFile.getUrl();
                    }
                    if (emailChanged) {
                        // Set locally because a new address starts unverified, whatever
                        // emailVerified value the account object still held.
                        emailVerified = false;
                    }
                    callback.onSaveUserInfoComplete();
                    updateCache(context);
                } else {
                    Toast.makeText(context, "Something went wrong: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                }
            }
        };
        // Task.whenAll completes once every upload has ended, and continueWith then starts the
        // account save whatever the upload outcomes were.
        Task.whenAll(uploads).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                user.saveInBackground(saved);
                return null;
            }
        });
    }

    public void savePhoneVerificationSuccess(final Context context, Class callingClass, final boolean verified,
                                             String verificationToken, final onPhoneVerifiedSaveComplete callback) {
        // Only a caller passing RegistrationVerificationActivity.class may record a phone
        // verification; any other class gets somethingWentWrong and nothing is saved.
        if (callingClass != RegistrationVerificationActivity.class) {
            try {
                throw new OtterException("Only Registration Verification Activity can verify phone numbers.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Saving verification...", true);
        ParseUser user = getUserSecretParse();
        user.put(PHONE_VERIFIED, verified);
        // The verification id is written only when one is given, so a null token keeps any earlier
        // id.
        putIfNotNull(user, PHONE_VERIFICATION_ID, verificationToken);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    // The local flag changes only after the save succeeds.
                    phoneNumberVerified = verified;
                    callback.onPhoneVerifiedSuccess();
                    updateCache(context);
                } else {
                    Toast.makeText(context, "Failed to save phone verification.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    callback.somethingWentWrong();
                }
            }
        });
    }

    //Setting the email again makes Parse send the verification email again
    public void resendEmailVerification(final Context context) {
        final ParseUser user = getUserSecretParse();
        if (emailAddress == null) {
            Toast.makeText(context, "No email address to verify.", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Sending verification email...", true);
        user.setEmail(emailAddress);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    Toast.makeText(context, "A verification email has been sent to " + emailAddress + ".", Toast.LENGTH_SHORT).show();
                } else {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to send verification email.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void updateAnnouncementRead(int announcementID) {
        // Updates the field and saves the account without waiting for or checking the result. The
        // null context makes updateCache skip shared preferences.
        announcementRead = announcementID;
        getUserSecretParse().put(ANNOUNCEMENT_READ, announcementID);
        getUserSecretParse().saveInBackground();
        updateCache(null);
    }

    ////////////////////
    // HELPERS        //
    ////////////////////
    //Cached under the id of the object the user was built from: the ParseUser for the main user, otherwise the otterUser
    private void updateCache(Context context) {
        // The key is the id of the object the user was built from, matching the lookups in
        // constructOtterUser; with no id yet, nothing is cached.
        String cacheKey = builtFromUserSecret ? userSecretParseID : otterUserParseID;
        if (cacheKey == null) {
            return;
        }
        OtterApplication.getUserCache().put(cacheKey, this);
        // Writes to the in-memory cache and, asynchronously with no callback, to Reservoir under
        // the prefix that constructOtterUser reads.
        Reservoir.putAsync("OTTER_USER_" + cacheKey, this, null);
        if (builtFromUserSecret && context != null) {
            // The main user is also stored as JSON under main_otter_user_key in the default shared
            // preferences; Gson leaves out the transient Parse objects and review list.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.main_otter_user_key), new Gson().toJson(this)).apply();
        }
    }

    private static ProgressDialog showProgressDialog(Context context, String progressMessage) {
        // A null or empty message means no dialog. Null is returned, which dismissProgressDialog
        // accepts, so such calls run without a visible dialog.
        if (progressMessage != null && !progressMessage.equals("")) {
            return ProgressDialog.show(context, "", progressMessage, true);
        }
        return null;
    }

    private static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private static void putIfNotNull(ParseObject object, String key, Object value) {
        // A null value leaves the key's current value in place rather than clearing it.
        if (value != null) {
            object.put(key, value);
        }
    }

    /////////////////////
    //  GET METHODS    //
    /////////////////////
    public ParseObject getOtterUserParse() {
        if (otterUserParse == null && otterUserParseID != null) {
            // Rebuilds a pointer from the id after parcelling or caching. isDataAvailable stays
            // false until it is fetched, which loadOtterUserFromParse checks.
            otterUserParse = ParseObject.createWithoutData(OTTER_USER_CLASS, otterUserParseID);
        }
        return otterUserParse;
    }

    public ParseUser getUserSecretParse() {
        if (userSecretParse == null && userSecretParseID != null) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            // Reuses the logged-in ParseUser instance when the ids match, so its local data and
            // session are used; any other account becomes a pointer with no data.
            if (currentUser != null && userSecretParseID.equals(currentUser.getObjectId())) {
                userSecretParse = currentUser;
            } else {
                userSecretParse = ParseUser.createWithoutData(ParseUser.class, userSecretParseID);
            }
        }
        return userSecretParse;
    }

    public String getOtterUserParseID() { return otterUserParseID; }
    public String getUserSecretParseID() { return userSecretParseID; }
    public String getUserFullName() { return userFullName; }
    public float getAverageRating() { return averageRating; }
    public String getEmailAddress() { return emailAddress; }
    public String getPhoneNumber() { return phoneNumber; }
    public List<String> getHomeAddress() { return homeAddress; }
    public String getNRIC() { return nric; }
    public Boolean isEmailFromFacebook() { return emailFromFacebook; }
    public Boolean isFacebookVerified() { return facebookVerified; }
    public Boolean isEmailVerified() { return emailVerified; }
    public Boolean isPhoneNumberVerified() { return phoneNumberVerified; }
    /**
     * Returns null when the gender is unknown, and true only for the exact value "male".
     */
    public Boolean isMale() { return gender == null ? null : gender.equals("male"); }
    public String getUserRegistrationStatus() { return userRegistrationStatus; }
    /**
     * These return the shared static arrays, indexed in the same order as RSSList.
     */
    public String[] getRSSMainActivityTitle() { return RSSMainActivityTitle; }
    public String[] getRSSMainActivityMessage() { return RSSMainActivityMessage; }
    public String[] getRSSRegistrationMessage() { return RSSRegistrationMessage; }
    public String getRegistrationFeedback() { return registrationFeedback; }
    public int getAnnouncementRead() { return announcementRead; }
    public Double getAccountBalance() { return accountBalance; }
    public Double getTotalIncome() { return totalIncome; }

    public boolean isUserContactVerified() {
        // Requires a verified phone plus either a verified email or an email taken from a verified
        // Facebook account; an unverified email from a verified Facebook account with a verified
        // phone gives true.
        return phoneNumberVerified && (emailVerified || (emailFromFacebook && facebookVerified));
    }
    public boolean isUserApproved() { return userRegistrationStatus.equals(RSSList[3]); }
    //Never submitted a registration, so has no public profile yet
    public boolean isUserNew() { return otterUserParseID == null; }
    public boolean isUserBanned() { return userBanned; }
    /**
     * Needs both an id and a name. The name is set only by readOtterUser or a save, so a user
     * holding just a profile id reports false.
     */
    public boolean isOtterUserDataAvailable() { return otterUserParseID != null && userFullName != null; }

    ////////////////////
    // INTERFACES     //
    ////////////////////
    public interface OnUserSecretLoadedCallback {
        /**
         * Each load or save calls exactly one method of its callback, either the success method or
         * somethingWentWrong, except where a cancelled image load calls neither.
         */
        void onUserSecretLoadedFromParse();
        void somethingWentWrong();
    }
    public interface getFacebookInfoCallback {
        void onSaveComplete();
        void noNeedToSave();
        void somethingWentWrong();
    }
    public interface onSaveComplete {
        void onSaveUserInfoComplete();
        void somethingWentWrong();
    }
    public interface onPhoneVerifiedSaveComplete {
        void onPhoneVerifiedSuccess();
        void somethingWentWrong();
    }
    public interface OnLoadedFromParseCallback {
        void onOtterUserLoadedFromParse(String otterUserParseID, String userSecretParseID);
        void somethingWentWrong();
    }
    public interface OnProfilePhotoLoadedFromParse {
        void onProfilePhotoLoadedFromParse(Bitmap profilePhoto);
        void somethingWentWrong();
    }
    public interface OnIdentityPhotoLoadedFromParse {
        void onIdentityPhotoLoadedFromParse(Bitmap identityCardPhoto, Bitmap facePhoto);
        void somethingWentWrong();
    }
    public interface OnBikeListLoadedFromParse {
        void onBikeListLoadedFromParse(List<OtterBicycle> bicycleList);
        void somethingWentWrong();
    }
    public interface OnReviewLoadedFromParseCallback {
        /**
         * The average passed here is the one computed from the fetched reviews, the same value
         * stored in averageRating.
         */
        void onReviewListLoaded(List<OtterReview> otterReviewList, float averageRating);
        void somethingWentWrong();
    }
    public interface OnTransactionListLoadedFromParseCallback {
        void onTransactionListLoaded(List<OtterTransaction> transactionList, int transactionNeedingAction);
        void somethingWentWrong();
    }
    public interface OnPayoutRecordsLoadedFromParseCallback {
        void onPayoutRecordListLoaded(List<OtterPayout> payoutList, Double accountBalance, Double totalIncome, Double totalPaid);
        void somethingWentWrong();
    }

    /////////////////////
    // PARCELABLE //
    /////////////////////
    //The Parse objects are rebuilt from their ids by getOtterUserParse() and getUserSecretParse()
    protected OtterUser(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them, so any change to one
        // must be made to the other.
        this.otterUserParseID = in.readString();
        this.userSecretParseID = in.readString();
        // Booleans travel as single bytes, where 0x01 means true.
        this.builtFromUserSecret = in.readByte() == 0x01;
        this.userFullName = in.readString();
        this.profilePhotoURL = in.readString();
        this.averageRating = in.readFloat();
        this.nric = in.readString();
        this.facebookId = in.readString();
        this.facebookVerified = in.readByte() == 0x01;
        this.gender = in.readString();
        this.emailAddress = in.readString();
        this.emailFromFacebook = in.readByte() == 0x01;
        this.emailVerified = in.readByte() == 0x01;
        this.phoneNumber = in.readString();
        this.phoneNumberVerified = in.readByte() == 0x01;
        this.homeAddress = in.createStringArrayList();
        this.identityCardPhotoURL = in.readString();
        this.facePhotoURL = in.readString();
        this.userRegistrationStatus = in.readString();
        this.registrationFeedback = in.readString();
        this.userBanned = in.readByte() == 0x01;
        this.announcementRead = in.readInt();
        // readValue brings back a null Double for a balance or income that was never loaded.
        this.accountBalance = (Double) in.readValue(Double.class.getClassLoader());
        this.totalIncome = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parse objects, the review list and its counter are not written, so a user rebuilt
        // from a parcel starts with an empty review list.
        dest.writeString(otterUserParseID);
        dest.writeString(userSecretParseID);
        dest.writeByte((byte) (builtFromUserSecret ? 0x01 : 0x00));
        dest.writeString(userFullName);
        dest.writeString(profilePhotoURL);
        dest.writeFloat(averageRating);
        dest.writeString(nric);
        dest.writeString(facebookId);
        dest.writeByte((byte) (facebookVerified ? 0x01 : 0x00));
        dest.writeString(gender);
        dest.writeString(emailAddress);
        dest.writeByte((byte) (emailFromFacebook ? 0x01 : 0x00));
        dest.writeByte((byte) (emailVerified ? 0x01 : 0x00));
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (phoneNumberVerified ? 0x01 : 0x00));
        dest.writeStringList(homeAddress);
        dest.writeString(identityCardPhotoURL);
        dest.writeString(facePhotoURL);
        dest.writeString(userRegistrationStatus);
        dest.writeString(registrationFeedback);
        dest.writeByte((byte) (userBanned ? 0x01 : 0x00));
        dest.writeInt(announcementRead);
        // writeValue writes a null marker for unset totals, which readValue turns back into null.
        dest.writeValue(accountBalance);
        dest.writeValue(totalIncome);
    }

    /**
     * Lets Android rebuild users from a parcel, for example when one is passed between activities
     * in an Intent.
     */
    public static final Parcelable.Creator<OtterUser> CREATOR = new Parcelable.Creator<OtterUser>() {
        @Override
        public OtterUser createFromParcel(Parcel in) {
            return new OtterUser(in);
        }

        @Override
        public OtterUser[] newArray(int size) {
            return new OtterUser[size];
        }
    };
}
