/*
 * Shows one rental transaction to either of its two parties and offers the next step the current
 * user may take in it. onCreate takes the transaction from the launching intent or from saved
 * state and calls loadTransaction. That method's nested callbacks load the transaction details,
 * then the other party, then the bicycle. Only then does populateDetails fill the fields and
 * refreshActions choose buttons from the transaction code and from whether the user is the owner.
 * Dialog listener callbacks save changes through the transaction object, send a push notification
 * to the other party, and reload through loadTransaction with the reload flag set; the fields
 * transaction, bicycle, otherParty and isOwner are shared by every one of these paths and must be
 * set before the views are populated.
 */
package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseObject;

import de.hdodenhof.circleimageview.CircleImageView;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.BikeDetails.RentalProcessDialog;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterPayout;
import sg.mimedex.otter.ClassDefinition.OtterReview;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.UserManagementFragment.UserProfileActivity;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.PushNotifier;

public class TransactionDetailsActivity extends ActionBarActivity implements RentalProcessDialog.RentRequestListener,
        CancelTransactionDialogFragment.CancelTransactionListener, BankTransferDialogFragment.BankAccountListener, PaymentMethodDialog.PaymentMethodListener, ReviewDialogFragment.ReviewListener {

    //region VARIABLES

    OtterTransaction transaction;
    /**
     * Bicycle rented in this transaction. It is wrapped from the transaction's bike object on an
     * intent launch or restored from saved state, and filled in by loadBikeDetailsFromParseObject
     * before populateDetails reads its name and photo.
     */
    OtterBicycle bicycle;
    /**
     * The user on the opposite side of the transaction, assigned inside the load callback, so on
     * an intent launch it is null until that callback runs. Push notifications, the call and
     * message actions, and reviews all address this user.
     */
    OtterUser otherParty;
    /**
     * Holds the last review dialog shown so onReviewCompleted can dismiss it; each new show
     * replaces the reference.
     */
    DialogFragment reviewDialog;
    SwipeRefreshLayout swipeContainer;
    /**
     * The cancel or reject confirmation, kept so onCancelTransaction can dismiss it once the save
     * and notification attempt finish.
     */
    DialogFragment confirmDialog;
    /**
     * Kept so the success alert in onAccountEntered can close the bank transfer form.
     */
    DialogFragment bankTransferDialog;

    private TextView bikeTitleView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endDateView;
    private TextView endTimeView;

    private TextView rentalFeeView;
    private TextView durationView;
    private ImageView bikeImageView;
    private TextView statusView;
    private TextView noteView;
    private TextView typeView;

    private TextView userNameView;
    private TextView userRatingView;
    private CircleImageView userAvatarView;

    private ImageView renterIcon;
    private ImageView paymentIcon;
    private ImageView rideIcon;
    private ImageView doneIcon;

    /**
     * Assigned only when the renter view for OTC_2 or OTC_2B renders the pay button.
     */
    private Button makePaymentButton;

    private TextView noteTitleView;

    /**
     * Container found by the id insert_point; refreshActions empties it and adds at most one
     * inflated button row per render.
     */
    private ViewGroup actionContainer;
    private ProgressBar bikeImageSpinner;
    private ProgressBar userSpinner;
    /**
     * Overlay on the other party's summary, made visible when a load starts and hidden only after
     * the profile photo arrives.
     */
    private RelativeLayout userLoadingLayout;

    /**
     * Decides every owner or renter branch below. It is set in the load callback before the other
     * party is loaded and stays false until then; it is not saved with the instance state but
     * recomputed by each load.
     */
    Boolean isOwner = false;

    //endregion

    //region ONRESUME

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the activity on the application bus
        // only while it is in the foreground; the two calls must stay paired.
        super.onResume();
        OtterApplication.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OtterApplication.getBus().unregister(this);
    }

    //endregion

    //region ONCREATE

    @Override
    protected void onSaveInstanceState(Bundle state){
        // Saves the three model objects so a recreation whose intent lacks the transaction extra
        // can rebuild the screen from this bundle.
        state.putParcelable("otterTransaction",transaction);
        state.putParcelable("otterBicycle",bicycle);
        state.putParcelable("otterOtherParty",otherParty);
        super.onSaveInstanceState(state);
    }

    /**
     * Views are bound first because setupSwipeRefresh and the load callbacks use these fields. The
     * intent extra is checked before saved state, and an activity recreated after a configuration
     * change receives its original intent again, so a screen opened through start() takes the
     * intent branch and loads from scratch. The saved-state branch runs only when the intent has
     * no such extra; if neither is present nothing is loaded and the fields stay empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.bikeTitleView = (TextView) findViewById(R.id.transaction_details_bike_title);
        this.startDateView = (TextView) findViewById(R.id.transaction_details_start_date_textview);
        this.startTimeView = (TextView) findViewById(R.id.transaction_details_start_time_textview);
        this.endDateView = (TextView) findViewById(R.id.transaction_details_end_date_textview);
        this.endTimeView = (TextView) findViewById(R.id.transaction_details_end_time_textview);
        this.rentalFeeView = (TextView) findViewById(R.id.transaction_details_rental_fee_textview);
        this.durationView = (TextView) findViewById(R.id.transaction_details_duration_textview);
        this.bikeImageView = (ImageView) findViewById(R.id.transaction_details_bike_imageview);
        this.statusView = (TextView) findViewById(R.id.transaction_details_rental_status_textview);
        this.noteView = (TextView) findViewById(R.id.transaction_details_rental_note_textview);
        this.noteTitleView = (TextView) findViewById(R.id.transaction_details_note_title);
        this.typeView = (TextView) findViewById(R.id.transaction_type_field);

        this.renterIcon = (ImageView) findViewById(R.id.bar_user_icon);
        this.paymentIcon = (ImageView) findViewById(R.id.bar_pay_icon);
        this.rideIcon = (ImageView) findViewById(R.id.bar_ride_icon);
        this.doneIcon = (ImageView) findViewById(R.id.bar_done_icon);

        this.actionContainer = (ViewGroup) findViewById(R.id.insert_point);
        this.userNameView = (TextView) findViewById(R.id.transaction_details_user_profile_name);
        this.userRatingView = (TextView) findViewById(R.id.transaction_details_user_profile_rating);
        this.userAvatarView = (CircleImageView) findViewById(R.id.transaction_details_user_profile_avatar);

        RelativeLayout bikeLayout = (RelativeLayout) findViewById(R.id.transaction_details_bike_layout);
        RelativeLayout userLayout = (RelativeLayout) findViewById(R.id.transaction_details_user_profile_summary);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.transaction_details_swipe_container);

        bikeImageSpinner = (ProgressBar) findViewById(R.id.transaction_details_bike_imageview_spinner);
        userSpinner = (ProgressBar) findViewById(R.id.transaction_details_user_details_loading_spinner);

        userLoadingLayout = (RelativeLayout) findViewById(R.id.transaction_details_user_details_loading_layout);

        // Must run after swipeContainer is found and before loadTransaction, whose guard reads
        // isRefreshing.
        setupSwipeRefresh();

        Intent intent = getIntent();
        if (intent.hasExtra(getString(R.string.otter_transaction_parcelable))) {
            transaction = intent.getParcelableExtra(getString(R.string.otter_transaction_parcelable));
            // Only the transaction's bike object is wrapped here; its details are fetched later in
            // the load chain.
            bicycle = OtterBicycle.constructOtterBicycle(transaction.getOtterBicycleParse(),false);
            // Initial load: a failure anywhere in the chain finishes the activity, and success
            // calls markTransactionAsReadToggle.
            loadTransaction(true,false,false);
        } else if (savedInstanceState!=null) {
            transaction = savedInstanceState.getParcelable("otterTransaction");
            otherParty = savedInstanceState.getParcelable("otterOtherParty");
            bicycle = savedInstanceState.getParcelable("otterBicycle");
            // The reload flag bypasses the refresh guard; initial-load false means a failure
            // leaves the activity open and skips the read marking.
            loadTransaction(false,false,true);
        }

        // otherParty is read at click time, so the click opens whichever user the latest load
        // assigned.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.launch(otherParty, TransactionDetailsActivity.this);
            }
        });

        bikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BikeDetailsActivity.start(TransactionDetailsActivity.this, bicycle);
            }
        });

    }

    //endregion

    //region LOAD TRANSACTION

    private void loadTransaction(final Boolean isInitialLoad, Boolean forceRefresh, Boolean reload){

        // Chains three loads, each started only in the previous one's success callback, and
        // renders at the end. This unbraced if guards the whole request. Since && binds tighter
        // than ||, it runs while a swipe refresh is active and this is not an initial load, while
        // no refresh is active and it is an initial load, or whenever reload is true. For example
        // (true, true, false) from onActivityResult is skipped during a refresh. Each failure
        // callback stops the spinner and, on an initial load, finishes the activity.
        if (swipeContainer.isRefreshing() && !isInitialLoad || !swipeContainer.isRefreshing() && isInitialLoad || reload )
        transaction.getTransactionDetailsFromParse(this, forceRefresh, new OtterTransaction.onTransactionDetailsLoadedCallback() {
            @Override
            public void whenTransactionDetailsLoadedFromParse(final ParseObject otterBicycle ,final ParseObject otterUserRenter, final ParseObject otterUserOwner, final DateTime rentalStartTime , final DateTime rentalEndTime , final String rentalNote , final Double rentalFee) {

                OtterUser.OnLoadedFromParseCallback onUserLoadedFromParse = new OtterUser.OnLoadedFromParseCallback() {
                    @Override
                    public void onOtterUserLoadedFromParse(final String otterUserID, final String otterUserSecretParseID) {

                        bicycle.loadBikeDetailsFromParseObject(TransactionDetailsActivity.this, false, null, new OtterBicycle.OnBicycleLoadedFromParse() {

                            @Override
                            public void onOtterBicycleLoadedFromParse(ParseObject bicycleParseObject) {

                                // Both rendering steps run only after the bicycle load, so the
                                // bike, the other party and isOwner are all set when they read
                                // them.
                                populateDetails();
                                refreshActions();
                                // Read marking happens only on the initial load, not on pulls or
                                // reloads, and passes isOwner, which this callback chain set
                                // before the user load.
                                if(isInitialLoad) transaction.markTransactionAsReadToggle(isOwner,true);
                                swipeContainer.setRefreshing(false);

                            }

                            @Override
                            public void somethingWentWrong() {
                                if (isInitialLoad) finish();
                                swipeContainer.setRefreshing(false);
                            }

                        });

                    }

                    @Override
                    public void somethingWentWrong() {
                        if (isInitialLoad) finish();
                        swipeContainer.setRefreshing(false);
                    }

                };

                // Shown before the other party is chosen; populateDetails hides it again only when
                // the profile photo loads.
                userLoadingLayout.setVisibility(View.VISIBLE);
                userSpinner.setVisibility(View.VISIBLE);
                // The current user's id is compared with the owner first and then with the renter;
                // a user who is neither gets a toast and the activity closes without rendering
                // anything.
                if (transaction.isParseUserIDOwner(OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getOtterUserParseID())){

                    // When the current user is the owner, the other party is built from
                    // getOtterUserParse, and isOwner is set before the user load so the rendering
                    // callbacks take the owner branch.
                    otherParty = OtterUser.constructOtterUser(transaction.getOtterUserParse(),false);
                    isOwner = true;
                    otherParty.loadOtterUserFromParse(TransactionDetailsActivity.this, false, null, onUserLoadedFromParse);

                } else if (transaction.isParseUserIDRenting(OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getOtterUserParseID())){

                    // When the current user is the renter, the other party is built from the
                    // owner's object.
                    otherParty = OtterUser.constructOtterUser(transaction.getOtterOwnerParse(),false);
                    isOwner = false;
                    otherParty.loadOtterUserFromParse(TransactionDetailsActivity.this, false, null, onUserLoadedFromParse);

                } else {

                    Toast.makeText(TransactionDetailsActivity.this,"You are not allowed to view this transaction.",Toast.LENGTH_SHORT).show();
                    finish();

                }

            }

            @Override
            public void somethingWentWrong() {
                if (isInitialLoad) finish();
                swipeContainer.setRefreshing(false);
            }

        });

    }

    /**
     * Fills the detail fields from the transaction, the bicycle and otherParty and starts the bike
     * and avatar image loads. It needs all three objects set, so callers run it only after a
     * successful load or save. Start and end each become a separate date string and time string,
     * the duration goes through rentalDurationToDaysHours, and the fee through getStringFromMoney.
     */
    private void populateDetails(){

        this.bikeTitleView.setText(bicycle.getBikeName());
        this.startDateView.setText(transaction.getStringForDate(transaction.getRentalStartTime()));
        this.startTimeView.setText(transaction.getStringForTime(transaction.getRentalStartTime()));
        this.endDateView.setText(transaction.getStringForDate(transaction.getRentalEndTime()));
        this.endTimeView.setText(transaction.getStringForTime(transaction.getRentalEndTime()));
        this.durationView.setText(transaction.getDaysHoursStringFromPeriod(transaction.rentalDurationToDaysHours()));
        this.rentalFeeView.setText(transaction.getStringFromMoney(transaction.getRentalFee()));
        this.noteView.setText(transaction.getRentalNote());

        bicycle.getMasterPhoto(this, false, null, bikeImageSpinner, bikeImageView, null);

        // A listener is set on each call and replaces the previous one, so repeated populates do
        // not stack handlers.
        bikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BikeDetailsActivity.start(TransactionDetailsActivity.this, bicycle);
            }
        });

        userNameView.setText(otherParty.getUserFullName());
        // Float.toString prints the raw float, so an average of 4.5f reads "4.5/5.0" and 4f reads
        // "4.0/5.0".
        userRatingView.setText(Float.toString(otherParty.getAverageRating()) + "/5.0");
        otherParty.getProfilePhotoBitmap(this, false, null, null, new OtterUser.OnProfilePhotoLoadedFromParse() {
            @Override
            public void onProfilePhotoLoadedFromParse(Bitmap profilePhoto) {

                userAvatarView.setImageBitmap(profilePhoto);
                userLoadingLayout.setVisibility(View.GONE);
                userSpinner.setVisibility(View.GONE);

            }

            @Override
            public void somethingWentWrong() {
                // On failure the overlay stays visible with only its spinner hidden, so the
                // summary remains covered.
                userLoadingLayout.setVisibility(View.VISIBLE);
                userSpinner.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Renders the stage icons and action buttons for the current transaction code. It first resets
     * the four icons to their default images and empties the action container, so each render
     * starts clean and at most one icon is highlighted. Each case then sets labels, note text and
     * buttons, and either adds one inflated row through addActionView, which also shows the
     * container, or hides the container. It runs after every successful save as well as after
     * loads, so running it twice on the same state must give the same screen.
     */
    private void refreshActions(){

        renterIcon.setImageResource(R.drawable.user_grey);
        paymentIcon.setImageResource(R.drawable.ic_payment_black_48dp);
        rideIcon.setImageResource(R.drawable.bike_grey);
        doneIcon.setImageResource(R.drawable.check_grey);

        clearActionContainer();

        if (isOwner){

            typeView.setText("LEASE");

            // Status text comes from the owner-side description of the code; the renter branch
            // uses the user-side description.
            statusView.setText(this.transaction.getOwnerStatusDescriptionFromOTC(this.transaction.getOtterTransactionCode()));

            // A Java switch on a null String throws NullPointerException, so the transaction code
            // must be set before this method runs.
            switch (this.transaction.getOtterTransactionCode()){

                // The terminal codes X, Y, Z and W give the owner no actions; only the note title
                // and text change, with the stored cancellation reason appended except for W,
                // which shows the reason alone.
                case "OTC_X": {

                    hideActionContainer();

                    noteTitleView.setText("TRANSACTION CANCELLED".toUpperCase());

                    noteView.setText("Cyclo will credit the rental fee into your account if any.\n\nREASON: " + this.transaction.getCancellationReason());

                    break;
                }


                case "OTC_Y": {

                    hideActionContainer();

                    noteTitleView.setText("RENTAL DELETED".toUpperCase());

                    noteView.setText("The renter has deleted this transaction.\n\nREASON: " + this.transaction.getCancellationReason());

                    break;
                }

                case "OTC_Z": {

                    hideActionContainer();

                    noteTitleView.setText("RENTAL REJECTED".toUpperCase());

                    noteView.setText("You have rejected this transaction.\n\nREASON: " + this.transaction.getCancellationReason());

                    break;
                }

                case "OTC_W": {

                    hideActionContainer();
                    noteTitleView.setText("RENTAL REQUEST EXPIRED".toUpperCase());
                    noteView.setText(transaction.getCancellationReason());
                    break;

                }

                // The owner answers a new request here: REJECT opens the rejection dialog and
                // ACCEPT opens a confirmation that writes OTC_2.
                case "OTC_1": {

                    renterIcon.setImageResource(R.drawable.user_green_bar);

                    View view = inflateLayout(R.layout.transaction_details_two_buttons);
                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    Button button2 = (Button) view.findViewById(R.id.button_2);

                    button1.setText("REJECT");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRejectDialog();
                        }
                    });
                    button2.setText("ACCEPT");
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createAcceptDialog("OTC_2").show();
                        }
                    });


                    addActionView(view);

                    break;

                }

                // OTC_2B and OTC_2 share the owner view, which only allows cancelling.
                case "OTC_2B":
                case "OTC_2": {
                    paymentIcon.setImageResource(R.drawable.ic_payment_green_48dp);

                    View view = inflateLayout(R.layout.transaction_details_one_button);

                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    button1.setText("CANCEL");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCancelDialog();
                        }
                    });


                    addActionView(view);

                    break;

                }

                // At OTC_2A neither party gets actions; only the payment stage icon is
                // highlighted.
                case "OTC_2A": {
                    hideActionContainer();
                    paymentIcon.setImageResource(R.drawable.ic_payment_green_48dp);
                    break;

                }

                case "OTC_3": {
                    rideIcon.setImageResource(R.drawable.bike_green_bar);

                    View view = inflateLayout(R.layout.transaction_details_two_buttons);
                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    Button button2 = (Button) view.findViewById(R.id.button_2);

                    button1.setText("CANCEL");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCancelDialog();
                        }
                    });
                    button2.setText("START");
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // START and FINISH both call commenceOrEndBikeRentalToParse, passing
                            // true here and false at OTC_4. On success the saved code is rendered
                            // at once, the other party is notified with that code, and the reload
                            // follows whichever way the notification ends, so a failed push does
                            // not hold the update back. A failed save does nothing and leaves the
                            // buttons as they were.
                            transaction.commenceOrEndBikeRentalToParse(TransactionDetailsActivity.this, new OtterTransaction.saveToParseCallback() {

                                @Override
                                public void onSaveComplete() {

                                    // Re-rendered before the push so the buttons change as soon as
                                    // the save succeeds.
                                    refreshActions();
                                    new PushNotifier().sendTransactionPushNotification(TransactionDetailsActivity.this,OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getUserFullName(),otherParty.getUserSecretParseID(),transaction.getOtterTransactionCode(),isOwner, new PushNotifier.PushCallback() {
                                        @Override
                                        public void onNotificationSent() {
                                            Toast.makeText(TransactionDetailsActivity.this, "Rental has started.", Toast.LENGTH_SHORT).show();

                                            loadTransaction(false,false,true);
                                        }

                                        @Override
                                        public void somethingWentWrong() {
                                            Toast.makeText(TransactionDetailsActivity.this, "Rental has started.", Toast.LENGTH_SHORT).show();

                                            loadTransaction(false,false,true);
                                        }
                                    });

                                }

                                @Override
                                public void somethingWentWrong() {

                                }

                            },true);

                        }
                    });


                    addActionView(view);
                    break;

                }

                case "OTC_4": {
                    doneIcon.setImageResource(R.drawable.check_green);

                    View view = inflateLayout(R.layout.transaction_details_one_button);
                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    button1.setText("FINISH");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the save and the push attempt, the owner gets the toast and
                            // the review dialog in either push outcome, and the screen reloads.
                            transaction.commenceOrEndBikeRentalToParse(TransactionDetailsActivity.this, new OtterTransaction.saveToParseCallback() {

                                @Override
                                public void onSaveComplete() {

                                    refreshActions();

                                    PushNotifier pushNotifier = new PushNotifier();

                                    Log.d("TransDetailActX",transaction.getOtterTransactionCode());

                                    pushNotifier.sendTransactionPushNotification(TransactionDetailsActivity.this, OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getUserFullName(), otherParty.getUserSecretParseID(), transaction.getOtterTransactionCode(), isOwner, new PushNotifier.PushCallback() {
                                        @Override
                                        public void onNotificationSent() {

                                            Toast.makeText(TransactionDetailsActivity.this, "Rental has ended.", Toast.LENGTH_SHORT).show();
                                            // The dialog is stored in reviewDialog before the
                                            // reload, so onReviewCompleted can dismiss it later.
                                            reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                                            reviewDialog.show(getFragmentManager(), "dialog");

                                            loadTransaction(false,false,true);

                                        }

                                        @Override
                                        public void somethingWentWrong() {

                                            Toast.makeText(TransactionDetailsActivity.this, "Rental has ended.", Toast.LENGTH_SHORT).show();
                                            reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                                            reviewDialog.show(getFragmentManager(), "dialog");

                                            loadTransaction(false,false,true);
                                        }
                                    });

                                }

                                @Override
                                public void somethingWentWrong() {

                                }

                            },false);

                        }
                    });

                    addActionView(view);

                    break;

                }

                // While the owner has no review, the review dialog opens as soon as this state
                // renders and a LEAVE REVIEW button can reopen it; once a review exists nothing is
                // added to the cleared container.
                case "OTC_5": {

                    if(!transaction.getOwnerMadeReview()){//if there's no review from the owner yet

                        reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                        reviewDialog.show(getFragmentManager(), "dialog");

                        View view = inflateLayout(R.layout.transaction_details_one_button);
                        Button button1 = (Button) view.findViewById(R.id.button_1);

                        button1.setText("LEAVE REVIEW");
                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                                reviewDialog.show(getFragmentManager(), "dialog");

                            }
                        });

                        addActionView(view);

                    }

                    break;

                }

                default: {

                    // Any code the owner branch does not list, OTC_0 for example, shows a toast
                    // and closes the screen.
                    Log.e("TransactionDetails", "Transaction has not been sent.");
                    Toast.makeText(TransactionDetailsActivity.this, "This transaction has not been sent and is not valid.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                }

            }

        } else {

            typeView.setText("RENT");

            // The renter side uses the same codes but its own status text and buttons.
            statusView.setText(this.transaction.getUserStatusDescriptionFromOTC(this.transaction.getOtterTransactionCode()));

            switch (this.transaction.getOtterTransactionCode()) {

                // For cancelled, deleted and expired requests the renter gets REQUEST NEW, which
                // opens the bike page so a new request can be made there.
                case "OTC_X": {

                    View view = inflateLayout(R.layout.transaction_details_one_button);//set layout with 1 button
                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    button1.setText("REQUEST NEW");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            BikeDetailsActivity.start(TransactionDetailsActivity.this,bicycle);

                        }
                    });

                    noteTitleView.setText("TRANSACTION CANCELLED");

                    noteView.setText("Cyclo will contact you within 24 hours for any monetary refunds.\n\nREASON: " + this.transaction.getCancellationReason());

                    addActionView(view);

                    break;
                }

                case "OTC_Y": {

                    View view = inflateLayout(R.layout.transaction_details_one_button);//set layout with 1 button
                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    button1.setText("REQUEST NEW");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            BikeDetailsActivity.start(TransactionDetailsActivity.this,bicycle);

                        }
                    });

                    noteTitleView.setText("RENTAL DELETED".toUpperCase());

                    noteView.setText("You have deleted this transaction.\n\nREASON: " + this.transaction.getCancellationReason());

                    addActionView(view);

                    break;
                }

                case "OTC_Z": {

                    View view = inflateLayout(R.layout.transaction_details_one_button);//set layout with 1 button

                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    button1.setText("REQUEST NEW");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            BikeDetailsActivity.start(TransactionDetailsActivity.this,bicycle);

                        }
                    });

                    hideActionContainer();

                    noteTitleView.setText("RENTAL REJECTED".toUpperCase());

                    noteView.setText("The owner did not approved your transaction request." + "\n\n" + "REASON: " + this.transaction.getCancellationReason());

                    break;
                }

                case "OTC_W": {

                    View view = inflateLayout(R.layout.transaction_details_one_button);//set layout with 1 button

                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    button1.setText("REQUEST NEW");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            BikeDetailsActivity.start(TransactionDetailsActivity.this,bicycle);

                        }
                    });

                    noteTitleView.setText("RENTAL REQUEST EXPIRED".toUpperCase());
                    noteView.setText(transaction.getCancellationReason());
                    addActionView(view);
                    break;

                }

                // A pending request can be deleted through the cancel dialog, which words it as a
                // deletion for OTC_1, or edited through RentalProcessDialog seeded with the
                // current times and bike; the edit comes back through onRentRequest.
                case "OTC_1": {

                    renterIcon.setImageResource(R.drawable.user_green_bar);

                    View view = inflateLayout(R.layout.transaction_details_two_buttons);//set layout with 2 buttons
                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    Button button2 = (Button) view.findViewById(R.id.button_2);

                    button1.setText("DELETE");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showCancelDialog();

                        }
                    });

                    button2.setText("EDIT");
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            RentalProcessDialog.newInstance(transaction.getRentalStartTime(), transaction.getRentalEndTime(), bicycle).show(getFragmentManager(), "dialog");

                        }

                    });

                    addActionView(view);

                    break;
                }

                // No break: after the payment-failure alert with the stored reason, control falls
                // through into OTC_2, so the renter also gets the cancel and pay buttons. The
                // alert is not cancelable and closes only on OKAY.
                case "OTC_2B" :
                    new AlertDialog.Builder(this)
                            .setTitle("Payment Unsuccessful")
                            .setMessage("Your payment was not successful for the following reason:\n"+transaction.getPaymentRejectedReason())
                            .setCancelable(false)
                            .setPositiveButton("OKAY", null)
                            .create().show();

                case "OTC_2": {

                    View view = inflateLayout(R.layout.transaction_details_two_buttons);//set layout with 2 buttons
                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    makePaymentButton = (Button) view.findViewById(R.id.button_2);

                    paymentIcon.setImageResource(R.drawable.ic_payment_green_48dp);

                    button1.setText("CANCEL");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showCancelDialog();

                        }
                    });

                    makePaymentButton.setText("MAKE PAYMENT");
                    // Zero width with weight 70 lets the row share its width by weight, so the pay
                    // button's share depends on this weight relative to the cancel button's weight
                    // from the layout.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 70);
                    makePaymentButton.setLayoutParams(params);
                    makePaymentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showPaymentDialog();

                        }
                    });

                    addActionView(view);

                    break;

                }

                case "OTC_2A": {
                    hideActionContainer();
                    paymentIcon.setImageResource(R.drawable.ic_payment_green_48dp);
                    break;
                }

                // Once the rental reaches OTC_3 the renter can only cancel; starting belongs to
                // the owner's START button.
                case "OTC_3": {
                    rideIcon.setImageResource(R.drawable.bike_green_bar);

                    View view = inflateLayout(R.layout.transaction_details_one_button);

                    Button button1 = (Button) view.findViewById(R.id.button_1);
                    button1.setText("CANCEL");
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCancelDialog();
                        }
                    });

                    addActionView(view);
                    break;
                }

                // At OTC_4 the renter has no actions; only the done icon is highlighted.
                case "OTC_4": {
                    hideActionContainer();
                    doneIcon.setImageResource(R.drawable.check_green);
                    break;
                }

                // As on the owner side, the dialog opens at once while the renter has no review;
                // after reviewing, the same button opens the bike page instead.
                case "OTC_5": {

                    View view = inflateLayout(R.layout.transaction_details_one_button);//leave ratings
                    Button button1 = (Button) view.findViewById(R.id.button_1);

                    if(!transaction.getUserMadeReview()){//if there's no review from the renter yet

                        reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                        reviewDialog.show(getFragmentManager(), "dialog");

                        button1.setText("LEAVE REVIEW");
                        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 60);
                        button1.setLayoutParams(params);
                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reviewDialog = ReviewDialogFragment.newInstance(isOwner);
                                reviewDialog.show(getFragmentManager(), "dialog");

                            }
                        });

                    } else {

                        button1.setText("REQUEST NEW");
                        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 60);
                        button1.setLayoutParams(params);
                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                BikeDetailsActivity.start(TransactionDetailsActivity.this,bicycle);

                            }

                        });

                    }

                    addActionView(view);

                    break;
                }

                // Unknown codes on the renter side add no buttons to the cleared container and
                // keep the screen open, unlike the owner side.
                default: {

                    break;
                }
            }
        }

    }

    //endregion

    //region MANAGE SWIPE REFRESH

    private void setupSwipeRefresh(){

        // A user swipe sets the layout to refreshing before onRefresh runs, so the guard in
        // loadTransaction lets this call through with forceRefresh set and neither the initial nor
        // the reload flag.
        swipeContainer.setColorSchemeColors(getResources().getColor(R.color.otter_green), getResources().getColor(R.color.otter_grey_1));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTransaction(false,true,false);
            }
        });

    }

    //endregion

    //region MANAGE REFRESHING CONTENT INSIDE ACTION CONTAINER

    private View inflateLayout(int id){

        // Inflating with a null parent drops the root layout parameters from the XML;
        // addActionView supplies MATCH_PARENT parameters instead.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(id, null);

    }

    /**
     * Inserts at index 0 and makes the container visible, undoing an earlier hideActionContainer;
     * callers clear the container first, so it holds a single row.
     */
    private void addActionView(View view){

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        actionContainer.addView(view,0,params);
        actionContainer.setVisibility(View.VISIBLE);

    }

    private void hideActionContainer(){
        actionContainer.setVisibility(View.GONE);
    }

    /**
     * removeAllViews leaves visibility as it was, so a hidden container stays hidden until
     * addActionView runs.
     */
    private void clearActionContainer(){
        actionContainer.removeAllViews();
    }

    //endregion

    //region GENERATE MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transaction_details, menu);
        return true;
    }

    //endregion

    //region MANAGE USER INTERACTIONS

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action_settings consumes the click without doing anything. Message and call are gated by
        // isMessagingAndCallingAllowed; when allowed, call opens the dialer through ACTION_DIAL,
        // which does not place the call itself, and message opens an SMS composer with an empty
        // body, both addressed to the other party's number. Other items, Home/Up among them, go to
        // the superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {

            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.

        } else if (id == R.id.action_message || id == R.id.action_call){
            Log.d("TransactionDetails",transaction.getOtterTransactionCode());
            String message = "Contact will be enabled after payment is completed for a rental request.";
            // The default refusal text is replaced only once hasRentalCompleted reports true.
            if(this.transaction.hasRentalCompleted(TransactionDetailsActivity.this)) message = "Contact is enabled only if you have made another rental transaction.";

            if (!transaction.isMessagingAndCallingAllowed()) {
                new AlertDialog.Builder(this)
                        .setTitle("Contact Disabled")
                        .setMessage(message)

                        .setPositiveButton("DISMISS", null)
                        .show();
            } else {

                if (id == R.id.action_call){
                    String phoneNo = "tel:" + otherParty.getPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNo));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + otherParty.getPhoneNumber()));
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                }

            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the cancel confirmation with a sub-message chosen by role and stage. The owner is
     * always asked for a reason. A renter whose code is null, OTC_0 or OTC_1 is told a reason is
     * optional, and the dialog speaks of deleting a request. Any later renter stage gets a refund
     * notice based on the hours left before the rental starts. The null check comes before equals,
     * so a missing code does not throw.
     */
    private void showCancelDialog(){

        String subMessage;

        if(isOwner){

            subMessage = "Please provide a reason for this cancellation.";

        } else if (this.transaction.getOtterTransactionCode()==null || this.transaction.getOtterTransactionCode().equals("OTC_0") || this.transaction.getOtterTransactionCode().equals("OTC_1")){

            subMessage = "You may provide a reason for this deletion.";

        } else {

            // counted in whole hours so that days are not split off
            Period refundPeriod = new Period(new DateTime(), this.transaction.getRentalStartTime(), PeriodType.hours());

            // Example: a start 72 hours ahead gives 72, which is over 48 and under 120, so half of
            // a 40.0 fee, 20.0, is shown formatted as money. 48 hours or fewer, including a start
            // already past where the hours are negative, means no refund; 120 or more means the
            // full fee.
            if (refundPeriod.getHours() <= 48){

                subMessage = "You will NOT get any refund from this rental.";

            } else if (refundPeriod.getHours() < 120){//if the number of hours exceed 48 hours

                subMessage = "You will only get 50% refund (" + this.transaction.getStringFromMoney(this.transaction.getRentalFee() * 0.5) + ") from this rental.";

            } else {//if the number of hours exceed 120 hours

                subMessage = "You will get a full refund (" + this.transaction.getStringFromMoney(this.transaction.getRentalFee()) + ") from this rental.";

            }

        }
        if (this.transaction.getOtterTransactionCode()==null || this.transaction.getOtterTransactionCode().equals("OTC_0") || this.transaction.getOtterTransactionCode().equals("OTC_1")){

            confirmDialog = CancelTransactionDialogFragment.newInstance("CANCEL THIS RENTAL", "Are you sure you want to delete this request?", subMessage);

        } else {

            confirmDialog = CancelTransactionDialogFragment.newInstance("CANCEL THIS RENTAL", "Are you sure you want to cancel this rental?", subMessage);

        }

        confirmDialog.show(getFragmentManager(), "dialog");

    }

    /**
     * Reject uses the same dialog class as cancel, so its confirmation also arrives in
     * onCancelTransaction, and the owner is asked for a reason.
     */
    private void showRejectDialog(){

        confirmDialog = CancelTransactionDialogFragment.newInstance("REJECT THIS RENTAL", "Are you sure you want to reject this rental?", "Please provide a reason for this rejection.");
        confirmDialog.show(getFragmentManager(), "dialog");


    }

    /**
     * Handles confirmations from both the cancel and reject dialogs, saving the reason with the
     * current role. The dialog is dismissed only after the notification attempt, either way, and
     * the screen then reloads. If the save fails the dialog stays open behind a toast, so the user
     * can submit again.
     */
    @Override
    public void onCancelTransaction(String reason) {

        transaction.cancelTransactionToParse(reason, isOwner, this, new OtterTransaction.saveToParseCallback() {

            @Override
            public void onSaveComplete() {

                // Renders the saved code before notifying, so the buttons reflect the change at
                // once.
                refreshActions();

                PushNotifier pushNotifier = new PushNotifier();
                pushNotifier.sendTransactionPushNotification(TransactionDetailsActivity.this,OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getUserFullName(),otherParty.getUserSecretParseID(),transaction.getOtterTransactionCode(),isOwner, new PushNotifier.PushCallback() {
                    @Override
                    public void onNotificationSent() {

                        Toast.makeText(TransactionDetailsActivity.this, "Your request has been saved and sent to the opposite party.", Toast.LENGTH_SHORT).show();
                        confirmDialog.dismiss();

                        loadTransaction(false,false,true);

                    }

                    @Override
                    public void somethingWentWrong() {

                        Toast.makeText(TransactionDetailsActivity.this, "Your request has been saved.", Toast.LENGTH_SHORT).show();
                        confirmDialog.dismiss();
                        loadTransaction(false,false,true);

                    }
                });

            }

            @Override
            public void somethingWentWrong() {

                Toast.makeText(TransactionDetailsActivity.this, "Your request was not saved. Please try again.", Toast.LENGTH_SHORT).show();

            }

        });



    }

    /**
     * Builds, but does not show, a confirmation that writes statusCode to the transaction; the
     * only caller passes OTC_2 and shows it. On save it re-renders, notifies the renter and
     * reloads, with only the toast wording differing when the push fails. A failed save does
     * nothing, and CANCEL has no action beyond closing the dialog.
     */
    private AlertDialog createAcceptDialog(final String statusCode){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Accept").setMessage("You are accepting this rental reservation.").setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                transaction.updateNewOTCToParse(statusCode, TransactionDetailsActivity.this, new OtterTransaction.saveToParseCallback() {

                    @Override
                    public void onSaveComplete() {

                        refreshActions();

                        PushNotifier pushNotifier = new PushNotifier();
                        pushNotifier.sendTransactionPushNotification(TransactionDetailsActivity.this,OtterApplication.getMainOtterUser(TransactionDetailsActivity.this).getUserFullName(),otherParty.getUserSecretParseID(),transaction.getOtterTransactionCode(),isOwner, new PushNotifier.PushCallback() {
                            @Override
                            public void onNotificationSent() {

                                Toast.makeText(TransactionDetailsActivity.this, "Your confirmation has been saved and sent to the renter.", Toast.LENGTH_SHORT).show();
                                loadTransaction(false,false,true);

                            }

                            @Override
                            public void somethingWentWrong() {

                                Toast.makeText(TransactionDetailsActivity.this, "Your confirmation has been saved.", Toast.LENGTH_SHORT).show();
                                loadTransaction(false,false,true);

                            }
                        });

                    }

                    @Override
                    public void somethingWentWrong() {

                    }

                },false,isOwner);

            }

        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }

        });

        return builder.create();

    }

    //endregion

    //region MANAGE PAYMENT

    private void showPaymentDialog(){
        // The payment method dialog answers through openCreditCardPayment, showBankTransfer or
        // onPaymentDismissed below.
        PaymentMethodDialog paymentMethodDialog = new PaymentMethodDialog();
        paymentMethodDialog.show(getFragmentManager(), "pay_dialog");

    }

    /**
     * Nothing to do when the payment choice closes without a method.
     */
    @Override
    public void onPaymentDismissed() {

    }

    @Override
    public void openCreditCardPayment() {

        CreditCardPaymentActivity.start(this,transaction);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TransactionDetails","CredictCard On Activity Result Started");
        // Only request code 10 with RESULT_OK reloads. The flags (true, true, false) force a
        // refresh, call the read marking again and finish the activity if the load fails, and the
        // call is skipped while a swipe refresh is active.
        if (requestCode == 10 && resultCode == RESULT_OK){
            Log.d("TransactionDetails","Result Code 150");
            loadTransaction(true,true,false);
        }


    }

    @Override
    public void showBankTransfer() {
        // The form gets the fee, the bank details from AppConfig and the transaction, and returns
        // the entered account through onAccountEntered.
        bankTransferDialog = BankTransferDialogFragment.newInstance(transaction.getRentalFee(), AppConfig.getBankTransferDetails(this),transaction);
        bankTransferDialog.show(getFragmentManager(),"bank_tsfr_dialog");
    }

    @Override
    public void onAccountEntered(String bankAccount) {

        // Submits the account with the transaction. On success a non-cancelable alert's OKAY
        // closes the form; on failure the form stays open behind the error alert, so the account
        // can be sent again.
        transaction.renterPayingMoney(this, 1, bankAccount, new OtterTransaction.onSendingPaymentCallback() {

            @Override
            public void paymentSentSuccessfully() {
                new AlertDialog.Builder(TransactionDetailsActivity.this)
                        .setTitle("BANK TRANSFER CONFIRMATION")
                        .setMessage("Your bank transfer confirmation has been sent successfully. It will take a few hours before the Cyclo Team verifies and approves this transfer.")
                        .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bankTransferDialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create().show();

            }

            @Override
            public void somethingWentWrong() {
                new AlertDialog.Builder(TransactionDetailsActivity.this)
                        .setTitle("BANK TRANSFER CONFIRMATION")
                        .setMessage("Your bank transfer confirmation did not get sent successfully. Please try again.")
                        .setPositiveButton("OKAY", null)
                        .setCancelable(false)
                        .create().show();
            }


        });

    }

    //endregion

    //region MODIFY RENTAL REQUESTS

    @Override
    public void onRentRequest(DateTime startTime, DateTime endTime, double fee, String note) {

        // Called by RentalProcessDialog after the renter's EDIT. On a successful save the fields
        // are refilled at once from the transaction and then reloaded; a failed save changes
        // nothing on screen.
        transaction.updateTransactionDetailsToParse(startTime, endTime, note, fee, this, new OtterTransaction.saveToParseCallback() {
            @Override
            public void onSaveComplete() {

                populateDetails();
                Toast.makeText(TransactionDetailsActivity.this, "Transaction Details saved successfully.", Toast.LENGTH_SHORT).show();
                loadTransaction(false,false,true);

            }

            @Override
            public void somethingWentWrong() {

            }

        });

    }

    //endregion

    //region MANAGE REVIEWS

    @Override
    public void onReviewCompleted(float rating, String comment) {

        // Saves the review against the other user when the owner reviews, and against the bike
        // when the renter reviews, linked to this transaction. After the save the transaction is
        // marked reviewed for this side. The renter's path then dismisses and closes the screen,
        // while the owner's first records a payout. A failed review save leaves the dialog open.
        OtterReview review = new OtterReview();
        ParseObject reviewee;
        if(isOwner) reviewee = otherParty.getOtterUserParse();
        else reviewee = bicycle.getBikeObject();
        review.saveReviewToParse(TransactionDetailsActivity.this, otherParty.getUserSecretParse(), reviewee, transaction.getOtterParseTransaction(), comment, rating, new DateTime(), new OtterReview.onReviewSavedCallback() {
            @Override
            public void onReviewSavedSuccessfully() {

                transaction.setTransactionReviewSubmitted(isOwner);

                if (isOwner) {
                    double ownerRevenue;
                    double renterCharges = AppConfig.getRenterPriceRate(TransactionDetailsActivity.this);
                    double ownerCharges = AppConfig.getOwnerPayoutRate(TransactionDetailsActivity.this);

                    // The fee is divided by the renter rate and multiplied by the owner payout
                    // rate, both read from AppConfig. For example, a fee of 110.0 with rates 1.1
                    // and 0.9 gives 100.0 × 0.9 = 90.0. Because this is double arithmetic, a
                    // renter rate of zero yields infinity or NaN instead of throwing.
                    ownerRevenue = (transaction.getRentalFee() / renterCharges) * ownerCharges;
                    OtterPayout payout = new OtterPayout();
                    payout.depositFromTransactionToParse(TransactionDetailsActivity.class,TransactionDetailsActivity.this,transaction.getOtterParseTransaction(), ownerRevenue, new OtterPayout.RecordSuccessCallback() {
                        @Override
                        public void onPayoutRecordingSuccess() {

                            Toast.makeText(TransactionDetailsActivity.this, "Successfully saved your review.", Toast.LENGTH_SHORT).show();
                            reviewDialog.dismiss();
                            finish();

                        }

                        @Override
                        public void somethingWentWrong() {

                            // Whether or not the payout is recorded, the review stays saved and
                            // the screen closes once the user acknowledges; this alert only
                            // informs.
                            new AlertDialog.Builder(TransactionDetailsActivity.this)
                                    .setTitle("Failed to Record Revenue")
                                    .setMessage("The Cyclo team has received your review, but has failed to record your revenue in Payout. Please contact the Cyclo Team for assistance.")
                                    .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            reviewDialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .create().show();

                        }

                    });

                } else {

                    reviewDialog.dismiss();
                    finish();

                }

            }

            @Override
            public void somethingWentWrong() {

            }

        });

    }

    //endregion

    //region LAUNCH ACTIVITY

    public static void start(Context context, OtterTransaction transaction) {

        // Stores the transaction under the same string-resource key that onCreate checks first, so
        // screens opened here always take the intent path, even when saved state exists.
        Intent intent = new Intent(context, TransactionDetailsActivity.class);
        intent.putExtra(context.getString(R.string.otter_transaction_parcelable), transaction);
        context.startActivity(intent);

    }

    //endregion

}
