/*
 * Models one bicycle rental between a renter and an owner, and mirrors it in three places: a Parse
 * cloud object, the in-memory cache on OtterApplication, and Reservoir disk storage under
 * "OTTER_TRANS_" plus the object id. A status code string from OTCodeList decides which actions
 * are allowed and which text each party sees. Remote changes go through ParseObject saves, some
 * after first getting the time from NetworkTimeTask. Only a successful save changes the local
 * fields, refreshes the cache and storage and fires the caller's callback. Instances from
 * constructOtterTransaction need getTransactionDetailsFromParse before the status and party checks
 * mean anything, since codes, ids and times start empty. Parcel support carries ids and scalar
 * fields, not fetched Parse data.
 */
package sg.mimedex.otter.ClassDefinition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.anupcowkur.reservoir.Reservoir;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.NetworkTimeTask;
import sg.mimedex.otter.Utilities.PushNotifier;

/**
 * Implements Parcelable so a transaction can be passed between Android components; writeToParcel
 * and the Parcel constructor fix the field order.
 */
public class OtterTransaction implements Parcelable {
    // Otter Transaction table names
    private static final String OTTER_TRANSACTION_CLASS = "otterTransaction";
    /**
     * Column keys of the Parse class; every save below and both read blocks in
     * getTransactionDetailsFromParse must use the same key, and the public static getters expose
     * some of them to other queries.
     */
    private static final String OTTER_BICYCLE = "otterBicycle";
    private static final String OTTER_OWNER = "otterOwner";
    private static final String OTTER_USER = "otterUser";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String RENTAL_NOTE = "rentalNote";
    private static final String RENTAL_FEE = "rentalFee";
    private static final String OTTER_TRANSACTION_CODE = "otterTransactionCode";
    private static final String USER_REVIEW_MADE = "userMadeReview";
    private static final String OWNER_REVIEW_MADE = "ownerMadeReview";
    private static final String ACTUAL_RENTAL_START = "actualRentalStartTime";
    private static final String ACTUAL_RENTAL_END = "actualRentalEndTime";
    private static final String CANCEL_REASON = "cancelationReason";
    private static final String OWNER_MADE_PAYOUT = "ownerRequestPayout";
    private static final String DID_OWNER_CANCEL = "didOwnerCancel";
    private static final String CANCEL_TIME = "cancelTime";
    private static final String OWNER_READ_MESSAGE = "ownerReadMessage";
    private static final String USER_READ_MESSAGE = "userReadMessage";
    private static final String REQUEST_TIME = "requestTime";
    private static final String APPROVED_TIME = "approvedTime";
    private static final String PAYMENT_INFO = "paymentInfo";
    /**
     * Status codes in lifecycle order; the two description arrays below run parallel to it, so
     * entry i of each describes OTCodeList[i], for example index 9 is OTC_W and reads "Rental
     * Expired". A new code needs an entry at the same index in both arrays. This array must stay
     * declared above otterTransactionCode, whose initializer reads it, because field initializers
     * run in declaration order.
     */
    protected String[] OTCodeList = {"OTC_0", "OTC_1", "OTC_2", "OTC_3", "OTC_4", "OTC_5", "OTC_X", "OTC_Y", "OTC_Z", "OTC_W", "OTC_2A", "OTC_2B"};
    /**
     * Owner-facing text; the entry ending in "in " is completed with a remaining-time string by
     * getOwnerStatusDescriptionFromOTC.
     */
    protected String[] OTCOwnerStatusDescription = {"No status", "New Request, Accept in ", "Pending Payment", "Payment Made, Rental Finalised", "Rental in Progress", "Rental Completed", "Rental Cancelled", "Renter Deleted", "Owner Rejected", "Rental Expired", "Payment Made, Verifying", "Payment Has Issues"};
    /**
     * Renter-facing text; "Approved, Pay in " gets the time left to pay appended by
     * getUserStatusDescriptionFromOTC.
     */
    protected String[] OTCUserStatusDescription = {"Request Not Made", "Pending Approval", "Approved, Pay in ", "Payment Made, Rental Finalised", "Rental in Progress", "Rental Completed", "Rental Cancelled", "Renter Deleted", "Owner Rejected", "Rental Expired", "Payment Made, Verifying", "Payment Has Issues"};
    /**
     * Backing Parse object; saves go through it, and the fetched result replaces it when
     * getTransactionDetailsFromParse queries the cloud.
     */
    private ParseObject otterParseTransaction;
    private ParseObject otterBicycleParse;
    /**
     * Ids are kept beside each ParseObject so party checks and parcelling can work from ids alone;
     * the setters that take a ParseObject refresh both.
     */
    private String otterBicycleID;
    private ParseObject otterOwnerParse;
    private String otterOwnerID;
    private ParseObject otterUserParse;
    private String otterUserID;
    /**
     * Starts as OTC_0 ("No status" for the owner, "Request Not Made" for the renter) until a
     * request is saved or details are loaded.
     */
    private String otterTransactionCode = OTCodeList[0];
    private DateTime rentalStartTime;
    private DateTime rentalEndTime;
    private String rentalNote;
    /**
     * Boxed so that a fee with no value can be parcelled as null, marked by a leading 0 byte.
     */
    private Double rentalFee;
    private String cancellationReason;
    /**
     * Boxed flags allow null, which writeToParcel encodes as byte 2 rather than 0 or 1.
     */
    private Boolean didOwnerCancel;
    private DateTime cancellationTime;
    private Boolean userMadeReview = false;
    private Boolean ownerMadeReview = false;
    private Boolean ownerRequestedPayout = false;
    private Boolean ownerReadMessage = false;
    private Boolean userReadMessage = false;
    private DateTime requestTime;
    private DateTime approvedTime;
    /**
     * Taken from the Parse object's updatedAt when details are loaded, or from a parcel; nothing
     * else in this class sets it.
     */
    private DateTime latestUpdateTime;
    private String otterTransactionID;
    /**
     * Counts automatic resaves of a status update after failures; shared by the recursive calls of
     * updateNewOTCToParse and reset to 0 on success.
     */
    private int retryCount = 0;
    /**
     * Bank transfer record written by renterPayingMoney: index 0 is the method tag, 1 the renter's
     * details, 2 the rejection reason text.
     */
    private List<String> paymentInfo;

    /**
     * Returns one shared instance per Parse object where possible. The in-memory cache is checked
     * first, then Reservoir storage under "OTTER_TRANS_" plus the object id, and only then is a
     * new instance built. A storage error is printed and falls back to a fresh instance. A fresh
     * instance holds only the Parse object and its id, so call getTransactionDetailsFromParse
     * before reading status or times. Passing true for forceNewConstruct skips both stores and
     * does not put the new instance into them either.
     */
    public static OtterTransaction constructOtterTransaction(ParseObject parseTransaction, Boolean forceNewConstruct){
        OtterTransaction transaction;

        if(forceNewConstruct){
            // Forced to create a new object, so skip cache and storage
            transaction = new OtterTransaction(parseTransaction);
        } else {
            // Otherwise, we try to get it from cache or store if exists
            transaction = OtterApplication.getTransactionCache().get(parseTransaction.getObjectId());

            // A null from the cache sends the lookup on to disk storage.
            if(transaction == null){
                try {
                    // Not in cache, we attempt to retrieve it from storage
                    if(Reservoir.contains("OTTER_TRANS_" + parseTransaction.getObjectId())){
                        // Reservoir reads the stored copy back as an OtterTransaction; it reflects
                        // the state at the last putAsync for this id, not necessarily the cloud
                        // row.
                        transaction = Reservoir.get("OTTER_TRANS_" + parseTransaction.getObjectId(), OtterTransaction.class);
                    } else {
                        // Not in cache nor storage, so let's create it from fresh
                        transaction = new OtterTransaction(parseTransaction);
                    }
                } catch (Exception e) {
                    // Printed only; the line below still gives the caller a usable instance.
                    e.printStackTrace();
                    // Exception encountered, we create it from fresh
                    transaction = new OtterTransaction(parseTransaction);
                }
            }
        }

        return transaction;
    }

