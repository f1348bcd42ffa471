/*
 * Records and reads payout entries in a Parse class for the app's main user, and carries them
 * between Android components as a Parcelable. A new record can only be built on an instance that
 * has no ParseObject yet, through either the deposit method or the withdrawal method. Each one
 * checks the caller's class, sets an ACL that lets only the owner read, stamps a transaction time
 * and saves in the background. Reading goes through retrievePayoutRecordFromParse, which uses the
 * held object when its data is loaded and otherwise queries by ID, then copies the fields into
 * this instance after an ownership check. Both paths report their outcome through the nested
 * callback interfaces rather than return values.
 */
package sg.mimedex.otter.ClassDefinition;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

import org.joda.time.DateTime;

import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionDetailsActivity;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.UserPayout.UserPayoutActivity;
import sg.mimedex.otter.Utilities.NetworkTimeTask;
import sg.mimedex.otter.Utilities.NtpClient;
import sg.mimedex.otter.Utilities.OtterException;

public class OtterPayout implements Parcelable{

    /**
     * The Parse class name and column keys are instance fields, so they are initialised before any
     * constructor body runs; the Parcel constructor relies on this when it builds a pointer with
     * PAYOUT_CLASS.
     */
    String PAYOUT_CLASS = "otterPayout";
    String OWNER_OF_ACCOUNT = "ownerOfAccount";
    String AMOUNT_OF_MONEY = "amountOfMoney";
    String IS_IT_DEPOSIT = "isItDeposit";
    String TRANSACTION_TIME = "transactionTime";
    String REFERENCE_TEXT = "referenceText";
    /**
     * This class never writes these two columns; it only reads them back in
     * retrievePayoutRecordFromParse.
     */
    String IS_IT_COMPLETED = "CompletedByOtterTeam";
    String IS_IT_APPROVED = "ApprovedByOtterTeam";

    /**
     * Null until a record is created or attached. A non-null value makes both write methods
     * refuse, so only an instance from the no-argument constructor can create a record.
     */
    private ParseObject otterPayoutParse;
    /**
     * Can stay null for an unsaved ParseObject; retrievePayoutRecordFromParse copies it from the
     * held object when it is missing.
     */
    private String otterPayoutID;
    private Double amountOfMoney;
    private Boolean isItDeposit;
    private DateTime transactionTime;
    private Boolean isItCompletedByOtterTeam;
    private Boolean isItApprovedByOtterTeam;

    /**
     * Wraps an existing object and copies its ID now, so an unsaved object leaves the ID null
     * until retrieval reads it again.
     */
    public OtterPayout (ParseObject otterPayoutParse) {
        this.otterPayoutParse = otterPayoutParse ;
        this.otterPayoutID = otterPayoutParse.getObjectId();
    }

    /**
     * Builds a pointer for the ID without loading its fields, so retrieval takes the query path
     * unless the pointer already reports data available.
     */
    public OtterPayout (String otterPayoutID) {
        this.otterPayoutID = otterPayoutID;
        this.otterPayoutParse = ParseObject.createWithoutData(PAYOUT_CLASS,otterPayoutID);
    }

    /**
     * Leaves both the object and the ID null, the only state in which the deposit and withdrawal
     * methods create a record.
     */
    public OtterPayout () {

    }



