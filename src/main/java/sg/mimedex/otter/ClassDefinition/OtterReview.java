/*
 * Creates and loads review records in Parse that rate either a bicycle or a renter, and passes
 * them between components as a Parcelable. saveReviewToParse writes a record only from an instance
 * built with no arguments. It shows a progress dialog, attaches the author, the reviewed entity,
 * the transaction, the text, the rating and the time, and saves in the background.
 * loadReviewFromParse reads the fields from data already loaded or after a background fetch, and
 * caches the reviewed entity's ID for parcelling. Outcomes come back through the two nested
 * callback interfaces.
 */
package sg.mimedex.otter.ClassDefinition;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.joda.time.DateTime;

import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.Utilities.OtterException;

public class OtterReview implements Parcelable{

    /**
     * These are static so other code can read the class name and the two pointer keys through the
     * static getters without creating an instance.
     */
    static String REVIEW_CLASS = "otterReview" ;
    static String REVIEWED_BICYCLE = "bicycleReviewed" ;
    static String REVIEWED_RENTER = "renterReviewed" ;

    String AUTHOR_OBJECT = "authorReviewer" ;
    String TRANSACTION = "otterTransaction" ;
    String REVIEW_CONTENT = "reviewContent" ;
    String REVIEW_RATING = "reviewRating" ;
    String REVIEW_TIME = "reviewTime";

    private ParseObject otterParseReview ;
    private String otterReviewID ;
    /**
     * After loading, at most one of these ID and pointer pairs is set; a bicycle pointer takes
     * precedence over a renter pointer.
     */
    private String bicycleBeingReviewedID ;
    private String renterBeingReviewedID ;
    private ParseObject bicycleBeingReviewed ;
    private ParseObject renterBeingReviewed ;
    private String reviewContent ;
    /**
     * A primitive, so it is 0 before loading and is always written to the parcel.
     */
    private float reviewRating ;
    private DateTime reviewTime ;

    public OtterReview (ParseObject parseReview) {
        this.otterParseReview = parseReview ;
        this.otterReviewID = parseReview.getObjectId() ;
    }

    public OtterReview (String otterReviewID) {
        this.otterParseReview = ParseObject.createWithoutData(REVIEW_CLASS,otterReviewID) ;
        this.otterReviewID = otterReviewID;
    }

    /**
     * The only constructor that leaves the ParseObject null, which saveReviewToParse requires
     * before it creates a record.
     */
    public OtterReview () {

        this.otterParseReview = null ;
        this.otterReviewID = null ;
    }