    /**
     * Used by constructOtterTransaction; takes only the object and its id, leaving the code at
     * OTC_0 and the times null until details are loaded.
     */
    private OtterTransaction(ParseObject parseTransaction){
        // Basic initialising when using existing parse object
        this.otterParseTransaction = parseTransaction;
        this.otterTransactionID = otterParseTransaction.getObjectId();
    }

    /**
     * No object id exists until the first save; initiateNewTransactionRequest stores it
     * afterwards, and the update methods refuse to run while it is null.
     */
    public OtterTransaction(){
        // This is called when constructing a brand new Otter Transaction with no details
        this.otterParseTransaction = new ParseObject(OTTER_TRANSACTION_CLASS);
    }

    /**
     * Finds the code's position in OTCodeList and returns the owner text at the same index. For
     * OTC_1 the time left to accept is appended, so with 1 day 2 hours 5 minutes left it returns
     * "New Request, Accept in 1D 2H 5M". For OTC_5 with no owner review, ", Leave a Review" is
     * added. A code not in OTCodeList gives index -1 and the array read throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getOwnerStatusDescriptionFromOTC(String aCode){
        if(aCode.equals("OTC_1"))
            return (OTCOwnerStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)] + getDaysHoursMinsStringFromPeriod(durationToExpiry(new DateTime())));
        else if (aCode.equals("OTC_5") && (ownerMadeReview == null || ownerMadeReview == false)){
            return (OTCOwnerStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)] + ", Leave a Review");
        }
        else
            return OTCOwnerStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)];
    }

    /**
     * Same lookup as the owner variant but keyed to the renter's wait. For OTC_2 the time left to
     * pay is appended, and for OTC_5 with no renter review ", Leave a Review" is appended. A null
     * review flag counts as no review.
     */
    public String getUserStatusDescriptionFromOTC(String aCode){
        if(aCode.equals("OTC_2"))
            return (OTCUserStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)] + getDaysHoursMinsStringFromPeriod(durationToExpiry(new DateTime())));
        else if (aCode.equals("OTC_5") && (userMadeReview == null || userMadeReview == false))
            return (OTCOwnerStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)] + ", Leave a Review");
        else
            return OTCUserStatusDescription[Arrays.asList(OTCodeList).indexOf(aCode)];
    }

    /**
     * True for OTC_2 through OTC_5, the codes from approval to completion; the verifying and
     * rejected-payment codes OTC_2A and OTC_2B are not included.
     */
    public Boolean hasOwnerApproved(){
        return (otterTransactionCode.equals(OTCodeList[2]) || otterTransactionCode.equals(OTCodeList[3]) || otterTransactionCode.equals(OTCodeList[4]) || otterTransactionCode.equals(OTCodeList[5]));
    }

    public Boolean isMessagingAndCallingAllowed(){
        // Messaging and calling allowed only when payment is made and rental is pending or in progress
        return otterTransactionCode.equals("OTC_3") || otterTransactionCode.equals("OTC_4");
    }

    /**
     * These four codes are indexes 6 to 9 of OTCodeList: OTC_X, OTC_Y, OTC_Z and OTC_W.
     */
    public Boolean hasRentalBeenDefaulted(){
        // Return whether current rental transaction status is "Rental Cancelled / "Renter Deleted" / "Owner Rejected" / "Rental Expired"
        return otterTransactionCode.equals(OTCodeList[6]) || otterTransactionCode.equals(OTCodeList[7]) || otterTransactionCode.equals(OTCodeList[8]) || otterTransactionCode.equals(OTCodeList[9]);

    }

    /**
     * Indexes 3 to 5, that is OTC_3, OTC_4 and OTC_5; commenceOrEndBikeRentalToParse uses this as
     * its gate.
     */
    public Boolean isRentalFinalisedAndPaymentMade(){
        // Return whether current rental has been finalised and payment made
        return otterTransactionCode.equals(OTCodeList[3]) || otterTransactionCode.equals(OTCodeList[4]) || otterTransactionCode.equals(OTCodeList[5]);
    }

    /**
     * Matches the given user's getUserSecretParseID against the stored renter id. Before details
     * are loaded otterUserID is null and no user matches. Only OTC_2 qualifies, not OTC_2B.
     */
    public Boolean canIMakePayment(OtterUser otterUser){
        // Return whether current user can and should make payment now as a RENTER
        return (otterUser.getUserSecretParseID().equals(otterUserID) && otterTransactionCode.equals(OTCodeList[2]));
    }

    /**
     * Only OTC_4 counts; commenceOrEndBikeRentalToParse sets it when commence is true.
     */
    public Boolean hasRentalStarted(){
        // Return whether current rental is currently in progress
        return otterTransactionCode.equals(OTCodeList[4]);
    }

    /**
     * Gets the main user's id and checks the review flag for their side: the owner's flag if the
     * id matches otterOwnerID, otherwise the renter's. Any code other than OTC_5 returns false
     * before either flag is read.
     */
    public Boolean hasRentalCompleted(Context context){
        // Return whether current rental has been completed and the correct person has left a review for it
        return (otterTransactionCode.equals("OTC_5") && (
                (isParseUserIDOwner(OtterApplication.getMainOtterUser(context).getOtterUserParseID()) && ownerMadeReview) ||
                        (!isParseUserIDOwner(OtterApplication.getMainOtterUser(context).getOtterUserParseID()) && userMadeReview)));
    }

    /**
     * Formats as the unpadded day, the full month name, then the year; month names follow the
     * default locale.
     */
    public String getStringForDate(DateTime targetDate){
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d MMMM y");

        return fmt.print(targetDate);
    }

    /**
     * Twelve-hour clock with a zero-padded hour and an AM/PM marker, so 14:05 prints as "02:05 PM"
     * in an English locale.
     */
    public String getStringForTime(DateTime targetTime){
        DateTimeFormatter fmt = DateTimeFormat.forPattern("hh:mm a");

        return fmt.print(targetTime);
    }

    /**
     * Splits the booked span into days and time fields only, with no weeks or months, and rounds
     * any minutes up to a whole hour. Example: a booking of 1 day 3 hours 20 minutes becomes 1 day
     * 4 hours. Seconds and milliseconds are not checked, so a span of exactly 3 hours plus 30
     * seconds keeps its 30 seconds.
     */
    public Period rentalDurationToDaysHours(){
        Period thePeriod = new Period(rentalStartTime, rentalEndTime, PeriodType.dayTime());

        // Round any leftover minutes up to a full hour
        if(thePeriod.getMinutes() > 0){
            // The minutes are removed before the hour is added so the result has zero minutes.
            // Period fields are not normalised, so 23 hours 10 minutes becomes 24 hours rather
            // than rolling over into a day.
            thePeriod = thePeriod.minusMinutes(thePeriod.getMinutes());
            thePeriod = thePeriod.plusHours(1);
        }

        return thePeriod;
    }

    /**
     * Prints days then hours with "D " and "H" suffixes, so 1 day 4 hours gives "1D 4H". Minutes
     * are not printed, which suits periods from rentalDurationToDaysHours.
     */
    public String getDaysHoursStringFromPeriod(Period targetPeriod){
        PeriodFormatter fmt = new PeriodFormatterBuilder()
                .appendDays()
                .appendSuffix("D ")
                .appendHours()
                .appendSuffix("H")
                .toFormatter();

        return fmt.print(targetPeriod);
    }

    /**
     * Like getDaysHoursStringFromPeriod but adds minutes. The builder's default zero handling
     * skips a zero leading field, so 0 days 5 hours 30 minutes gives "5H 30M".
     */
    public String getDaysHoursMinsStringFromPeriod(Period targetPeriod){
        PeriodFormatter fmt = new PeriodFormatterBuilder()
                .appendDays()
                .appendSuffix("D ")
                .appendHours()
                .appendSuffix("H ")
                .appendMinutes()
                .appendSuffix("M")
                .toFormatter();

        return fmt.print(targetPeriod);
    }

    /**
     * Computes the time left, from actualTimeNow, before the current step times out. While the
     * code is OTC_1 the clock runs from requestTime, otherwise from approvedTime. The deadline is
     * 48 hours after that reference, capped at rentalStartTime, or the start time itself if there
     * is no reference. Example: a request made at 09:00 for a rental starting at 12:00 the next
     * day; 48 hours would run past the start, so the deadline is that 12:00. The period is
     * negative once the deadline has passed.
     */
    public Period durationToExpiry(DateTime actualTimeNow){
        // How much time before this request expires?
        // Basically the difference in time between requestTime/approvedTime and 48 hours.
        DateTime referenceTime;

        if(otterTransactionCode != null && otterTransactionCode.equals("OTC_1"))
            referenceTime = requestTime;
        else
            referenceTime = approvedTime;

        DateTime theExpiryTime;

        // 48 × 60 × 60 × 1000 milliseconds.
        long millisFor48Hours = 172800000;

        // No reference time set yet, so expire at the rental start time
        if(referenceTime == null)
            theExpiryTime = new DateTime(rentalStartTime);
        else {
            // Expiry is 48 hours after the reference time, but never later than the rental start time
            theExpiryTime = referenceTime.plus(millisFor48Hours);
            // The cap means a request made shortly before the rental must be acted on before the
            // rental starts.
            if (theExpiryTime.getMillis() > rentalStartTime.getMillis())
                theExpiryTime = new DateTime(rentalStartTime);
        }

        // A standard Period; callers that print only days, hours and minutes drop any leftover
        // seconds.
        Period expiryPeriod = new Period(actualTimeNow, theExpiryTime);

        return expiryPeriod;
    }

    /**
     * DecimalFormat "0.00" always shows two decimals and at least one integer digit, so 12.5 gives
     * "$12.50" and 0.456 gives "$0.46". Separators follow the default locale.
     */
    public String getStringFromMoney(Double moneyValue){
        // Return rental fee in "$xx.00" or "$xx.xx" form
        String cashRentalFee;

        DecimalFormat df = new DecimalFormat("0.00");

        cashRentalFee = "$" + df.format(moneyValue);

        return cashRentalFee;
    }

    // Helpful check if specific parse user equals to what this transaction setup
    public Boolean isParseUserIDOwner(String targetParseUserID){
        // Return whether input parse user ID is an owner of this transaction
        return (targetParseUserID.equals(otterOwnerID));
    }

    /**
     * Compares with the stored ParseObject when one is held, otherwise by object id, so the check
     * still works when only otterUserID has been set, for example through setOtterUserID.
     */
    public Boolean isParseUserRenting(ParseUser targetParseUser){
        // Return whether input parse user is a renter of this transaction
        if(otterUserParse != null)
            return targetParseUser.equals(otterUserParse);
        else
            return targetParseUser.getObjectId().equals(otterUserID);
    }

    /**
     * Id-only check; false until details are loaded, since otterUserID starts null.
     */
    public Boolean isParseUserIDRenting(String targetParseUserID){
        // Return whether input parse user ID is a renter of this transaction
        return (targetParseUserID.equals(otterUserID));
    }

    /**
     * Creates the request in the cloud. It fills every column: code OTC_1, the main user as
     * renter, the given owner and bicycle, the times as epoch milliseconds and the device time as
     * requestTime. It then limits access with an ACL and saves in the background. Local fields,
     * the id, the cache and storage change only in the success callback, so after a failure the
     * instance keeps its old values while its Parse object already holds the new ones. A progress
     * dialog blocks the screen until the save returns.
     */
    public void initiateNewTransactionRequest(final OtterBicycle thisBicycle, final OtterUser bicycleOwnerNow, DateTime newStartTime, DateTime newEndTime, String newRentalNote, Double newRentalFee, final Context context, final saveToParseCallback callback){
        // Commit this transaction to Parse on the cloud
        final ProgressDialog progressDialog = ProgressDialog.show(context,"", "Renting this bicycle...",true);

        // ALL NEW TRANSACTION REQUESTS WILL AUTOMATICALLY HAVE OTC_1 STATUS CODE (PENDING APPROVAL)! AND REQUEST TIME WILL BE NEWLY SET
        final String TARGET_STATUS = OTCodeList[1];

        otterParseTransaction.put(OTTER_TRANSACTION_CODE, TARGET_STATUS);
        otterParseTransaction.put(OTTER_BICYCLE, thisBicycle.getBikeObject());
        otterParseTransaction.put(OTTER_OWNER, bicycleOwnerNow.getOtterUserParse());
        otterParseTransaction.put(OTTER_USER, OtterApplication.getMainOtterUser(context).getOtterUserParse());
        // Times go to Parse as epoch-millisecond longs; getTransactionDetailsFromParse reads them
        // back with getLong.
        otterParseTransaction.put(START_TIME, newStartTime.getMillis());
        otterParseTransaction.put(END_TIME, newEndTime.getMillis());
        otterParseTransaction.put(RENTAL_NOTE, newRentalNote);
        otterParseTransaction.put(RENTAL_FEE, newRentalFee);
        // Request time comes from the device clock, unlike the network time used by the status and
        // cancel updates.
        otterParseTransaction.put(REQUEST_TIME, new DateTime().getMillis());
        // The owner has an unread new request, while the renter, who just made it, has nothing
        // unread.
        otterParseTransaction.put(OWNER_READ_MESSAGE, false);
        otterParseTransaction.put(USER_READ_MESSAGE, true);

        // Only the renter and the owner may read or write this transaction
        ParseACL theACL = new ParseACL();

        // With public access off, only the two users granted below can read or write the row, so
        // other users' queries will not return it.
        theACL.setPublicReadAccess(false);
        theACL.setPublicWriteAccess(false);

        theACL.setReadAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(), true);
        theACL.setWriteAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(), true);

        // The owner is granted by id string and the renter by object; both come from the user's
        // secret Parse record accessors.
        theACL.setReadAccess(bicycleOwnerNow.getUserSecretParseID(), true);
        theACL.setWriteAccess(bicycleOwnerNow.getUserSecretParseID(), true);

        otterParseTransaction.setACL(theACL);

        otterParseTransaction.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                // Closing the dialog first means it comes down on both outcomes.
                progressDialog.dismiss();
                if (e == null) {

                    // No problem sending to cloud, now let's store transaction locally
                    setOtterTransactionCode(TARGET_STATUS);
                    // Setters that take ParseObjects also refresh the matching id fields used by
                    // the party checks.
                    setOtterBicycleParse(thisBicycle.getBikeObject());
                    setOtterOwnerParse(bicycleOwnerNow.getOtterUserParse());
                    setOtterUserParse(OtterApplication.getMainOtterUser(context).getOtterUserParse());
                    setRentalStartTime(newStartTime);
                    setRentalEndTime(newEndTime);
                    setRentalNote(newRentalNote);
                    setRentalFee(newRentalFee);
                    // Local requestTime is a new device-time reading, slightly later than the
                    // value saved to the cloud.
                    requestTime = new DateTime();
                    // Parse assigns the object id during the save, so it can be read only here,
                    // after success.
                    otterTransactionID = otterParseTransaction.getObjectId();

                    // Success!
                    callback.onSaveComplete();

                    // Update this to cache
                    OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                    // Update this to storage
                    Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);

                } else {
                    // A failure is reported through the callback and a toast; the dialog was
                    // already dismissed at the top of done.
                    callback.somethingWentWrong();
                    Toast.makeText(context, "Something went wrong: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rewrites the booking times, note and fee in the cloud and, after a successful save, in the
     * local fields, cache and storage. If no ParseObject is held, a pointer object is built from
     * the id so the save updates the existing row. Each edit marks the owner's side unread. If no
     * id has been assigned yet, it fails at once through the callback.
     */
    public void updateTransactionDetailsToParse(DateTime newStartTime, DateTime newEndTime, String newRentalNote, Double newRentalFee, final Context context, final saveToParseCallback callback){
        // Commit all changes made to parse on cloud
        if(otterTransactionID == null){
            Log.e("OtterTransaction", "Otter Transaction ID is null");
            callback.somethingWentWrong();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.show(context,"", "Updating...",true);

            ParseObject thisOtterTransaction = otterParseTransaction;

            if(otterParseTransaction == null)
                thisOtterTransaction = ParseObject.createWithoutData(OtterTransaction.getOTTER_TRANSACTION_CLASS(), otterTransactionID);

            thisOtterTransaction.put(START_TIME, newStartTime.getMillis());
            thisOtterTransaction.put(END_TIME, newEndTime.getMillis());
            thisOtterTransaction.put(RENTAL_NOTE, newRentalNote);
            thisOtterTransaction.put(RENTAL_FEE, newRentalFee);
            // Only the owner's flag is reset, so edited details show as unread to the owner.
            thisOtterTransaction.put(OWNER_READ_MESSAGE, false);

            thisOtterTransaction.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    progressDialog.dismiss();

                    if (e == null) {
                        // Update complete in cloud. now update local copy
                        setRentalStartTime(newStartTime);
                        setRentalEndTime(newEndTime);
                        setRentalNote(newRentalNote);
                        setRentalFee(newRentalFee);

                        callback.onSaveComplete();

                        // Success... update cache
                        OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                        // Update this to storage
                        Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);

                    } else {
                        callback.somethingWentWrong();
                        Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Changes the status code in the cloud after getting the current time from NetworkTimeTask, so
     * expiry and approvedTime use network time where available. If the local code is OTC_1 and the
     * deadline from durationToExpiry has passed, the transaction is expired instead and the new
     * status is not saved. Moving to OTC_2 also records approvedTime, which starts the renter's
     * payment window. isOwner says which side made the change, and the other side is marked
     * unread. With autoCallOnFailure, a failed save is retried up to five times before a dialog
     * offers a manual retry or a phone call.
     */
    public void updateNewOTCToParse(final String newStatus, final Context context, final saveToParseCallback callback, final Boolean autoCallOnFailure, final Boolean isOwner){
        // Commit new OTCode to parse on cloud
        if(otterTransactionID == null){
            Log.e("OtterTransaction", "Otter Transaction ID is null");
            callback.somethingWentWrong();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.show(context,"", "Processing...",true);

            // The work runs inside this listener because the network time arrives asynchronously;
            // nothing below runs until NetworkTimeTask reports back.
            NetworkTimeTask.NetworkTimeListener thisListener = new NetworkTimeTask.NetworkTimeListener() {
                @Override
                public void onNetworkTimeRetrieved(final DateTime actualTime) {

                    // Has the expiry time already passed?
                    Boolean hasExpired = (durationToExpiry(actualTime).toDurationFrom(actualTime).getMillis() <= 0);

                    // Before committing this update, make sure the transaction has not expired; only OTC_1 transactions are checked
                    if(hasExpired && otterTransactionCode.equals("OTC_1")) {
                        // This transaction has already expired, so it can no longer be updated
                        progressDialog.dismiss();
                        // expireThisTransaction saves OTC_W, shows a blocking dialog and finishes
                        // the Activity; the caller's callback is not invoked on this path.
                        expireThisTransaction(context);
                    } else {
                        // Not expired, proceed as planned

                        ParseObject thisOtterTransaction = otterParseTransaction;

                        // A pointer built from the id is enough for a save that sets only the
                        // changed columns.
                        if (otterParseTransaction == null)
                            thisOtterTransaction = ParseObject.createWithoutData(OtterTransaction.getOTTER_TRANSACTION_CLASS(), otterTransactionID);

                        // Save approved time when approving OTCode
                        if (newStatus.equals("OTC_2")) {
                            // The approval time starts the payment window
                            if (actualTime == null)
                                approvedTime = new DateTime();
                            else
                                approvedTime = actualTime;

                            // Stored as epoch milliseconds like the other times; the local
                            // approvedTime is set before the save is known to succeed.
                            thisOtterTransaction.put(APPROVED_TIME, approvedTime.getMillis());
                        }

                        thisOtterTransaction.put(OTTER_TRANSACTION_CODE, newStatus);

                        // Mark as unread for the other party
                        if (!isOwner)
                            thisOtterTransaction.put(OWNER_READ_MESSAGE, false);
                        else
                            thisOtterTransaction.put(USER_READ_MESSAGE, false);

                        thisOtterTransaction.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();

                                if (e == null) {
                                    // Update complete (hopefully) in cloud. now update local copy
                                    setOtterTransactionCode(newStatus);
                                    // The local code changes only after success, so a failed save
                                    // leaves otterTransactionCode at its old value for the retry
                                    // to check again.
                                    callback.onSaveComplete();

                                    // Reset retry count
                                    retryCount = 0;

                                    // Success... update cache
                                    OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                                    // Update this to storage
                                    Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
                                } else {
                                    // Each retry runs this method again from the start, so it
                                    // shows a new progress dialog, fetches the time again and
                                    // repeats the expiry check. retryCount counts failures: when
                                    // the fifth automatic retry fails the count is already 5 and
                                    // the dialog below appears. RETRY keeps the count at 5, so a
                                    // further failure shows the dialog again instead of retrying
                                    // silently.
                                    if (autoCallOnFailure) {
                                        if (retryCount < 5) {
                                            // Attempt to retry a few more times before calling
                                            retryCount++;
                                            updateNewOTCToParse(newStatus, context, callback, true, isOwner);
                                            Toast.makeText(context, "Retrying " + Integer.toString(retryCount) + "/5 : " + e, Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        } else {
                                            // The dialog's wording refers to payment, so callers
                                            // that pass autoCallOnFailure as true get this
                                            // payment-specific message.
                                            new AlertDialog.Builder(context)
                                                    .setTitle("Problem Processing Payment")
                                                    .setMessage("Sorry. Payment completed but failed to be updated to our Servers. Press retry to update the server again or contact Otter to manually update the payment status.")
                                                    .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            updateNewOTCToParse(newStatus, context, callback, true, isOwner);
                                                        }
                                                    })
                                                    .setNegativeButton("CALL OTTER", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Call the Otter helpdesk
                                                            String phoneNumber = "tel:" + context.getString(R.string.helpdesk_number);
                                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                            callIntent.setData(Uri.parse(phoneNumber));
                                                            context.startActivity(callIntent);
                                                        }
                                                    }).create().show();
                                        }
                                    } else {
                                        // Without autoCallOnFailure, a failure is reported once
                                        // through the callback and a toast.
                                        callback.somethingWentWrong();
                                        Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            };

            // execute starts the time fetch, so this method returns before any save has happened.
            new NetworkTimeTask(thisListener).execute();
        }
    }

    /**
     * Moves an OTC_1 or OTC_2 transaction to OTC_W (Rental Expired), with a reason naming who
     * missed the deadline, then updates the cache and storage. It then shows a non-cancelable
     * dialog whose button finishes the Activity. Any other code returns with no change. The cloud
     * save runs in the background without a callback, and the local code changes without waiting
     * for it. The context must be an Activity, because the button casts it.
     */
    public void expireThisTransaction(final Context context){
        // Expired transaction, convert transaction code to OTC_W
        if(otterTransactionCode.equals("OTC_1"))
            otterParseTransaction.put(CANCEL_REASON, "Owner did not approve this rental request within the stipulated period.");
        else if (otterTransactionCode.equals("OTC_2"))
            otterParseTransaction.put(CANCEL_REASON, "Renter did not make payment for this rental transaction within the stipulated period.");
        else
            // Disallow non-OTC_1 or OTC_2 transactions from being expired
            return;

        otterParseTransaction.put(OTTER_TRANSACTION_CODE, "OTC_W");
        otterParseTransaction.saveInBackground();
        setOtterTransactionCode("OTC_W");

        OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), this);

        // Update this to storage
        Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), this, null);

        // Inform the user that this transaction has expired
        new AlertDialog.Builder(context)
                .setTitle("Rental Transaction Expired")
                .setMessage("This rental transaction has expired. Please initiate a new rental request.")
                .setCancelable(false)
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity)context).finish();
                    }
                }).create().show();
    }

    /**
     * Cancels after getting network time, and the new code depends on the current one. From OTC_1
     * an owner cancel gives OTC_Z (Owner Rejected) and a renter cancel gives OTC_Y (Renter
     * Deleted); from any other code the result is OTC_X (Rental Cancelled). The reason, who
     * cancelled and the cancel time are saved, and the other side is marked unread. The local
     * code, reason, flag and time change only after the save succeeds.
     */
    public void cancelTransactionToParse(final String cancelReason, final Boolean ownerCancel, final Context context, final saveToParseCallback callback){
        // Cancel and commit changes to parse on cloud
        if(otterTransactionID == null){
            Log.e("OtterTransaction", "Otter Transaction ID is null");
            callback.somethingWentWrong();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.show(context,"", "Cancelling...",true);

            NetworkTimeTask.NetworkTimeListener thisListener = new NetworkTimeTask.NetworkTimeListener() {
                @Override
                public void onNetworkTimeRetrieved(DateTime actualTime) {
                    ParseObject thisOtterTransaction = otterParseTransaction;

                    if (otterParseTransaction == null)
                        thisOtterTransaction = ParseObject.createWithoutData(OtterTransaction.getOTTER_TRANSACTION_CLASS(), otterTransactionID);

                    // Update OTC Code accordingly, depending on if owner is cancelling, if previously it was OTC_1

                    if (otterTransactionCode.equals("OTC_1")) {
                        if (ownerCancel)
                            thisOtterTransaction.put(OTTER_TRANSACTION_CODE, OTCodeList[8]);
                        else
                            thisOtterTransaction.put(OTTER_TRANSACTION_CODE, OTCodeList[7]);
                    } else
                        thisOtterTransaction.put(OTTER_TRANSACTION_CODE, OTCodeList[6]);

                    thisOtterTransaction.put(CANCEL_REASON, cancelReason);
                    thisOtterTransaction.put(DID_OWNER_CANCEL, ownerCancel);
                    if (!ownerCancel)
                        thisOtterTransaction.put(OWNER_READ_MESSAGE, false);
                    else
                        thisOtterTransaction.put(USER_READ_MESSAGE, false);

                    // A null network time falls back to the device clock for the cancel time, here
                    // and again in the success handler.
                    if (actualTime == null)
                        thisOtterTransaction.put(CANCEL_TIME, new DateTime().getMillis());
                    else
                        thisOtterTransaction.put(CANCEL_TIME, actualTime.getMillis());

                    thisOtterTransaction.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            // The branch below repeats the one above and picks the same code,
                            // because otterTransactionCode is still unchanged at this point.
                            if (e == null) {
                                // Update complete (hopefully) in cloud. now update local copy

                                if (otterTransactionCode.equals("OTC_1")) {
                                    if (ownerCancel)
                                        setOtterTransactionCode(OTCodeList[8]);
                                    else
                                        setOtterTransactionCode(OTCodeList[7]);
                                } else
                                    setOtterTransactionCode(OTCodeList[6]);

                                cancellationReason = cancelReason;
                                didOwnerCancel = ownerCancel;
                                if (actualTime == null)
                                    cancellationTime = new DateTime();
                                else
                                    cancellationTime = actualTime;

                                // Success!
                                callback.onSaveComplete();

                                // Success... update cache
                                OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                                // Update this to storage
                                Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
                            } else {
                                callback.somethingWentWrong();
                            }
                            // Unlike the other save handlers, the dialog is dismissed last, after
                            // the callback, and no toast is shown on failure.
                            progressDialog.dismiss();
                        }
                    });
                }
            };

            new NetworkTimeTask(thisListener).execute();
        }
    }

    /**
     * Transactions must have status OTC_3, OTC_4 or OTC_5 in order for BOTH user and owner to execute this
     *
     */
    public void commenceOrEndBikeRentalToParse(final Context context, final saveToParseCallback callback, boolean commence){
        // Outside OTC_3, OTC_4 and OTC_5 nothing is saved: a log line, a toast and the failure
        // callback are the only effects.
        if(isRentalFinalisedAndPaymentMade()){
            // Start or end the rental period of this rental transaction depending on input

            if(otterTransactionID == null){
                Log.e("OtterTransaction", "Otter Transaction ID is null");
                callback.somethingWentWrong();
            } else {
                // Copied into a final local so the anonymous listener can read it.
                final boolean isCommencing = commence;

                final ProgressDialog progressDialog = ProgressDialog.show(context,"", "Updating...",true);

                NetworkTimeTask.NetworkTimeListener thisListener = new NetworkTimeTask.NetworkTimeListener() {
                    @Override
                    public void onNetworkTimeRetrieved(DateTime actualTime) {

                        final String targetOTC;
                        ParseObject thisOtterTransaction = otterParseTransaction;

                        if(otterParseTransaction == null)
                            thisOtterTransaction = ParseObject.createWithoutData(OtterTransaction.getOTTER_TRANSACTION_CLASS(), otterTransactionID);

                        // Mark as unread for the renter
                        thisOtterTransaction.put(USER_READ_MESSAGE, false);

                        // A null network time falls back to the device clock, so the actual start
                        // or end stamp always gets a value.
                        if(actualTime == null)
                            actualTime = new DateTime();

                        // Put time into Parse Object
                        if (isCommencing){
                            // Commencing sets OTC_4 and stamps the actual start; ending sets OTC_5
                            // and stamps the actual end.
                            targetOTC = "OTC_4";
                            thisOtterTransaction.put(OTTER_TRANSACTION_CODE, "OTC_4");
                            thisOtterTransaction.put(ACTUAL_RENTAL_START, actualTime.getMillis());
                        } else {
                            targetOTC = "OTC_5";
                            thisOtterTransaction.put(OTTER_TRANSACTION_CODE, "OTC_5");
                            thisOtterTransaction.put(ACTUAL_RENTAL_END, actualTime.getMillis());
                        }

                        thisOtterTransaction.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();

                                if (e == null) {
                                    // Only the code is updated locally; the actual start and end
                                    // stamps live only in the cloud row.
                                    setOtterTransactionCode(targetOTC);

                                    // Success... update cache
                                    OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                                    // Update this to storage
                                    Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);

                                    // Here the cache and storage are refreshed before the callback
                                    // runs, the reverse of the order in the other save handlers.
                                    callback.onSaveComplete();
                                } else {
                                    callback.somethingWentWrong();
                                    Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                };

                new NetworkTimeTask(thisListener).execute();
            }
        } else {
            // Rental not finalised and paid for yet
            Log.e("OtterTransaction", "Payment not made!");
            Toast.makeText(context, "Rental is not finalised yet.", Toast.LENGTH_SHORT).show();
            callback.somethingWentWrong();
        }
    }

    /**
     * Counts as loaded once both the id and the start time are set, which lets a network fetch be
     * skipped.
     */
    private Boolean isTransactionDataReady(){
        return (otterTransactionID != null && rentalStartTime != null);
    }

    /**
     * Fills the local fields from the Parse object, reports them through the callback, then caches
     * and stores this instance. It queries the cloud when reRequestFromParse is true or when
     * neither the local fields nor the held ParseObject carry data. Otherwise it reads the held
     * object directly if its data is available, or just reports the current fields. ParseObject
     * getters return defaults for absent keys: getLong gives 0, so an unset request or approval
     * time becomes the epoch rather than null, and getBoolean gives false.
     */
    public void getTransactionDetailsFromParse(final Context context, Boolean reRequestFromParse, final onTransactionDetailsLoadedCallback callback){
        // Without an id there is nothing to query, and without fetched data there is nothing to
        // read, so the method stops here.
        if(otterTransactionID == null && (otterParseTransaction == null || !otterParseTransaction.isDataAvailable())) {
            Log.e("OtterTransaction", "You must initialise with a ParseTransaction ID first!");
            callback.somethingWentWrong();
            return;
        }

        // Reload from Parse when the data is missing or a reload is requested
        if((!isTransactionDataReady() && !otterParseTransaction.isDataAvailable()) || reRequestFromParse) {
            // Retrieve from Parse
            ParseQuery<ParseObject> thisQuery = ParseQuery.getQuery(OTTER_TRANSACTION_CLASS);

            // Fetches the row by the stored id. The bicycle, owner and renter come back as
            // pointers, so only their object ids are sure to be readable.
            thisQuery.getInBackground(otterTransactionID, new GetCallback<ParseObject>() {

                public void done(ParseObject result, ParseException e) {
                    if (e == null) {
                        otterParseTransaction = result;

                        // Same field mapping as the block in the else branch below; the two blocks
                        // must stay in step with each other and with the keys used by the save
                        // methods.
                        otterBicycleParse = otterParseTransaction.getParseObject(OTTER_BICYCLE);
                        otterBicycleID = otterBicycleParse.getObjectId();
                        otterTransactionCode = otterParseTransaction.getString(OTTER_TRANSACTION_CODE);
                        otterUserParse = otterParseTransaction.getParseObject(OTTER_USER);
                        otterUserID = otterUserParse.getObjectId();
                        otterOwnerParse = otterParseTransaction.getParseObject(OTTER_OWNER);
                        otterOwnerID = otterOwnerParse.getObjectId();
                        rentalStartTime = new DateTime(otterParseTransaction.getLong(START_TIME));
                        rentalEndTime = new DateTime(otterParseTransaction.getLong(END_TIME));
                        rentalNote = otterParseTransaction.getString(RENTAL_NOTE);
                        rentalFee = otterParseTransaction.getDouble(RENTAL_FEE);
                        cancellationReason = otterParseTransaction.getString(CANCEL_REASON);
                        didOwnerCancel = otterParseTransaction.getBoolean(DID_OWNER_CANCEL);
                        userMadeReview = otterParseTransaction.getBoolean(USER_REVIEW_MADE);
                        ownerMadeReview = otterParseTransaction.getBoolean(OWNER_REVIEW_MADE);
                        ownerRequestedPayout = otterParseTransaction.getBoolean(OWNER_MADE_PAYOUT);
                        ownerReadMessage = otterParseTransaction.getBoolean(OWNER_READ_MESSAGE);
                        userReadMessage = otterParseTransaction.getBoolean(USER_READ_MESSAGE);
                        requestTime = new DateTime(otterParseTransaction.getLong(REQUEST_TIME));
                        approvedTime = new DateTime(otterParseTransaction.getLong(APPROVED_TIME));
                        // updatedAt is a java.util.Date, converted here through its millisecond
                        // value.
                        latestUpdateTime = new DateTime(otterParseTransaction.getUpdatedAt().getTime());
                        paymentInfo = otterParseTransaction.getList(PAYMENT_INFO);

                        // The callback gets the pointer objects and booking details; the caller
                        // reads the status code and flags from the instance afterwards.
                        callback.whenTransactionDetailsLoadedFromParse(otterBicycleParse, otterOwnerParse, otterUserParse, rentalStartTime, rentalEndTime, rentalNote, rentalFee);

                        // Update to cache!
                        OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                        // Update this to storage
                        Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
                    } else {
                        callback.somethingWentWrong();
                        Toast.makeText(context, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The held object already carries data, so fields are read from it synchronously and
            // the callback fires before this method returns.
            if(otterParseTransaction.isDataAvailable()) {
                // We're initialised with an existing Parse Object on cloud
                otterBicycleParse = otterParseTransaction.getParseObject(OTTER_BICYCLE);
                otterBicycleID = otterBicycleParse.getObjectId();
                otterTransactionCode = otterParseTransaction.getString(OTTER_TRANSACTION_CODE);
                otterUserParse = otterParseTransaction.getParseObject(OTTER_USER);
                otterUserID = otterUserParse.getObjectId();
                otterOwnerParse = otterParseTransaction.getParseObject(OTTER_OWNER);
                otterOwnerID = otterOwnerParse.getObjectId();
                rentalStartTime = new DateTime(otterParseTransaction.getLong(START_TIME));
                rentalEndTime = new DateTime(otterParseTransaction.getLong(END_TIME));
                rentalNote = otterParseTransaction.getString(RENTAL_NOTE);
                rentalFee = otterParseTransaction.getDouble(RENTAL_FEE);
                cancellationReason = otterParseTransaction.getString(CANCEL_REASON);
                didOwnerCancel = otterParseTransaction.getBoolean(DID_OWNER_CANCEL);
                userMadeReview = otterParseTransaction.getBoolean(USER_REVIEW_MADE);
                ownerMadeReview = otterParseTransaction.getBoolean(OWNER_REVIEW_MADE);
                ownerRequestedPayout = otterParseTransaction.getBoolean(OWNER_MADE_PAYOUT);
                ownerReadMessage = otterParseTransaction.getBoolean(OWNER_READ_MESSAGE);
                userReadMessage = otterParseTransaction.getBoolean(USER_READ_MESSAGE);
                requestTime = new DateTime(otterParseTransaction.getLong(REQUEST_TIME));
                approvedTime = new DateTime(otterParseTransaction.getLong(APPROVED_TIME));
                latestUpdateTime = new DateTime(otterParseTransaction.getUpdatedAt().getTime());
                paymentInfo = otterParseTransaction.getList(PAYMENT_INFO);

                callback.whenTransactionDetailsLoadedFromParse(otterBicycleParse, otterOwnerParse, otterUserParse, rentalStartTime, rentalEndTime, rentalNote, rentalFee);

                // Update to cache!
                OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

                // Update this to storage
                Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
            } else {
                // We're initialised from our brand-new constructor with empty values. Just return current datas
                callback.whenTransactionDetailsLoadedFromParse(otterBicycleParse, otterOwnerParse, otterUserParse, rentalStartTime, rentalEndTime, rentalNote, rentalFee);
            }
        }
    }

    /**
     * Sets one side's read flag: isOwner picks the owner's flag, otherwise the renter's. It saves
     * to the cloud only if the value changes, but caches and stores this instance either way.
     */
    public void markTransactionAsReadToggle(Boolean isOwner, Boolean isRead){
        // Update parse data
        if(isOwner){
            if(ownerReadMessage != isRead){
                otterParseTransaction.put(OWNER_READ_MESSAGE, isRead);
                otterParseTransaction.saveInBackground();

                // Update local data
                ownerReadMessage = isRead;
            }
        } else {
            if(userReadMessage != isRead){
                otterParseTransaction.put(USER_READ_MESSAGE, isRead);
                otterParseTransaction.saveInBackground();

                // Update local data
                userReadMessage = isRead;
            }
        }

        // Update cache!
        OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

        // Update this to storage
        Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
    }

    /**
     * Marks the calling side's review as done, once; a repeat call for the same side saves
     * nothing. An owner review also sets the payout-request column in the cloud, but the local
     * ownerRequestedPayout field is not changed here. Cache and storage are refreshed in every
     * case.
     */
    public void setTransactionReviewSubmitted(Boolean isOwner){
        if(isOwner){
            if(!ownerMadeReview){
                otterParseTransaction.put(OWNER_REVIEW_MADE, true);
                otterParseTransaction.put(OWNER_MADE_PAYOUT, true);
                otterParseTransaction.saveInBackground();

                // Update local data
                ownerMadeReview = true;
            }
        } else if(!userMadeReview) {
            otterParseTransaction.put(USER_REVIEW_MADE, true);
            otterParseTransaction.saveInBackground();

            // Update local data
            userMadeReview = true;
        }

        // Update cache!
        OtterApplication.getTransactionCache().put(otterParseTransaction.getObjectId(), OtterTransaction.this);

        // Update this to storage
        Reservoir.putAsync("OTTER_TRANS_" + otterParseTransaction.getObjectId(), OtterTransaction.this, null);
    }

    /**
     * Starts a bank transfer payment. It is accepted only while the code is OTC_2 (approved,
     * awaiting payment) or OTC_2B (payment has issues), which lets a transfer be sent again after
     * rejection. For paymentMethod 1 it saves a three-entry payment record and the code OTC_2A
     * (verifying), then asks PushNotifier to send a notification with the transaction id and
     * details. The local code and paymentInfo change only after the notification succeeds, so a
     * failed notification leaves the cloud at OTC_2A while this instance keeps its old code.
     */
    public void renterPayingMoney(final Context context, int paymentMethod, final String additionalDetails, final onSendingPaymentCallback callback){
        // Send in the payment; 1 = bank transfer
        // Check if we should pay money or not
        if(otterTransactionCode.equals("OTC_2") || otterTransactionCode.equals("OTC_2B")){
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Confirming...", true);

            if(paymentMethod == 1) {
                // Entry order matters: getBankTransferDetails reads index 1 and
                // getPaymentRejectedReason reads index 2, whose text starts as a fixed
                // placeholder.
                final List<String> paymentDetails = new ArrayList<String>();

                paymentDetails.add("BANK_TRANSFER");
                paymentDetails.add(additionalDetails);
                paymentDetails.add("KEY IN REASON TO REJECT");

                otterParseTransaction.put(PAYMENT_INFO, paymentDetails);
                otterParseTransaction.put(OTTER_TRANSACTION_CODE, "OTC_2A");

                otterParseTransaction.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // After a failed save the local status stays as it was and no notification
                        // is sent.
                        if(e != null){
                            // Something wrong saving!
                            e.printStackTrace();
                            Toast.makeText(context, "Something went wrong: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            callback.somethingWentWrong();
                            progressDialog.dismiss();
                        } else {
                            // Notify otter to take action
                            new PushNotifier().sendNotifyOtterRequest(context, "BANK_TSFR", otterTransactionID, additionalDetails, new PushNotifier.PushCallback() {
                                @Override
                                public void onNotificationSent() {
                                    // Update local data
                                    otterTransactionCode = "OTC_2A";
                                    paymentInfo = paymentDetails;

                                    callback.paymentSentSuccessfully();
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void somethingWentWrong() {
                                    // A failed notification is reported as a failure even though
                                    // the save above has already gone through.
                                    callback.somethingWentWrong();
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            Toast.makeText(context, "You are not supposed to make payment.", Toast.LENGTH_SHORT).show();
            callback.somethingWentWrong();
        }
    }

    /**
     * OTC_2B marks a transfer with issues; the null check covers a code loaded as null.
     */
    public Boolean isBankTransferRejected(){
        return (otterTransactionCode != null && otterTransactionCode.equals("OTC_2B"));
    }

    /**
     * OTC_2A is the verifying state set by renterPayingMoney.
     */
    public Boolean isBankTransferPending(){
        return (otterTransactionCode != null && otterTransactionCode.equals("OTC_2A"));
    }

    /**
     * Returns the details entry of the payment record, or an empty string when no record has been
     * loaded or saved.
     */
    public String getBankTransferDetails(){
        return (paymentInfo != null && !paymentInfo.isEmpty()) ? paymentInfo.get(1) : "";
    }

    /**
     * Returns the reason entry only while the code is OTC_2B; otherwise an empty string.
     */
    public String getPaymentRejectedReason(){
        return isBankTransferRejected() ? paymentInfo.get(2) : "";
    }

    public ParseObject getOtterParseTransaction() {
        return otterParseTransaction;
    }

    /**
     * Replaces only the object; the id and the loaded fields stay as they were.
     */
    public void setOtterParseTransaction(ParseObject otterParseTransaction) {
        this.otterParseTransaction = otterParseTransaction;
    }

    public String getOtterTransactionID() {
        return otterTransactionID;
    }

    /**
     * Sets only the id; the held ParseObject is not rebuilt, and the update methods use the held
     * object whenever it is non-null.
     */
    public void setOtterTransactionID(String otterTransactionID) {
        this.otterTransactionID = otterTransactionID;
    }

    public ParseObject getOtterBicycleParse() {
        return otterBicycleParse;
    }

    /**
     * Keeps the id in step with the object; a null argument throws, because getObjectId is called
     * on it.
     */
    public void setOtterBicycleParse(ParseObject otterBicycleParse) {
        this.otterBicycleParse = otterBicycleParse;
        this.otterBicycleID = otterBicycleParse.getObjectId();
    }

    public String getOtterBicycleID() {
        return otterBicycleID;
    }

    /**
     * Sets only the id and leaves otterBicycleParse as it was, so the two can differ.
     */
    public void setOtterBicycleID(String otterBicycleID) {
        this.otterBicycleID = otterBicycleID;
    }

    public ParseObject getOtterOwnerParse() {
        return otterOwnerParse;
    }

    public void setOtterOwnerParse(ParseObject otterOwnerParse) {
        // Keeps otterOwnerID in step, which isParseUserIDOwner and hasRentalCompleted compare
        // against.
        this.otterOwnerParse = otterOwnerParse;
        this.otterOwnerID = otterOwnerParse.getObjectId();
    }

    public String getOtterOwnerID() {
        return otterOwnerID;
    }

    /**
     * Sets only the id and leaves otterOwnerParse as it was.
     */
    public void setOtterOwnerID(String otterOwnerID) {
        this.otterOwnerID = otterOwnerID;
    }

    public ParseObject getOtterUserParse() {
        return otterUserParse;
    }

    public void setOtterUserParse(ParseObject otterUserParse) {
        this.otterUserParse = otterUserParse;
        // Keeps otterUserID in step, which canIMakePayment and the renter checks compare against.
        this.otterUserID = otterUserParse.getObjectId();
    }

    public String getOtterUserID() {
        return otterUserID;
    }

    public void setOtterUserID(String otterUserID) {
        // Sets only the id; isParseUserRenting still compares by object while otterUserParse is
        // non-null.
        this.otterUserID = otterUserID;
    }

    public String getOtterTransactionCode() {
        return otterTransactionCode;
    }

    /**
     * Sets only the local code; the cloud changes only through the save methods.
     */
    public void setOtterTransactionCode(String otterTransactionCode) {
        this.otterTransactionCode = otterTransactionCode;
    }

    public DateTime getRentalStartTime() {
        return rentalStartTime;
    }

    /**
     * Local only; updateTransactionDetailsToParse is the path that also saves the times.
     */
    public void setRentalStartTime(DateTime rentalStartTime) {
        this.rentalStartTime = rentalStartTime;
    }

    public DateTime getRentalEndTime() {
        return rentalEndTime;
    }

    public void setRentalEndTime(DateTime rentalEndTime) {
        this.rentalEndTime = rentalEndTime;
    }

    public String getRentalNote() {
        return rentalNote;
    }

    public void setRentalNote(String rentalNote) {
        this.rentalNote = rentalNote;
    }

    public Double getRentalFee() {
        return rentalFee;
    }

    public void setRentalFee(Double rentalFee) {
        this.rentalFee = rentalFee;
    }

    /**
     * Static key accessors let other classes query or read this Parse class with the same column
     * names used here.
     */
    public static String getOTTER_TRANSACTION_CLASS(){
        return OTTER_TRANSACTION_CLASS;
    }

    public static String getOTTER_BICYCLE() {
        return OTTER_BICYCLE;
    }

    public static String getOTTER_USER() {
        return OTTER_USER;
    }

    public static String getOTTER_OWNER() {
        return OTTER_OWNER;
    }

    public static String getSTART_TIME() {
        return START_TIME;
    }

    public static String getEND_TIME() {
        return END_TIME;
    }

    public static String getRENTAL_NOTE() {
        return RENTAL_NOTE;
    }

    public static String getRENTAL_FEE() {
        return RENTAL_FEE;
    }

    public static String getOTTER_TRANSACTION_CODE() {
        return OTTER_TRANSACTION_CODE;
    }

    public static String getUSER_REVIEW_MADE() {
        return USER_REVIEW_MADE;
    }

    public static String getOWNER_REVIEW_MADE() {
        return OWNER_REVIEW_MADE;
    }

    /**
     * Returns the array itself, so a caller's changes alter the codes that the index-based checks
     * here compare against.
     */
    public String[] getOTCodeList(){
        return OTCodeList;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    /**
     * May return null: it stays null until a cancel or a load sets it, and can come back null from
     * a parcel.
     */
    public Boolean isDidOwnerCancel() {
        return didOwnerCancel;
    }

    public DateTime getCancellationTime() {
        return cancellationTime;
    }

    public Boolean getUserMadeReview() {
        return userMadeReview;
    }

    public Boolean getOwnerMadeReview() {
        return ownerMadeReview;
    }

    /**
     * Set from the cloud on load; setTransactionReviewSubmitted changes the cloud column but not
     * this field.
     */
    public Boolean getOwnerRequestedPayout() {
        return ownerRequestedPayout;
    }

    public Boolean getOwnerReadMessage() {
        return ownerReadMessage;
    }

    public Boolean getUserReadMessage() {
        return userReadMessage;
    }

    public DateTime getApprovedTime() {
        return approvedTime;
    }

    public DateTime getRequestTime() {
        return requestTime;
    }
    /**
     * Set only by getTransactionDetailsFromParse or a parcel; null before that.
     */
    public DateTime getLatestUpdateTime() {
        return latestUpdateTime;
    }

    /**
     * Result of a save: onSaveComplete after local state is updated, somethingWentWrong on a null
     * id, a failed gate or a failed save.
     */
    public interface saveToParseCallback {
        public void onSaveComplete();

        public void somethingWentWrong();
    }

    /**
     * Receives the booking details once loaded; somethingWentWrong on a null id with no data, or a
     * failed query.
     */
    public interface onTransactionDetailsLoadedCallback {
        public void whenTransactionDetailsLoadedFromParse(ParseObject bicycleParse, ParseObject ownerParse, ParseObject renterParse, DateTime startTime, DateTime endTime, String bookingNotes, Double rentalFee);

        public void somethingWentWrong();
    }

    /**
     * paymentSentSuccessfully fires only after both the save and the notification succeed.
     */
    public interface onSendingPaymentCallback {
        public void paymentSentSuccessfully();

        public void somethingWentWrong();
    }

    /**
     * Rebuilds an instance from a parcel in the exact order writeToParcel wrote it. The
     * ParseObjects are recreated as pointers from the ids alone and carry no fetched data; the
     * owner pointer uses the OTTER_USER class name, as the renter's does. Boolean flags decode 2
     * as null, 1 as true and 0 as false, and rentalFee and paymentInfo each follow a presence
     * byte.
     */
    protected OtterTransaction(Parcel in) {
        otterTransactionID = in.readString();
        otterParseTransaction = ParseObject.createWithoutData(OTTER_TRANSACTION_CLASS, otterTransactionID);

        otterBicycleID = in.readString();
        otterBicycleParse = ParseObject.createWithoutData(OTTER_BICYCLE, otterBicycleID);

        otterOwnerID = in.readString();
        otterOwnerParse = ParseObject.createWithoutData(OTTER_USER, otterOwnerID);

        otterUserID = in.readString();
        otterUserParse = ParseObject.createWithoutData(OTTER_USER, otterUserID);

        otterTransactionCode = in.readString();
        rentalStartTime = new DateTime(in.readLong());
        rentalEndTime = new DateTime(in.readLong());
        rentalNote = in.readString();
        // 0 means the fee was null; otherwise the double follows.
        if (in.readByte() == 0) {
            rentalFee = null;
        } else {
            rentalFee = in.readDouble();
        }
        cancellationReason = in.readString();
        byte tmpDidOwnerCancel = in.readByte();
        didOwnerCancel = tmpDidOwnerCancel == 2 ? null : tmpDidOwnerCancel != 0;
        byte tmpUserMadeReview = in.readByte();
        userMadeReview = tmpUserMadeReview == 2 ? null : tmpUserMadeReview != 0;
        byte tmpOwnerMadeReview = in.readByte();
        ownerMadeReview = tmpOwnerMadeReview == 2 ? null : tmpOwnerMadeReview != 0;
        byte tmpOwnerRequestedPayout = in.readByte();
        ownerRequestedPayout = tmpOwnerRequestedPayout == 2 ? null : tmpOwnerRequestedPayout != 0;
        byte tmpOwnerReadMessage = in.readByte();
        ownerReadMessage = tmpOwnerReadMessage == 2 ? null : tmpOwnerReadMessage != 0;
        byte tmpUserReadMessage = in.readByte();
        userReadMessage = tmpUserReadMessage == 2 ? null : tmpUserReadMessage != 0;
        requestTime = new DateTime(in.readLong());
        approvedTime = new DateTime(in.readLong());
        latestUpdateTime = new DateTime(in.readLong());
        // 0x01 means a list follows; String.class's loader is used to read its items.
        if (in.readByte() == 0x01) {
            paymentInfo = new ArrayList<String>();
            in.readList(paymentInfo, String.class.getClassLoader());
        } else {
            paymentInfo = null;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field, so a new field goes at
        // the same position in both. rentalStartTime, rentalEndTime, requestTime, approvedTime and
        // latestUpdateTime are written through getMillis, so each must be non-null before
        // parcelling; all five are set once details have been loaded.
        dest.writeString(otterTransactionID);
        dest.writeString(otterBicycleID);
        dest.writeString(otterOwnerID);
        dest.writeString(otterUserID);
        dest.writeString(otterTransactionCode);
        dest.writeLong(rentalStartTime.getMillis());
        dest.writeLong(rentalEndTime.getMillis());
        dest.writeString(rentalNote);
        // Presence byte 0 or 1 before the optional double.
        if (rentalFee == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(rentalFee);
        }
        dest.writeString(cancellationReason);
        if (didOwnerCancel == null) {
            // 2 stands for null so that all three states of a Boolean survive; the same scheme
            // repeats for each flag below.
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (didOwnerCancel ? 1 : 0));
        }
        if (userMadeReview == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (userMadeReview ? 1 : 0));
        }
        if (ownerMadeReview == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (ownerMadeReview ? 1 : 0));
        }
        if (ownerRequestedPayout == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (ownerRequestedPayout ? 1 : 0));
        }
        if (ownerReadMessage == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (ownerReadMessage ? 1 : 0));
        }
        if (userReadMessage == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (userReadMessage ? 1 : 0));
        }
        dest.writeLong(requestTime.getMillis());
        dest.writeLong(approvedTime.getMillis());
        dest.writeLong(latestUpdateTime.getMillis());
        // Presence byte, then the list.
        if (paymentInfo == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(paymentInfo);
        }
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays from parcels.
     */
    public static final Parcelable.Creator<OtterTransaction> CREATOR = new Parcelable.Creator<OtterTransaction>() {
        @Override
        public OtterTransaction createFromParcel(Parcel in) {
            return new OtterTransaction(in);
        }

        @Override
        public OtterTransaction[] newArray(int size) {
            return new OtterTransaction[size];
        }
    };
}