    /**
     * Creates a deposit record linked to a transaction, and calls exactly one callback method.
     * somethingWentWrong fires if the instance already holds an object or the caller is not
     * TransactionDetailsActivity; otherwise the result of the background save decides. The cached
     * amount and deposit flag change only after a successful save.
     */
    public void depositFromTransactionToParse(
            Class callingActivityClass,
            final Context context,
            ParseObject transactionParseObject,
            final Double amountOfMoney,
            final RecordSuccessCallback callback) {
        if (otterPayoutParse != null) {
            try {
                // The exception is thrown and caught on the spot, which only prints a stack trace;
                // nothing reaches the caller except the callback.
                throw new OtterException("Modifying of Payout Record is not allowed.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
        }
        else if (callingActivityClass!=TransactionDetailsActivity.class){
            try {
                throw new OtterException("Only Transaction Details Activity can use this method.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
        }
        else {
            otterPayoutParse = ParseObject.create(PAYOUT_CLASS) ;
            otterPayoutParse.put(OWNER_OF_ACCOUNT,OtterApplication.getMainOtterUser(context).getUserSecretParse());
            otterPayoutParse.put(AMOUNT_OF_MONEY,amountOfMoney);
            otterPayoutParse.put(IS_IT_DEPOSIT,true);
            // The reference text holds the transaction's object ID, which ties this deposit back
            // to the transaction it came from.
            otterPayoutParse.put(REFERENCE_TEXT,transactionParseObject.getObjectId());

            // The owner may read but not write, and the public may do neither, so this ACL grants
            // write access to no user once the record is saved.
            ParseACL acl = new ParseACL();
            acl.setReadAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(),true);
            acl.setWriteAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(),false);
            acl.setPublicWriteAccess(false);
            acl.setPublicReadAccess(false);

            otterPayoutParse.setACL(acl);


            // The save happens inside the time listener, so nothing is sent until a time is known,
            // either network time or the device clock as fallback.
            new NetworkTimeTask(new NetworkTimeTask.NetworkTimeListener() {
                @Override
                public void onNetworkTimeRetrieved(DateTime now) {
                    // save transaction time, falling back to local time
                    if (now != null) {
                        transactionTime = now;
                    } else {
                        transactionTime = new DateTime();
                    }
                    // Stored as epoch milliseconds; retrievePayoutRecordFromParse turns this
                    // number back into a DateTime.
                    otterPayoutParse.put(TRANSACTION_TIME,transactionTime.getMillis());

                    // save payout details
                    otterPayoutParse.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null) {
                                // The fields are set only here, after the server confirms the
                                // save, so a failed save leaves them as they were.
                                OtterPayout.this.amountOfMoney = amountOfMoney ;
                                OtterPayout.this.isItDeposit = true ;

                                callback.onPayoutRecordingSuccess();
                            }else {
                                e.printStackTrace();
                                Toast.makeText(context, "Failed to record this transaction as a payout.", Toast.LENGTH_SHORT).show();
                                callback.somethingWentWrong();

                            }
                        }
                    });
                }
            }).execute();
        }
    }

    /**
     * Creates a withdrawal record with the deposit flag false that references the payouts it draws
     * on. The guards and callback contract match the deposit method, but the caller must be
     * UserPayoutActivity, and the time comes inline from NtpClient instead of a NetworkTimeTask.
     */
    public void withdrawFromPayoutInParse(
            Class callingActivityClass,
            final Context context,
            final Double amountOfMoney,
            List<String> payoutAssociated,
            final RecordSuccessCallback callback) {
        if (otterPayoutParse != null) {
            try {
                throw new OtterException("Modifying of Payout Record is not allowed.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
        }
        else if (callingActivityClass!=UserPayoutActivity.class){
            try {
                throw new OtterException("Only Payout Activity can use this method.");
            } catch (OtterException e) {
                e.printStackTrace();
                callback.somethingWentWrong();
            }
        }
        else {
            otterPayoutParse = ParseObject.create(PAYOUT_CLASS) ;
            otterPayoutParse.put(OWNER_OF_ACCOUNT,OtterApplication.getMainOtterUser(context).getUserSecretParse());
            otterPayoutParse.put(AMOUNT_OF_MONEY,amountOfMoney);
            otterPayoutParse.put(IS_IT_DEPOSIT,false);
            // List.toString gives bracketed, comma-separated text: the IDs a1 and b2 become "[a1,
            // b2]" and an empty list gives "[]". payoutAssociated must not be null.
            otterPayoutParse.put(REFERENCE_TEXT,payoutAssociated.toString());

            ParseACL acl = new ParseACL();
            acl.setReadAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(),true);
            acl.setWriteAccess(OtterApplication.getMainOtterUser(context).getUserSecretParse(),false);
            acl.setPublicWriteAccess(false);
            acl.setPublicReadAccess(false);

            otterPayoutParse.setACL(acl);

            NtpClient ntpClient = new NtpClient();
            // Asks the named NTP server with a timeout argument of 30000; if queryServer reports
            // failure, the else branch falls back to the device clock.
            if (ntpClient.queryServer("time-nw.nist.gov", 30000)) {
                // Adds the realtime that has passed since the sync to the synced network time. For
                // example, network time 1,000,000 ms captured at elapsed 5,000 ms and read at
                // elapsed 7,000 ms gives 1,002,000 ms. elapsedRealtime is not affected by changes
                // to the device's wall clock.
                transactionTime = new DateTime(ntpClient.getNetworkTime() + SystemClock.elapsedRealtime() - ntpClient.getSyncElapsedTime());
                otterPayoutParse.put(TRANSACTION_TIME,transactionTime.getMillis());

                // This callback and the one in the fallback branch do the same work; a change to
                // one needs the same change in the other.
                otterPayoutParse.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e == null) {
                            OtterPayout.this.amountOfMoney = amountOfMoney ;
                            OtterPayout.this.isItDeposit = false ;

                            callback.onPayoutRecordingSuccess();
                        }else {
                            e.getStackTrace();
                            Toast.makeText(context,"Failed to record this transaction as a payout.",Toast.LENGTH_SHORT).show();
                            callback.somethingWentWrong();
                        }
                    }
                });
            }
            else {
                // if fail, then use local time
                transactionTime = new DateTime();

                // save payout details
                otterPayoutParse.put(TRANSACTION_TIME,transactionTime.getMillis());

                otterPayoutParse.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e == null) {
                            OtterPayout.this.amountOfMoney = amountOfMoney ;
                            OtterPayout.this.isItDeposit = false ;
                            callback.onPayoutRecordingSuccess();
                        }else {
                            e.getStackTrace();
                            Toast.makeText(context,"Failed to record this transaction as a payout.",Toast.LENGTH_SHORT).show();
                            callback.somethingWentWrong();
                        }
                    }
                });
            }
        }

    }

    /**
     * Loads this payout's fields for the main user in one of three cases. When no ID is known, the
     * method returns without calling either callback. A held object with data available is read
     * directly. Otherwise a background query fetches the record by ID. Both read paths refuse a
     * record whose owner differs from the main user.
     */
    public void retrievePayoutRecordFromParse(
            final Context context,
            final OnRecordRetrievalCallback callback
    ) {
        // if the current otterPayoutID is not set, but the ParseObject is
        if (otterPayoutID == null && otterPayoutParse != null) {
            // Lets an instance made from a ParseObject that was saved after construction pick up
            // its ID before the checks below.
            otterPayoutID = otterPayoutParse.getObjectId();
        }

        // Check if this payout exists
        if (otterPayoutID == null) {

        }

        else if (otterPayoutParse != null && otterPayoutParse.isDataAvailable()) {
            // Ownership compares the object ID of the stored owner pointer with the main user's
            // secret object ID; both write methods always set this owner column.
            if (otterPayoutParse.getParseObject(OWNER_OF_ACCOUNT).
                    getObjectId().
                    equals(
                            OtterApplication.
                                    getMainOtterUser(context).
                                    getUserSecretParse().
                                    getObjectId()
                    )
                    ) {
                amountOfMoney = otterPayoutParse.getDouble(
                        AMOUNT_OF_MONEY
                );

                isItDeposit = otterPayoutParse.getBoolean(
                        IS_IT_DEPOSIT
                );

                // The stored epoch milliseconds are passed in as an Object, and Joda converts a
                // Long into the matching DateTime.
                transactionTime = new DateTime(otterPayoutParse.get(
                        TRANSACTION_TIME
                ));

                isItCompletedByOtterTeam = otterPayoutParse.getBoolean(
                        IS_IT_COMPLETED
                );

                isItApprovedByOtterTeam = otterPayoutParse.getBoolean(
                        IS_IT_APPROVED
                );

                // The completion flag goes into the isTransferred parameter; the approval flag is
                // kept only in its field and getter.
                callback.onRetrievalSuccess(amountOfMoney,isItDeposit,isItCompletedByOtterTeam,transactionTime);
            }
            else {
                try {
                    throw new OtterException("Viewing of other user's payout is not allowed.");
                } catch (OtterException e) {
                    e.printStackTrace();
                    callback.somethingWentWrong();
                }
            }
        }

        else {
            ParseQuery<ParseObject> query = new ParseQuery<>(PAYOUT_CLASS);
            query.getInBackground(otterPayoutID, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null ) {
                        //Valid otter payout

                        if (object.getParseObject(OWNER_OF_ACCOUNT).
                                getObjectId().
                                equals(
                                        OtterApplication.
                                                getMainOtterUser(context).
                                                getUserSecretParse().
                                                getObjectId()
                                )
                                ) {
                            // The fetched object replaces the held pointer, so later calls take
                            // the cached branch instead of querying again.
                            otterPayoutParse = object ;

                            amountOfMoney = otterPayoutParse.getDouble(
                                    AMOUNT_OF_MONEY
                            );

                            isItDeposit = otterPayoutParse.getBoolean(
                                    IS_IT_DEPOSIT
                            );

                            transactionTime = new DateTime(otterPayoutParse.get(
                                    TRANSACTION_TIME
                            ));

                            isItCompletedByOtterTeam = otterPayoutParse.getBoolean(
                                    IS_IT_COMPLETED
                            );

                            isItApprovedByOtterTeam = otterPayoutParse.getBoolean(
                                    IS_IT_APPROVED
                            );

                            callback.onRetrievalSuccess(amountOfMoney,isItDeposit,isItCompletedByOtterTeam,transactionTime);
                        }
                        else {
                            try {
                                throw new OtterException("Viewing of other user's payout is not allowed.");
                            } catch (OtterException e2) {
                                e2.printStackTrace();
                                callback.somethingWentWrong();
                            }
                        }
                    }

                    else {
                        e.getStackTrace();
                        callback.somethingWentWrong();
                    }
                }
            });
        }
    }




    /**
     * Reports the outcome of a deposit or withdrawal; each call to those methods triggers exactly
     * one of these two methods.
     */
    public interface RecordSuccessCallback{
        void onPayoutRecordingSuccess();
        void somethingWentWrong();
    }

    /**
     * Receives the loaded values; the third argument carries the completion flag.
     */
    public interface OnRecordRetrievalCallback{
        void onRetrievalSuccess(
                Double amount,
                Boolean isDeposit,
                Boolean isTransferred,
                DateTime time
        );
        void somethingWentWrong();
    }




    // -------------------- getter method -------------------- //

    public ParseObject getOtterPayoutParse() {
        return otterPayoutParse;
    }

    public String getOtterPayoutID() {
        return otterPayoutID;
    }

    public Double getAmountOfMoney() {
        return amountOfMoney;
    }

    public Boolean getIsItDeposit() {
        return isItDeposit;
    }

    public DateTime getTransactionTime() {
        return transactionTime;
    }

    public Boolean getIsItCompletedByOtterTeam() {
        return isItCompletedByOtterTeam;
    }

    public Boolean getIsItApprovedByOtterTeam() {
        return isItApprovedByOtterTeam;
    }



    // -------------------- parcelable implementation -------------------- //

    protected OtterPayout(Parcel in) {
        // Reads values in exactly the order writeToParcel writes them. The ParseObject is rebuilt
        // from the ID rather than parcelled, so it is non-null afterwards, and both write methods
        // will refuse on an unparcelled instance.
        otterPayoutID = in.readString();
        otterPayoutParse = ParseObject.createWithoutData(PAYOUT_CLASS, otterPayoutID);
        // A leading flag byte separates a null amount (0) from one that is followed by a double
        // (1).
        if (in.readByte() == 0) {
            amountOfMoney = null;
        } else {
            amountOfMoney = in.readDouble();
        }
        byte tmpIsItDeposit = in.readByte();
        // Three-state byte: 2 means null, 0 means false, and any other value means true.
        isItDeposit = tmpIsItDeposit == 2 ? null : tmpIsItDeposit != 0;
        // DateTime travels through writeValue and readValue; Joda's DateTime is Serializable, so
        // it goes as a serialized value, and null survives the round trip.
        transactionTime = (DateTime) in.readValue(DateTime.class.getClassLoader());
        byte tmpIsItCompletedByOtterTeam = in.readByte();
        isItCompletedByOtterTeam = tmpIsItCompletedByOtterTeam == 2 ? null : tmpIsItCompletedByOtterTeam != 0;
        byte tmpIsItApprovedByOtterTeam = in.readByte();
        isItApprovedByOtterTeam = tmpIsItApprovedByOtterTeam == 2 ? null : tmpIsItApprovedByOtterTeam != 0;
    }

    public static final Creator<OtterPayout> CREATOR = new Creator<OtterPayout>() {
        @Override
        public OtterPayout createFromParcel(Parcel in) {
            return new OtterPayout(in);
        }

        @Override
        public OtterPayout[] newArray(int size) {
            return new OtterPayout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ID and cached values are written, never the ParseObject. Keep this order in
        // step with the Parcel constructor.
        dest.writeString(otterPayoutID);
        if (amountOfMoney == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amountOfMoney);
        }
        // For example, isItDeposit true writes 1 and reads back as true, while null writes 2 and
        // reads back as null.
        if (isItDeposit == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isItDeposit ? 1 : 0));
        }
        dest.writeValue(transactionTime);
        if (isItCompletedByOtterTeam == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isItCompletedByOtterTeam ? 1 : 0));
        }
        if (isItApprovedByOtterTeam == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isItApprovedByOtterTeam ? 1 : 0));
        }
    }


}
