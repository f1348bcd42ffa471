/*
 * Models a bike listing stored as a Parse row of class otterBicycle, letting an owner save a new
 * or edited listing with its photos and a rider read its details, photos, reviews, status and
 * rental rates. Instances come from constructOtterBicycle, which tries the in-memory
 * OtterApplication bicycle cache, then the Reservoir disk store under OTTER_BICYCLE_ plus the
 * objectId, before wrapping the ParseObject afresh; successful saves, loads and status toggles
 * write the instance back to both stores. Most fields stay null until
 * loadBikeDetailsFromParseObject copies them out of the row, and the photo methods read the URLs
 * that load stores, so a load must finish before they can return images. Results arrive through
 * the nested callback interfaces, usually with a ProgressDialog or Toast shown on the given
 * Context. The class is Parcelable, and its Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package sg.mimedex.otter.ClassDefinition;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.anupcowkur.reservoir.Reservoir;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sg.mimedex.otter.BikeListingCreator.BikeListingCreatorActivity;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.OtterException;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.PushNotifier;
import sg.mimedex.otter.Utilities.photoManagement;
import sg.mimedex.otter.Utilities.LocationConnector;

/**
 * Holds both the backing ParseObject and plain copies of its columns; the getters return the
 * copies, so they reflect the server only after a save or load callback has run.
 */
public class OtterBicycle implements Parcelable{
    /**
     * Parse class name for bike rows, also used to rebuild a data-less ParseObject when
     * unparcelling.
     */
    private static final String BIKE_CLASS = "otterBicycle";
    /**
     * Column keys of the otterBicycle class; saveToParse writes them and the load code reads them
     * back under the same names, so renaming one stops rows already stored from being read.
     */
    private static final String BIKE_OWNER = "bikeOwner";
    private static final String BIKE_NAME = "bikeName";
    private static final String BIKE_DETAILS = "bikeDetails";
    private static final String BIKE_TYPE = "bikeType";
    private static final String RIDER_HEIGHT = "riderHeight";
    private static final String ACCESSORIES = "accessories";
    private static final String PICK_UP_LOCATION = "pickUpLocation";
    private static final String LOCATION_PROMO = "locationPromotion";
    private static final String BIKE_VALUE = "bikeValue";
    private static final String AVAILABILITY = "availability";
    /**
     * Running sum and count of ratings kept on the row; load divides one by the other to get
     * averageRating. Nothing in this class writes either column.
     */
    private static final String RATING_SUM = "ratingSum";
    private static final String RATING_COUNT = "ratingCount";
    private static final String MASTER_IMAGE = "masterImage";
    /**
     * Only read by this class, never written by it.
     */
    private static final String REJECTION_REASON = "reasonToReject";
    /**
     * This class writes BSC_2 on save and BSC_4 or BSC_5 on toggle; load reads whatever code the
     * row holds.
     */
    private static final String BIKE_STATUS = "bikeStatusCode";

    /**
     * Backing Parse row; replaced by the fetched object when load goes to the network.
     */
    private ParseObject bikeObject;
    /**
     * Null until the row has been saved or loaded; isOtterBicycleCompletelyNew treats null as a
     * listing still being created.
     */
    private String bikeObjectID;
    /**
     * Expected number of photo loads; it counts down as loads fail, so the bitmap list is
     * delivered once successes equal the loads still expected.
     */
    int totalToLoad;

    /**
     * Owner objectId, compared by isUserOwner and carried through the Parcel in place of the owner
     * object.
     */
    private String bikeOwnerID;
    private ParseObject bikeOwnerInParse;
    private String bikeName;
    private String bikeDetails;
    private String bikeType;
    private String riderHeight;
    private String accessories;
    private LatLng pickUpLocation;
    private String locationPromotion;
    /**
     * Declared value of the bike; Parse stores it as an int, and it selects the row of the rental
     * rate table.
     */
    private double bikeValue = 0;
    private String availability;
    /**
     * Holds only reviews that have written content; reviews with empty text are counted in
     * noReviewContentCount instead.
     */
    private List<OtterReview> otterReviewList = new ArrayList<OtterReview>();
    /**
     * Set from ratingSum and ratingCount on load, and overwritten with the mean of the loaded
     * review ratings by getBikeReviewsFromParse.
     */
    private float averageRating = 0;

    /**
     * Set from the masterImage file on load; getMasterPhoto does nothing useful while it is null.
     */
    private String masterPhotoURL;
    /**
     * URLs of the gallery photos in slot order Image0 to Image4, skipping empty slots.
     */
    private ArrayList<String> bicyclePhotoURLList;

    /**
     * A freshly created listing starts as BSC_1; loads replace it with the stored code, or BSC_1
     * if the row has none.
     */
    private String bikeStatusCode = "BSC_1";
    /**
     * Parallel arrays: index i of BSCList, BSCTitle and BSCMessage describe the same status, e.g.
     * index 2 pairs BSC_3 with REJECTED and the resubmission message.
     */
    private String [] BSCList = {
            "BSC_1",
            "BSC_2",
            "BSC_3",
            "BSC_4",
            "BSC_5",
            "BSC_X"
    };
    private String [] BSCTitle = {
            "NEW",
            "PENDING",
            "REJECTED",
            "ACTIVE",
            "INACTIVE",
            "BANNED"
    };
    /**
     * The ACTIVE entry, index 3, is an empty string, so no message text exists for that status.
     */
    private String [] BSCMessage = {
            "You can only start leasing out your bike after your bike listing is approved by the Otter Team.",
            "Awaiting bike approval by the Otter Team.",
            "Your bike listing application was unsuccessful due to the following reasons. Please resubmit with the necessary amendments.",
            "",
            "Your bike is inactive. You will not be able to lease your bike unless you make it active.",
            "Your bike is banned from listing. Please contact the Otter Support for assistance."
    };