    // save review to parse
    public void saveReviewToParse(final Context context ,
                                  ParseUser validUser,
                                  ParseObject entityBeingReviewed,
                                  ParseObject transaction,
                                  String content,
                                  float rating,
                                  final DateTime reviewTime,
                                  final onReviewSavedCallback callback ) {

        // only a new review can be saved; an existing review cannot be updated
        if (otterParseReview == null) {

            // The dialog is dismissed in the save callback after either outcome, so it stays
            // visible until the background save finishes.
            final ProgressDialog progressDialog = ProgressDialog.show(context,"" , "Saving your review...");

            otterParseReview = ParseObject.create(REVIEW_CLASS);
            otterParseReview.put(AUTHOR_OBJECT, OtterApplication.getMainOtterUser(context).getOtterUserParse());

            // Only the class name otterBicycle goes to the bicycle key; an entity of any other
            // class is stored as the reviewed renter.
            if (entityBeingReviewed.getClassName().equals("otterBicycle")) {
                otterParseReview.put(REVIEWED_BICYCLE, entityBeingReviewed);
            } else {
                otterParseReview.put(REVIEWED_RENTER, entityBeingReviewed);
            }

            otterParseReview.put(TRANSACTION, transaction);
            otterParseReview.put(REVIEW_CONTENT, content);
            // The float rating is stored as a number; loading reads it with getDouble and narrows
            // it back to float.
            otterParseReview.put(REVIEW_RATING, rating);
            otterParseReview.put(REVIEW_TIME,reviewTime.getMillis());

            // The ACL gives the public read access, grants write access to no one, and explicitly
            // denies read access to validUser.
            ParseACL acl = new ParseACL();
            acl.setPublicWriteAccess(false);
            acl.setPublicReadAccess(true);
            acl.setReadAccess(validUser,false);
            otterParseReview.setACL(acl);

            // save review details
            otterParseReview.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        callback.onReviewSavedSuccessfully();
                    } else {
                        e.printStackTrace();
                        Toast.makeText(context, "Failed to submit your review." + e, Toast.LENGTH_SHORT).show();
                        callback.somethingWentWrong();
                    }

                    // Runs after the callback, whichever outcome it reported.
                    progressDialog.dismiss();
                }
            });


        }

        else {
            // Reached when the instance already holds an object; the exception is caught at once,
            // and the user sees a toast while the caller receives somethingWentWrong.
            try {
                throw new OtterException("You cannot update a review.");
            } catch (OtterException e) {
                e.printStackTrace();
                Toast.makeText(context,"You are not allowed to update a review.",Toast.LENGTH_SHORT).show();
                callback.somethingWentWrong();
            }
        }

    }


    // pull review from parse
    public void loadReviewFromParse(final Context context , final onReviewLoadedCallback callback) {
        // Requires otterParseReview to be non-null, so it works on instances from the ParseObject,
        // ID or Parcel constructors but not on one from the no-argument constructor.
        if (otterParseReview.isDataAvailable()) {
            bicycleBeingReviewed = otterParseReview.getParseObject(REVIEWED_BICYCLE) ;
            renterBeingReviewed = otterParseReview.getParseObject(REVIEWED_RENTER) ;

            // Only the first non-null pointer's ID is cached; the other ID field keeps whatever
            // value it already had.
            if (bicycleBeingReviewed != null) {
                bicycleBeingReviewedID = bicycleBeingReviewed.getObjectId() ;
            }

            else if (renterBeingReviewed != null) {
                renterBeingReviewedID = renterBeingReviewed.getObjectId() ;
            }

            reviewContent = otterParseReview.getString(REVIEW_CONTENT) ;
            reviewRating = (float) otterParseReview.getDouble(REVIEW_RATING);
            reviewTime = new DateTime(otterParseReview.get(REVIEW_TIME));

            callback.onReviewLoadedSuccessfully(reviewContent,reviewRating,reviewTime);
        }

        else {
            // Without loaded data, the fields come from a background fetch, and the callback fires
            // from inside it.
            otterParseReview.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // The fetched object replaces the held one, so a later call reads the
                        // loaded data directly without fetching again.
                        otterParseReview = object ;

                        bicycleBeingReviewed = otterParseReview.getParseObject(REVIEWED_BICYCLE) ;
                        renterBeingReviewed = otterParseReview.getParseObject(REVIEWED_RENTER) ;

                        if (bicycleBeingReviewed != null) {
                            bicycleBeingReviewedID = bicycleBeingReviewed.getObjectId() ;
                        }

                        else if (renterBeingReviewed != null) {
                            renterBeingReviewedID = renterBeingReviewed.getObjectId() ;
                        }

                        reviewContent = object.getString(REVIEW_CONTENT) ;
                        reviewRating = (float) otterParseReview.getDouble(REVIEW_RATING);
                        reviewTime = new DateTime(object.get(REVIEW_TIME));

                        callback.onReviewLoadedSuccessfully(reviewContent,reviewRating,reviewTime);

                    }
                    else {
                        e.getStackTrace();
                        callback.somethingWentWrong();
                    }
                }
            });
        }
    }



    // get class details
    public static String getREVIEW_CLASS() {
        return REVIEW_CLASS;
    }

    public static String getReviewedBicycle() {
        return REVIEWED_BICYCLE;
    }

    public static String getReviewedRenter() {
        return REVIEWED_RENTER;
    }

    // get object details
    public ParseObject getOtterParseReview() {
        return otterParseReview;
    }

    public String getOtterReviewID() {
        return otterReviewID;
    }



    // get review details
    public String getReviewContent() {
        return reviewContent;
    }

    public float getReviewRating() {
        return reviewRating;
    }

    public DateTime getReviewTime() {
        return reviewTime;
    }



    public interface onReviewSavedCallback {
        void onReviewSavedSuccessfully();
        void somethingWentWrong() ;
    }

    public interface onReviewLoadedCallback {
        void onReviewLoadedSuccessfully( String reviewContent, float reviewRating, DateTime reviewTime);
        void somethingWentWrong();
    }




    // parcelable implementation

    protected OtterReview(Parcel in) {
        // Reads values in the order writeToParcel writes them, and rebuilds the review itself as a
        // pointer from its ID.
        otterReviewID = in.readString();
        otterParseReview = ParseObject.createWithoutData(REVIEW_CLASS, otterReviewID);
        bicycleBeingReviewedID = in.readString();
        renterBeingReviewedID = in.readString();
        // The reviewed entity is rebuilt as a bare pointer in class otterBicycle or otterUser,
        // with the bicycle ID checked first, as in loading.
        if (bicycleBeingReviewedID != null) {
            bicycleBeingReviewed = ParseObject.createWithoutData("otterBicycle", bicycleBeingReviewedID);
        }
        else if (renterBeingReviewedID != null) {
            renterBeingReviewed = ParseObject.createWithoutData("otterUser", renterBeingReviewedID);
        }
        reviewContent = in.readString();
        reviewRating = in.readFloat();
        // DateTime is carried as a serialized value and may be null if the review was never
        // loaded.
        reviewTime = (DateTime) in.readValue(DateTime.class.getClassLoader());
    }

    public static final Creator<OtterReview> CREATOR = new Creator<OtterReview>() {
        @Override
        public OtterReview createFromParcel(Parcel in) {
            return new OtterReview(in);
        }

        @Override
        public OtterReview[] newArray(int size) {
            return new OtterReview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only IDs and loaded values are written, never ParseObjects. Keep this order in step with
        // the Parcel constructor.
        dest.writeString(otterReviewID);
        dest.writeString(bicycleBeingReviewedID);
        dest.writeString(renterBeingReviewedID);
        dest.writeString(reviewContent);
        dest.writeFloat(reviewRating);
        dest.writeValue(reviewTime);
    }
}