    /**
     * Copied from the reasonToReject column on each load; the BSC_3 message leads into this text.
     */
    private String reasonToReject;
    //Number of loaded reviews that have no written content
    int noReviewContentCount = 0;

    /**
     * Only BikeListingCreatorActivity gets a fresh, unsaved ParseObject; any other caller only
     * gets a printed OtterException, and bikeObject stays null.
     */
    public OtterBicycle (Class calledFrom){
        if (calledFrom == BikeListingCreatorActivity.class) {
            bikeObject = new ParseObject(BIKE_CLASS);
        } else {
            try {
                throw new OtterException("OtterBicycle: Cannot use this constructor other " +
                        "than BikeListingCreatorActivity!");
            } catch (OtterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * createNew true always wraps bikeObject afresh, replacing whatever copy is cached; otherwise
     * the in-memory cache wins, then Reservoir, then a new wrapper, and a Reservoir read error
     * also falls back to a new wrapper.
     */
    public static OtterBicycle constructOtterBicycle (ParseObject bikeObject, Boolean createNew) {
        OtterBicycle otterBicycle;
        //Create a fresh OtterBicycle Object, used when meant to replace the most updated version.
        //Otherwise, use a cached one, or if does not exist, create new.
        if (createNew==true){
            otterBicycle= new OtterBicycle(bikeObject);
        }else {
            // Cache entries are keyed by objectId, the same key that saves, loads and status
            // toggles put under.
            otterBicycle = OtterApplication.getBicycleCache().get(bikeObject.getObjectId());
            if (otterBicycle == null){
                //If object is not in cache
                try {
                    // The OTTER_BICYCLE_ prefix must match the one used by every
                    // Reservoir.putAsync in this class, or cached instances are never found.
                    if (Reservoir.contains("OTTER_BICYCLE_"+ bikeObject.getObjectId() )) {
                        //if object is in Reservoir
                        otterBicycle = Reservoir.get("OTTER_BICYCLE_"+ bikeObject.getObjectId(), OtterBicycle.class);
                    } else {
                        //if object is neither in Reservoir nor cached, create a new object
                        otterBicycle = new OtterBicycle(bikeObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    otterBicycle = new  OtterBicycle(bikeObject);
                }
            }
        }
        return otterBicycle;
    }

    /**
     * Wraps an existing row; every other field stays null or default until
     * loadBikeDetailsFromParseObject copies the columns in.
     */
    private OtterBicycle(ParseObject bicycleObject) {
        this.bikeObject = bicycleObject;
        this.bikeObjectID = bicycleObject.getObjectId();
    }

    ////////////////////
    // OWNER METHODS  //
    ////////////////////
    //Checks if bike object has already been created (i.e. not a new listing) or not
    private Boolean isOtterBicycleCompletelyNew(){
        return (bikeObjectID == null);
    }

    //Checks if all data have been loaded
    private Boolean isOtterDataAvailable() {
        // Both load branches set bikeName, so a non-null name marks that details were copied in.
        return (bikeObjectID != null && bikeName != null);
    }

    /**
     * Writes every field into bikeObject, uploads the first photo as a small master image and each
     * non-null photo into Image slots, then saves the row; bicyclePhotoList must be non-empty with
     * a non-null first element, because index 0 becomes the master image. callback.onSaveComplete
     * runs only after the push request reports back, either way.
     */
    public void saveToParse(final Context context, final ParseObject owner, final String bikeName, final String bikeDetails, final String bikeType,
                            final String riderHeight, final String accessories, final LatLng pickUpLocation, final String locationPromotion,
                            final int bikeValue, final String availability, ArrayList<Bitmap> bicyclePhotoList, final OnSaveToParseComplete callback) {

        // Dismissed in the save callback on both success and failure.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "",
                "Saving bike information...", true);

        // A missing, NEW, PENDING or REJECTED status becomes PENDING on save, so an edited
        // rejected listing goes back for approval; ACTIVE, INACTIVE and BANNED keep their code.
        if (bikeStatusCode == null || bikeStatusCode.equals("BSC_1") || bikeStatusCode.equals("BSC_2") || bikeStatusCode.equals("BSC_3")) {
           bikeObject.put(BIKE_STATUS, "BSC_2");
        }
        bikeObject.put(BIKE_OWNER, owner);
        bikeObject.put(BIKE_NAME, bikeName);
        bikeObject.put(BIKE_DETAILS, bikeDetails);
        bikeObject.put(BIKE_TYPE, bikeType);
        bikeObject.put(RIDER_HEIGHT, riderHeight);
        bikeObject.put(ACCESSORIES, accessories);
        // The LatLng is converted by LocationConnector for storage; load converts the stored geo
        // point back.
        bikeObject.put(PICK_UP_LOCATION, LocationConnector.convertLocation(pickUpLocation));
        bikeObject.put(LOCATION_PROMO, locationPromotion);
        // Once the listing is approved the stored value is left unchanged, so editing cannot alter
        // the rental rate derived from it.
        if (!isBikeApproved()) {
            bikeObject.put(BIKE_VALUE, bikeValue);
        }
        bikeObject.put(AVAILABILITY, availability);

        //Saving of bikeMasterImage
        byte[] dataMaster = photoManagement.toPngBytes(
                photoManagement.scaleBitmap(bicyclePhotoList.get(0), 240, 135),
                20);

        // The master image is the first photo scaled to 240x135, against 480x270 for gallery
        // photos, both passed 20 by toPngBytes.
        ParseFile fileMaster = new ParseFile("MASTER" + ".png", dataMaster);
        // The upload runs in the background and is not awaited; the row save below stores the file
        // reference.
        fileMaster.saveInBackground();
        bikeObject.put(MASTER_IMAGE, fileMaster);

        // i counts only non-null photos, so images pack into consecutive slots: photos [a, null,
        // b] become Image0=a and Image1=b.
        int i = 0;
        for (Bitmap photo : bicyclePhotoList) {
            if (photo != null) {
                byte[] data = photoManagement.toPngBytes(
                        photoManagement.scaleBitmap(photo, 480, 270),
                        20);
                ParseFile file = new ParseFile("BIKE_" + Integer.toString(i) + ".png", data);
                file.saveInBackground();
                bikeObject.put("Image" + Integer.toString(i), file);
                i++;
            }
        }
        //Photos removed while editing leave no older image behind
        for (; i < 5; i++) {
            // With three photos saved, Image3 and Image4 are removed here; the load code scans the
            // same five slots.
            bikeObject.remove("Image" + Integer.toString(i));
        }

        // Only the current user gets write access while anyone can read the listing.
        ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
        acl.setPublicWriteAccess(false);
        acl.setPublicReadAccess(true);
        bikeObject.setACL(acl);
        bikeObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    //Stores in local object
                    OtterBicycle.this.bikeOwnerInParse = owner;
                    OtterBicycle.this.bikeName = bikeName;
                    OtterBicycle.this.bikeDetails = bikeDetails;
                    OtterBicycle.this.bikeType = bikeType;
                    OtterBicycle.this.riderHeight = riderHeight;
                    OtterBicycle.this.accessories = accessories;
                    OtterBicycle.this.pickUpLocation = pickUpLocation;
                    OtterBicycle.this.locationPromotion = locationPromotion;
                    // bikeStatusCode still holds the pre-save code here, because it is updated
                    // only a few lines below.
                    if (!OtterBicycle.this.isBikeApproved()) {
                        OtterBicycle.this.bikeValue = bikeValue;
                    }

                    OtterBicycle.this.availability = availability;
                    if (bikeStatusCode == null || bikeStatusCode.equals("BSC_1") || bikeStatusCode.equals("BSC_2") || bikeStatusCode.equals("BSC_3")) {
                    OtterBicycle.this.bikeStatusCode = "BSC_2";
                    }

                    // Sends a PC_BIKECREATOR request with the objectId and bike name; both
                    // outcomes finish the save the same way, so a failed notification does not
                    // fail the save.
                    new PushNotifier().sendNotifyOtterRequest(context, "PC_BIKECREATOR", bikeObject.getObjectId(), bikeName, new PushNotifier.PushCallback(){
                        @Override
                        public void onNotificationSent() {
                            Toast.makeText(context, "Bicycle saved successfully.", Toast.LENGTH_SHORT).show();
                            // bikeObjectID is set only here, once the row has an objectId, so a
                            // new listing stops counting as completely new only after the
                            // notification step returns.
                            OtterBicycle.this.bikeObjectID = OtterBicycle.this.bikeObject.getObjectId();
                            callback.onSaveComplete();
                            if (OtterBicycle.this.bikeObjectID != null){
                                // Caching only with a real objectId keeps unsaved listings out of
                                // both stores.
                                OtterApplication.getBicycleCache().put(OtterBicycle.this.bikeObject.getObjectId(), OtterBicycle.this);
                                Reservoir.putAsync("OTTER_BICYCLE_" + OtterBicycle.this.bikeObject.getObjectId(), OtterBicycle.this, null);
                            }
                        }
                        @Override
                        public void somethingWentWrong() {
                            Toast.makeText(context, "Bicycle saved successfully.", Toast.LENGTH_SHORT).show();
                            OtterBicycle.this.bikeObjectID = OtterBicycle.this.bikeObject.getObjectId();
                            callback.onSaveComplete();
                            if (OtterBicycle.this.bikeObjectID != null){
                                OtterApplication.getBicycleCache().put(OtterBicycle.this.bikeObject.getObjectId(), OtterBicycle.this);
                                Reservoir.putAsync("OTTER_BICYCLE_" + OtterBicycle.this.bikeObject.getObjectId(), OtterBicycle.this, null);
                            }
                        }
                    });
                } else {
                    // The failure path leaves the local fields untouched and the row unsaved.
                    Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                    callback.somethingWentWrong();
                }
            }
        });
    }


    //Even though the name suggest that this only loads data from Parse, it is modified to load data if it is not already loaded.
    //To enforce a reload from Parse, set forceReload to true
    public void loadBikeDetailsFromParseObject(final Context context, boolean forceReload, String progressMessage, final OnBicycleLoadedFromParse callback) {

        // For a listing with no objectId nothing happens at all and the callback is never called.
        if (!isOtterBicycleCompletelyNew()) {
            //If data not available already or force reload
                if ((!isOtterDataAvailable() && !bikeObject.isDataAvailable()) || forceReload) {
                    // The network fetch runs when forceReload is set or when neither the local
                    // copies nor the ParseObject hold data; a null or empty progressMessage means
                    // no dialog.
                    final ProgressDialog progressDialog;
                    if (progressMessage != null && !progressMessage.equals("")) {
                        progressDialog = ProgressDialog.show(context, "", progressMessage, true);
                    } else {
                        progressDialog = null;
                    }

                    ParseQuery<ParseObject> bikeQuery = new ParseQuery<ParseObject>(BIKE_CLASS);
                    // On success the fetched object replaces bikeObject and every local field is
                    // recopied from it.
                    bikeQuery.getInBackground(bikeObject.getObjectId(), new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                             if (e == null) {
                                bikeObject = object;
                                bikeObjectID = object.getObjectId();
                                 // A missing status becomes BSC_1 so the isBike checks, which call
                                 // equals on it, get a non-null code.
                                 bikeStatusCode= bikeObject.getString(BIKE_STATUS);
                                 if (bikeStatusCode==null){
                                     bikeStatusCode= "BSC_1";
                                 }
                                bikeName = bikeObject.getString(BIKE_NAME);
                                bikeDetails = bikeObject.getString(BIKE_DETAILS);
                                bikeType = bikeObject.getString(BIKE_TYPE);
                                riderHeight = bikeObject.getString(RIDER_HEIGHT);
                                pickUpLocation = LocationConnector.convertLocation(bikeObject.getParseGeoPoint(PICK_UP_LOCATION));
                                locationPromotion = bikeObject.getString (LOCATION_PROMO);
                                // Read with getInt, matching the int that saveToParse stores.
                                bikeValue = bikeObject.getInt(BIKE_VALUE);
                                availability = bikeObject.getString(AVAILABILITY);
                                accessories = bikeObject.getString(ACCESSORIES);
                                bikeOwnerInParse = bikeObject.getParseObject(BIKE_OWNER);
                                // Expects a bikeOwner pointer on the row, since its objectId is
                                // read without a null check.
                                bikeOwnerID = bikeObject.getParseObject(BIKE_OWNER).getObjectId();

                                //Retrieves the URL of the bike photos
                                ParseFile masterImage = (ParseFile) bikeObject.get(MASTER_IMAGE);
                                // Expects a masterImage file on the row.
                                masterPhotoURL = masterImage.getUrl();

                                bicyclePhotoURLList = new ArrayList<String>();
                                // Scans the fixed slots Image0 to Image4 that saveToParse writes
                                // and skips empty ones, so the URL list keeps upload order.
                                for (int i=0; i<5; i++) {
                                    ParseFile parseFile = (ParseFile) bikeObject.get ("Image" + Integer.toString(i));
                                    if (parseFile != null ) {
                                        bicyclePhotoURLList.add(parseFile.getUrl());
                                    }
                                }
                                reasonToReject = bikeObject.getString(REJECTION_REASON);

                                 //Calculate average ratings
                                 if (bikeObject.get(RATING_SUM) != null) {
                                     float sum = (float) bikeObject.getDouble(RATING_SUM);
                                     float count = (float) bikeObject.getDouble(RATING_COUNT);
                                     // For example, ratingSum 14 over ratingCount 4 gives an
                                     // average of 3.5.
                                     averageRating = sum / count;
                                 } else {
                                     averageRating = 0;
                                 }

                                // The callback runs before the caches are updated and receives the
                                // fetched object.
                                callback.onOtterBicycleLoadedFromParse(bikeObject);

                                 //Updates OtterBicycleCache
                                 if (OtterBicycle.this.bikeObjectID != null) {
                                     OtterApplication.getBicycleCache().put(OtterBicycle.this.bikeObjectID, OtterBicycle.this);
                                     Reservoir.putAsync("OTTER_BICYCLE_" + OtterBicycle.this.bikeObjectID, OtterBicycle.this, null);
                                 }

                            } else {
                                Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                callback.somethingWentWrong();
                            }

                            // Runs after both outcomes, so the dialog closes whether the fetch
                            // succeeded or not.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                 //If force reload is false, and data already available
                } else if (bikeObject.isDataAvailable()){

                    // No network call here: reached when forceReload is false and the ParseObject
                    // already holds data, even if local copies exist, so it recopies them from
                    // bikeObject exactly as the fetch branch does.
                    bikeObjectID = bikeObject.getObjectId();
                    bikeStatusCode= bikeObject.getString(BIKE_STATUS);
                    if (bikeStatusCode == null) {
                        bikeStatusCode = "BSC_1";
                    }
                    bikeName = bikeObject.getString(BIKE_NAME);
                    bikeDetails = bikeObject.getString(BIKE_DETAILS);
                    bikeType = bikeObject.getString(BIKE_TYPE);
                    riderHeight = bikeObject.getString(RIDER_HEIGHT);
                    pickUpLocation = LocationConnector.convertLocation(bikeObject.getParseGeoPoint(PICK_UP_LOCATION));
                    locationPromotion = bikeObject.getString (LOCATION_PROMO);
                    bikeValue = bikeObject.getInt(BIKE_VALUE);
                    availability = bikeObject.getString(AVAILABILITY);
                    accessories = bikeObject.getString(ACCESSORIES);
                    bikeOwnerInParse = bikeObject.getParseObject(BIKE_OWNER);
                    bikeOwnerID = bikeObject.getParseObject(BIKE_OWNER).getObjectId();

                    //Retrieves the URL of the bike photos
                    ParseFile masterImage = (ParseFile) bikeObject.get(MASTER_IMAGE);
                    masterPhotoURL = masterImage.getUrl();

                    bicyclePhotoURLList = new ArrayList<String>();
                    for (int i=0; i<5; i++) {
                        ParseFile parseFile = (ParseFile) bikeObject.get ("Image" + Integer.toString(i));
                        if (parseFile != null) {
                            bicyclePhotoURLList.add(parseFile.getUrl());
                        }
                    }
                    reasonToReject = bikeObject.getString(REJECTION_REASON);

                    //Calculate average ratings
                    if (bikeObject.get(RATING_SUM)!= null) {
                        float sum = (float) bikeObject.getDouble(RATING_SUM);
                        float count = (float) bikeObject.getDouble(RATING_COUNT);
                        averageRating = sum/count;
                    } else {
                        averageRating= 0;
                    }
                    callback.onOtterBicycleLoadedFromParse(bikeObject);

                    //Updates OtterBicycleCache
                    if (bikeObjectID != null) {
                        OtterApplication.getBicycleCache().put(bikeObjectID, this);
                        Reservoir.putAsync("OTTER_BICYCLE_"+bikeObjectID ,this,null);
                    }

            //If force reload is false, and data is not available
                } else {
                    // Reached when forceReload is false, the local copies exist and the
                    // ParseObject holds no data, as after unparcelling; the copies are kept and
                    // the callback gets the data-less object.
                    callback.onOtterBicycleLoadedFromParse(bikeObject);
                }
            }
    }

    /**
     * With an ImageView the master photo is displayed into it and only failures reach the
     * callback; without one the bitmap is decoded and handed to onBicycleMasterPhotoLoaded.
     * masterPhotoURL is set only by a load or by unparcelling, so this needs one of those first.
     */
    public void getMasterPhoto(final Context context, boolean forceReload, String progressMessage,
                               final ProgressBar progressSpinner ,final ImageView masterPhoto ,final OnBicycleMasterPhotoLoadedFromParse callback){
        // Fallback image put into the view when loading fails.
        final Drawable defaultBackground = context.getResources().getDrawable(R.drawable.bicycle_background);
        if (masterPhotoURL != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            final ProgressDialog progressDialog;
            if (progressMessage != null && !progressMessage.equals("")) {
                progressDialog = ProgressDialog.show(context, "", progressMessage, true);
            } else {
                progressDialog = null;
            }
            // Evicting the URL from both the memory and disk caches makes the loader fetch it from
            // the network again.
            if (forceReload) {
                MemoryCacheUtils.removeFromCache(masterPhotoURL, imageLoader.getMemoryCache());
                DiskCacheUtils.removeFromCache(masterPhotoURL, imageLoader.getDiskCache());
            }
            //To prevent NPE from occurring
            if (masterPhoto != null) {
                imageLoader.displayImage(masterPhotoURL, masterPhoto, new ImageLoadingListener() {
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
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ((ImageView)view).setImageDrawable(defaultBackground);
                        // The cause is rethrown only so it can be logged and its message shown in
                        // the Toast.
                        try {
                            throw failReason.getCause();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(context, "Failed to load master bike photo. " + t.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.somethingWentWrong();
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (progressSpinner != null) {
                            progressSpinner.setVisibility(View.GONE);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (progressSpinner != null) {
                            progressSpinner.setVisibility(View.GONE);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                // With neither a view nor a callback there is nowhere to deliver the bitmap, so
                // only the dialog is closed.
                if (callback!= null){
                    imageLoader.loadImage(masterPhotoURL, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            try {
                                throw failReason.getCause();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            Toast.makeText(context, "Failed to load master bike photo.",
                                    Toast.LENGTH_SHORT).show();
                            callback.somethingWentWrong();
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Delivers the decoded bitmap with the backing row; no view is touched
                            // in this branch.
                            callback.onBicycleMasterPhotoLoaded(bikeObject, loadedImage);

                        }
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if(progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        } else {
            // Without a URL, a listing still being created just logs, while a saved listing that
            // has not been loaded reports somethingWentWrong.
            if (isOtterBicycleCompletelyNew()) {
                Log.i("OtterBicycle", "User has just started creating a bike listing");
            } else {
                try {
                    throw new OtterException("Otter Bicycle not initialised.");
                } catch (OtterException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.somethingWentWrong();
                    }
                }
            }
        }
    }
    /**
     * Loads every URL in bicyclePhotoURLList in parallel and delivers the list once the loaded
     * count equals totalToLoad; bitmaps are added as they finish, so list order follows completion
     * order, not slot order. Nothing happens for a listing without an objectId.
     */
    public void getBicyclePhotoBitmapList(final Context context, boolean forceReload, String progressMessage,
                                            final ProgressBar progressSpinner ,final OnBicyclePhotoListLoadedFromParse callback) {
        if (!isOtterBicycleCompletelyNew()) {
            if (bicyclePhotoURLList != null && !bicyclePhotoURLList.isEmpty()
                    && bicyclePhotoURLList.get(0)!= null){
                final ArrayList<Bitmap> bitmapListOfBikePhotos = new ArrayList<Bitmap>();
                // Example: three URLs with one failure; totalToLoad drops to 2 and the list is
                // delivered when the second bitmap arrives, or by the failure handler if the
                // failure comes last.
                totalToLoad = bicyclePhotoURLList.size();
                for (String url : bicyclePhotoURLList) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // Each URL gets its own dialog, which only its own listener dismisses.
                    final ProgressDialog progressDialog;
                    if (progressMessage != null && !progressMessage.equals("")) {
                        progressDialog = ProgressDialog.show(context, "", progressMessage, true);
                    } else {
                        progressDialog = null;
                    }
                    if (forceReload) {
                        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
                        DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());                    }
                    //The list is delivered once every photo has either loaded or failed
                    imageLoader.loadImage(url, new ImageLoadingListener()
                    {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (progressSpinner != null) {
                                progressSpinner.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Lowering the expected count lets the remaining successes complete
                            // the list; each failure also calls somethingWentWrong, so a caller
                            // can receive both a failure and the final list.
                            totalToLoad -= 1;
                            try {
                                throw failReason.getCause();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            callback.somethingWentWrong();
                            if (bitmapListOfBikePhotos.size() == totalToLoad) {
                                callback.onBicyclePhotoListLoadedFromParse(bikeObject,bitmapListOfBikePhotos);
                                if (progressSpinner != null) {
                                    progressSpinner.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            bitmapListOfBikePhotos.add(bitmap);
                            if (bitmapListOfBikePhotos.size() == totalToLoad) {
                                callback.onBicyclePhotoListLoadedFromParse(bikeObject,bitmapListOfBikePhotos);
                                if (progressSpinner != null) {
                                    progressSpinner.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (progressSpinner != null) {
                                progressSpinner.setVisibility(View.GONE);
                            }
                            // A cancelled load delivers whatever has loaded so far without
                            // changing totalToLoad.
                            callback.onBicyclePhotoListLoadedFromParse(bikeObject,bitmapListOfBikePhotos);
                        }
                    });
                }
            }  else {
                // Reached when no photo URLs have been loaded yet.
                try {
                    throw new OtterException("Otter Bicycle Not Initialised.");
                } catch (OtterException e) {
                    e.printStackTrace();
                    callback.somethingWentWrong();
                }
            }
        }
    }

    /**
     * Toggles an approved listing between ACTIVE (BSC_4) and INACTIVE (BSC_5) and saves the row;
     * for any other status nothing happens and the callback is never called.
     */
    public void enableDisableBikeListing(final Context context, final setBikeEnabledDisabled callback) {
        if (isBikeApproved()) {
            if (isBikeActive()){
            this.bikeObject.put(BIKE_STATUS, "BSC_5");
            } else {
            this.bikeObject.put(BIKE_STATUS, "BSC_4");
            }

            final ProgressDialog progressDialog = ProgressDialog.show(context, "",
                    "Completing your request...", true);
            this.bikeObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e==null) {
                        // The local code is re-read from the saved object, so it changes only on
                        // success, and the callback receives the new active state.
                        OtterBicycle.this.bikeStatusCode= OtterBicycle.this.bikeObject.getString(BIKE_STATUS);
                        OtterApplication.getBicycleCache().put(OtterBicycle.this.bikeObject.getObjectId(), OtterBicycle.this);
                        Reservoir.putAsync("OTTER_BICYCLE_" + OtterBicycle.this.bikeObjectID, OtterBicycle.this, null);
                        callback.onBikeSettingComplete(OtterBicycle.this.isBikeActive());
                    } else {
                        callback.somethingWentWrong();
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to complete your request.", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        }
    }
    /**
     * Returns the held list unless it is empty or forceReload is set; otherwise queries the
     * reviews that point at this bike, loads each through OtterReview.loadReviewFromParse, and
     * reports once every result is accounted for as a written or an empty review.
     */
    public void getBikeReviewsFromParse(final Context context, final Boolean forceReload, final String message, final OnReviewLoadedFromParseCallback callback) {
        // A bike whose reviews all lack text keeps an empty list, so it queries again on every
        // call.
        if (otterReviewList == null || otterReviewList.size() == 0 || forceReload) {
            ProgressDialog progressDialog;
            if (message != null && !message.equals("")) {
                progressDialog = ProgressDialog.show(context, "", message);
            } else {
                progressDialog = null;
            }

            ParseQuery <ParseObject> reviewQuery = new ParseQuery<ParseObject>(OtterReview.getREVIEW_CLASS());
            reviewQuery.whereEqualTo(OtterReview.REVIEWED_BICYCLE, bikeObject);

            final ProgressDialog finalProgressDialog = progressDialog;
            reviewQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> results, ParseException e) {
                    if (e==null) {
                        // Reset before counting, because both counters are compared against
                        // results.size() to detect completion.
                        otterReviewList = new ArrayList<OtterReview>();
                        averageRating = 0;
                        noReviewContentCount = 0;
                        //Nothing to load, so report the empty list right away
                        if (results.isEmpty()) {
                            callback.onReviewListLoaded(otterReviewList, averageRating);
                            if (finalProgressDialog != null) {
                                finalProgressDialog.dismiss();
                            }
                        }
                        for (ParseObject reviewObject : results) {
                            final OtterReview otterReview = new OtterReview(reviewObject);
                            otterReview.loadReviewFromParse(context, new OtterReview.onReviewLoadedCallback() {
                                @Override
                                public void onReviewLoadedSuccessfully(String reviewContent, float rating, DateTime reviewDateTime) {
                                    if (reviewContent.equals("")) {
                                       noReviewContentCount++;
                                    } else {
                                        otterReviewList.add(otterReview);
                                    }
                                    // Each rating adds rating divided by n, so after all n arrive
                                    // averageRating is the plain mean: ratings 4, 5 and 3 add 1.33
                                    // + 1.67 + 1.0 = 4.0. Reviews with empty text still count
                                    // toward it.
                                    averageRating += rating / results.size();

                                    // Done when every result sits either in the list or in
                                    // noReviewContentCount.
                                    if (results.size() == (otterReviewList.size() + noReviewContentCount)) {
                                        callback.onReviewListLoaded(otterReviewList, averageRating);
                                        if (finalProgressDialog != null) {
                                            finalProgressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void somethingWentWrong() {
                                    if (finalProgressDialog != null) {
                                        finalProgressDialog.dismiss();
                                    }
                                    callback.somethingWentWrong();
                                }
                            });
                        }
                    } else {
                        if (finalProgressDialog != null) {
                            finalProgressDialog.dismiss();
                        }
                        e.getStackTrace();
                        Toast.makeText(context, "Failed to get Review List.",
                                Toast.LENGTH_SHORT).show();
                        callback.somethingWentWrong();
                    }
                }
            });
        } else {
            // The held list comes back with whatever averageRating the last load or review fetch
            // left.
            callback.onReviewListLoaded(otterReviewList, averageRating);
        }
    }

    ////////////////////
    // RIDER METHODS  //
    ////////////////////
    //Checks if bike has been approved (active or inactive)
    public Boolean isBikeApproved() {
        // Approved means ACTIVE or INACTIVE according to the BSC arrays; bikeStatusCode must be
        // non-null here.
        return  bikeStatusCode.equals("BSC_4") ||
                bikeStatusCode.equals("BSC_5");
    }
    public Boolean isBikeActive() {
        return bikeStatusCode.equals("BSC_4");
    }
    public Boolean isBikeInactive() {
        return bikeStatusCode.equals("BSC_5");
    }
    public Boolean isBikeBanned() {
        return bikeStatusCode.equals("BSC_X");
    }

    //Checks if a given user instance is the owner or not.
    public Boolean isUserOwner(OtterUser rider){
        // Compares objectIds, so bikeOwnerID must have been set by a load or a Parcel first.
        if (rider.getOtterUserParseID()!= null &&
                bikeOwnerID.equals(rider.getOtterUserParseID())) {
            return true;
        } else {
            return false;
        }
    }
    //Calculates rental rates
    public double getRentalRates (Context context, Boolean hourlyRate, Boolean revenue) {
        // Each table row is read as [hourly rate, daily rate, value ceiling]; the first row whose
        // ceiling is at least the capped value sets the rate, so rows are expected in ascending
        // ceiling order, and if none matches the rate stays 0.
        ArrayList<ArrayList<Double>> table = AppConfig.getHourlyDailyRateTable(context);
        Double rate = 0.0;
        Double value = bikeValue;
        // Values above the configured maximum are priced as that maximum, so the most valuable
        // bikes still match a row.
        if (value > AppConfig.getMaxBikeValueRate(context)) {
            value = AppConfig.getMaxBikeValueRate(context);
        }
        for (ArrayList<Double> a : table) {
            if (value <= a.get(2)) {
                if (hourlyRate) {
                    rate = a.get(0);
                } else {
                    rate = a.get(1);
                }
                break;
            }
        }
        // revenue true scales the base rate by the owner payout rate, false by the renter price
        // rate, and null leaves it as is.
        if (revenue != null) {
            if (revenue) {
                rate = rate * AppConfig.getOwnerPayoutRate(context);
            } else {
                rate = rate * AppConfig.getRenterPriceRate(context);
            }
        }
        // Rounds to two decimals: 7.456 becomes 745.6, rounds to 746, and returns 7.46.
        return Math.round(rate*100.0) / 100.0;
    }



    /////////////////////
    //  GET METHODS    //
    /////////////////////
    public ParseObject getBikeObject() { return bikeObject; }
    public String getBikeOwnerIDInParse() { return bikeOwnerID; }
    public ParseObject getBikeOwnerInParse () {return bikeOwnerInParse;}
    public String getBikeName() {
        return bikeName;
    }
    public String getBikeDetails() {
        return bikeDetails;
    }
    public String getBikeType() {
        return bikeType;
    }
    public String getRiderHeight() {
        return riderHeight;
    }
    public String getAccessories() {
        return accessories;
    }
    public LatLng getPickUpLocation() {
        return pickUpLocation;
    }
    public String getLocationPromotion() {
        return locationPromotion;
    }
    public double getBikeValue() {
        return bikeValue;
    }

    public String getAvailability() { return availability; }
    public String getBikeStatusCode() { return bikeStatusCode; }
    /**
     * Replaces only the local owner reference; bikeOwnerID and the Parse row are left unchanged.
     */
    public void setBikeOwnerInParse (ParseUser user) { this.bikeOwnerInParse = user;}
    public String getReasonToReject() { return reasonToReject;}
    /**
     * The arrays are returned by reference, so a caller writing into one changes this instance's
     * tables.
     */
    public String [] getBSCList(){ return BSCList;}
    public String [] getBSCTitle(){ return BSCTitle;}
    public String [] getBSCMessage(){ return BSCMessage;}
    public float getAverageRating(){ return averageRating;}
    /**
     * Null for a listing not yet saved or loaded.
     */
    public String getBikeObjectID(){ return bikeObjectID;}

    ////////////////////
    // INTERFACES     //
    ////////////////////
    public interface OnBicycleLoadedFromParse {
        void onOtterBicycleLoadedFromParse(ParseObject object);
        void somethingWentWrong();
    }
    public interface OnBicycleMasterPhotoLoadedFromParse {
        void onBicycleMasterPhotoLoaded(ParseObject object, Bitmap masterPhoto);
        void somethingWentWrong();
    }
    public interface OnBicyclePhotoListLoadedFromParse {
        void onBicyclePhotoListLoadedFromParse(ParseObject object, ArrayList<Bitmap> bicyclePhotoList);
        void somethingWentWrong();
    }
    public interface OnSaveToParseComplete {
        void onSaveComplete();
        void somethingWentWrong();
    }
    public interface setBikeEnabledDisabled {
        /**
         * Returns an OtterBicycle, but enableDisableBikeListing ignores the returned value.
         */
        OtterBicycle onBikeSettingComplete(boolean isActive);
        void somethingWentWrong();
    }
    public interface OnReviewLoadedFromParseCallback {
        void onReviewListLoaded(List <OtterReview> otterReviewList, float averageRating);
        void somethingWentWrong();
    }

    /////////////////////
    // PARCELABLE //
    /////////////////////
    // Parcelling part
    protected OtterBicycle(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // corrupts every field after the change.
        this.bikeObjectID = in.readString();
        // Rebuilds the row as an objectId-only ParseObject with no data, so a later load without
        // forceReload keeps the parcelled copies.
        this.bikeObject = ParseObject.createWithoutData(BIKE_CLASS, this.bikeObjectID);
        this.bikeOwnerID = in.readString();
        // The owner pointer is recreated against class otterUser from the id alone.
        this.bikeOwnerInParse = ParseObject.createWithoutData("otterUser", this.bikeOwnerID);
        this.bikeName = in.readString();
        this.bikeDetails = in.readString();
        this.bikeType = in.readString();
        this.riderHeight = in.readString();
        this.accessories = in.readString();
        this.pickUpLocation = (LatLng) in.readValue(LatLng.class.getClassLoader());
        this.locationPromotion = in.readString();
        this.bikeValue= in.readDouble();
        this.availability = in.readString();
        // A marker byte of 0x01 precedes a list and 0x00 stands for null, matching writeToParcel.
        if (in.readByte() == 0x01) {
            otterReviewList = new ArrayList<OtterReview>();
            in.readList(otterReviewList, OtterReview.class.getClassLoader());
        } else {
            otterReviewList = null;
        }
        this.averageRating = in.readFloat();
        if (in.readByte() == 0x01) {
            bicyclePhotoURLList = new ArrayList<String>();
            in.readList(bicyclePhotoURLList, String.class.getClassLoader());
        } else {
            bicyclePhotoURLList = null;
        }
        this.masterPhotoURL = in.readString();
        this.bikeStatusCode= in.readString();
        this.reasonToReject = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // bikeObject itself is not written; only its objectId travels, and the reader rebuilds the
        // object from it.
        dest.writeString(bikeObjectID);
        dest.writeString(bikeOwnerID);
        dest.writeString(bikeName);
        dest.writeString(bikeDetails);
        dest.writeString(bikeType);
        dest.writeString(riderHeight);
        dest.writeString(accessories);
        // writeValue records the value's type, so readValue can rebuild the LatLng or return null.
        dest.writeValue(pickUpLocation);
        dest.writeString(locationPromotion);
        dest.writeDouble(bikeValue);
        dest.writeString(availability);
        if (otterReviewList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(otterReviewList);
        }

        dest.writeFloat(averageRating);
        if (bicyclePhotoURLList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(bicyclePhotoURLList);
        }

        dest.writeString(masterPhotoURL);
        dest.writeString(bikeStatusCode);
        dest.writeString(reasonToReject);
    }

    /**
     * Required by Parcelable; every instance read from a Parcel goes through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OtterBicycle> CREATOR = new Parcelable.Creator<OtterBicycle>() {
        @Override
        public OtterBicycle createFromParcel(Parcel in) {
            return new OtterBicycle(in);
        }

        @Override
        public OtterBicycle[] newArray(int size) {
            return new OtterBicycle[size];
        }
    };
}
