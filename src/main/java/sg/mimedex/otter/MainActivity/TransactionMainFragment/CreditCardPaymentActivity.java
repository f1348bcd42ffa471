/*
 * Collects card details or a promo code and completes payment for one OtterTransaction through
 * Parse cloud functions. The transaction arrives as a parcelable extra, and its id and rental fee
 * feed every request. Applying a promo code calls "promoApply" and stores the discount, the
 * discounted fee and the code in fields shared with the submit handler. On submit, a fully
 * discounted fee with a promo applied goes to "noCharge". Otherwise the card is validated, a
 * Stripe token is created and "stripeCharge" is called. On success the activity finishes with
 * RESULT_OK. Text watchers move focus across the split card, expiry and CVC fields as they fill.
 */
package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import java.util.HashMap;
import java.util.Map;

import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.ErrorDialogFragment;
import sg.mimedex.otter.Utilities.KeyboardHelper;

public class CreditCardPaymentActivity extends AppCompatActivity{
    /**
     * True only between a successful promoApply and a removal. It selects the discounted fee and,
     * together with a zero fee, the noCharge path.
     */
    private Boolean mPromocodeReady = false;
    private ProgressDialog mProgressDialog;
    private OtterTransaction mOtterTransaction;
    private String mRentalFeeText;
    /**
     * Rental fee minus the capped discount. It is written only by promoApply, so it is meaningful
     * only while mPromocodeReady is true.
     */
    private double mDicountedFeeDoubleAmount;
    /**
     * Sent as redemption_code in every payment request. The literal "null" stands for no promo
     * code.
     */
    private String mTextPromocodeString = "null";
    /**
     * Discount actually applied, never more than the rental fee. It is reset to 0 when the promo
     * is removed.
     */
    private double mDoubleDiscountAmount = 0.0;

    /**
     * Launches with request code 10, so the caller receives RESULT_OK in onActivityResult once
     * payment succeeds.
     */
    public static void start(Activity context, OtterTransaction otterTransaction){
        Intent intent = new Intent(context, CreditCardPaymentActivity.class);
        // Pass in the OtterTransaction that was used to instantiate this activity
        intent.putExtra(context.getString(R.string.otter_transaction_parcelable), otterTransaction);
        context.startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_payment);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.otter_toolbar);
        toolbar.setTitle("Complete Payment");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // Without this extra mOtterTransaction stays null, and the calls just below would fail, so
        // callers should use start().
        if (intent.hasExtra(getString(R.string.otter_transaction_parcelable))) {
            mOtterTransaction = intent.getParcelableExtra(getString(R.string.otter_transaction_parcelable));
        }

        final String otterTransactionId = mOtterTransaction.getOtterTransactionID();
        final Double rentalFeeAmount = mOtterTransaction.getRentalFee();

        // The user id and email are captured once here and reused by every request built in the
        // listeners below.
        final String userId = OtterApplication.getMainOtterUser(this).getOtterUserParseID();
        final String useremail = OtterApplication.getMainOtterUser(this).getEmailAddress();
        mRentalFeeText = mOtterTransaction.getStringFromMoney(mOtterTransaction.getRentalFee());
        final TextView rentalFeeField = (TextView) findViewById(R.id.rentalFeeField);
        final LinearLayout rentalFeeLayout2= (LinearLayout)findViewById(R.id.rentalFeeLayout2);
        final TextView rentalFeeField2 = (TextView) findViewById(R.id.rentalFeeField2);
        final TextView rentalFeeField3 = (TextView) findViewById(R.id.rentalFeeField3);

        rentalFeeField.setText(mRentalFeeText);

        final LinearLayout promoCodeApplyLayout = (LinearLayout) findViewById(R.id.promoApplyLayout);
        final LinearLayout promoCodeRemovalLayout = (LinearLayout) findViewById(R.id.removePromoCodeLayout);

        final LinearLayout promoApplyHeader = (LinearLayout) findViewById(R.id.promoApplyHeader);

        final Button submit = (Button) findViewById(R.id.submitButton);
        final Button promoApplyButton = (Button) findViewById(R.id.promoApplyButton);
        final Button promoRemovalButton = (Button) findViewById(R.id.promoRemovalButton);
        final EditText monthText = (EditText) this.findViewById(R.id.month);
        final EditText yearText = (EditText) this.findViewById(R.id.year);
        final EditText cvcText = (EditText) this.findViewById(R.id.cvc);
        final EditText promoCodeText = (EditText) this.findViewById(R.id.promoCode);
        final EditText cardno1 = (EditText) this.findViewById(R.id.cardNumber1);
        final EditText cardno2 = (EditText) this.findViewById(R.id.cardNumber2);
        final EditText cardno3 = (EditText) this.findViewById(R.id.cardNumber3);
        final EditText cardno4 = (EditText) this.findViewById(R.id.cardNumber4);
        // The button label always shows the amount that would be charged, and promo apply and
        // removal rewrite it.
        submit.setText("PAY " +mRentalFeeText);


        submit.setOnClickListener(new View.OnClickListener() {

            private String cardNumber;
            private Integer expiryMonth;
            private Integer expiryYear;
            private String cvc;


            @Override
            public void onClick(View v) {
                // Disabled first to block double submits, then re-enabled on each path that does
                // not finish the activity.
                submit.setEnabled(false);

                // Free checkout only applies when a promo is active and has brought the fee to
                // exactly 0. For example, a 20.0 fee with a 25 discount is capped to 20, leaving
                // 0. No card data is read on this path.
                if (mDicountedFeeDoubleAmount == 0 && mPromocodeReady){
                    mProgressDialog = ProgressDialog.show(CreditCardPaymentActivity.this, "", "Please Wait...", true);
                    Map<String, Object> payload = new HashMap<>();
                    payload.put("rentalFee", mDicountedFeeDoubleAmount);
                    payload.put("redemption_code", mTextPromocodeString);
                    payload.put("discount_amount", mDoubleDiscountAmount);
                    payload.put("user_id",userId);
                    payload.put("transaction_id", otterTransactionId);
                    // The server-side noCharge function records the redemption for this
                    // transaction and user and returns a message to display.
                    ParseCloud.callFunctionInBackground("noCharge", payload, new FunctionCallback() {
                        @Override
                        public void done(Object o, ParseException e) {
                            handleResult((String) o, e);
                        }

                        @Override
                        public void done(Object o, Throwable throwable) {
                            // Both callback overloads route into the same handler. The Throwable
                            // is cast to ParseException so one code path covers both.
                            handleResult((String) o, (ParseException) throwable);
                        }
                        public void handleResult(final String successMessage, ParseException e) {
                            if (e == null) {
                                mProgressDialog.dismiss();
                                new AlertDialog.Builder(CreditCardPaymentActivity.this).setTitle("Payment Completed").setMessage(successMessage)
                                        .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent i = new Intent();
                                                // The result is set before finish() so the caller's
                                                // onActivityResult sees the payment as completed.
                                                setResult(RESULT_OK, i);
                                                finish();
                                            }
                                        })
                                        .setCancelable(false).create().show();

                            } else {
                                mProgressDialog.dismiss();
                                showError("Payment Unsuccessful", e.getLocalizedMessage()+". Please try again later or contact support@payments.example.");
                                // Only the failure branch re-enables submit, because success ends
                                // the activity.
                                submit.setEnabled(true);
                            }
                        }
                    });



                }else {

                    // The four 4-digit groups are joined into one number string, for example
                    // "4242"+"4242"+"4242"+"4242".
                    cardNumber = cardno1.getText().toString()+cardno2.getText().toString()+cardno3.getText().toString()+cardno4.getText().toString();
                    cvc = cvcText.getText().toString();
                    // An empty field becomes -1 so Integer.valueOf is never called on an empty
                    // string, which would throw NumberFormatException.
                    if (monthText.getText().toString().length() == 0) {
                        expiryMonth = -1;
                    } else {
                        expiryMonth = Integer.valueOf(monthText.getText().toString());
                    }
                    if (yearText.getText().toString().length() == 0) {
                        expiryYear = -1;
                    } else {
                        expiryYear = Integer.valueOf(yearText.getText().toString());
                    }
                    Card card = new Card(cardNumber, expiryMonth, expiryYear, cvc);
                    // The Card checks run locally before any network call. If they fail, the
                    // branches below pick the first failing part to report.
                    if (card.validateCard()) {

                        try {
                            mProgressDialog = ProgressDialog.show(CreditCardPaymentActivity.this, "", "Please Wait...", true);
                            // Token creation is asynchronous. The callback runs later, while the
                            // code after this block continues right away.
                            new Stripe(getResources().getString(R.string.stripe_live_publishable_key)).createToken(
                                    card,
                                    new TokenCallback() {
                                        @Override
                                        public void onSuccess(Token token) {

                                            // Send token to your server
                                            Log.d("PaymentActivity", "Token created");

                                            Map<String, Object> payload = new HashMap<>();
                                            payload.put("tokenId", token.getId());
                                            // The discounted fee is sent only while a promo is
                                            // applied. Otherwise the original fee from the
                                            // transaction is charged.
                                            if (mPromocodeReady) {
                                                payload.put("rentalFee", mDicountedFeeDoubleAmount);
                                            } else {
                                                payload.put("rentalFee", rentalFeeAmount);
                                            }
                                            // A missing email is sent as the string "null" so the
                                            // key is always present.
                                            if (useremail != null) {
                                                payload.put("user_email", useremail);
                                            }else {
                                                payload.put("user_email", "null");
                                            }
                                            Log.d("PaymentActivity", "mDicountedFeeDoubleAmount: " + mDicountedFeeDoubleAmount + " , rentalFeeAmount: " + String.valueOf(rentalFeeAmount));
                                            // The same promo fields as on the free path are sent,
                                            // so the server can record the redemption alongside
                                            // the charge.
                                            payload.put("redemption_code", mTextPromocodeString);
                                            payload.put("discount_amount", mDoubleDiscountAmount);
                                            payload.put("user_id",userId);
                                            payload.put("transaction_id", otterTransactionId);
                                            ParseCloud.callFunctionInBackground("stripeCharge", payload, new FunctionCallback() {
                                                @Override
                                                public void done(Object o, ParseException e) {
                                                    handleResult((String) o,e);
                                                }

                                                @Override
                                                public void done(Object o, Throwable throwable) {
                                                    handleResult((String) o, (ParseException) throwable);
                                                }
                                                public void handleResult(final String successMessage, ParseException e) {
                                                    if (e == null) {

                                                        mProgressDialog.dismiss();
                                                        new AlertDialog.Builder(CreditCardPaymentActivity.this).setTitle("Payment Completed").setMessage(successMessage)
                                                                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {

                                                                        Intent i = new Intent();
                                                                        setResult(RESULT_OK, i);
                                                                        finish();
                                                                    }
                                                                })
                                                                .setCancelable(false).create().show();

                                                    } else {
                                                        mProgressDialog.dismiss();
                                                        showError("Payment Unsuccessful", e.getLocalizedMessage()+" Please try again later or contact support@payments.example.");

                                                    }
                                                }
                                            });
                                            // If Stripe reports the token as already used, the
                                            // spinner is closed and an error is shown.
                                            if (token.getUsed()) {
                                                mProgressDialog.dismiss();
                                                showError("Payment Unsuccessful", "Token is already used.");
                                            }
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            // Guarded because the dialog may already be closed
                                            // when the error arrives.
                                            if(mProgressDialog.isShowing()){
                                                mProgressDialog.dismiss();
                                            }
                                            showError("Payment Unsuccessful", error.getLocalizedMessage());
                                        }
                                    }
                            );
                        } catch (AuthenticationException e) {
                            // Constructing Stripe with the publishable key can throw this. The
                            // spinner is closed and only a stack trace is logged, with no dialog
                            // shown.
                            if(mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    } else if (!card.validateNumber()) {

                        showError("Validation Error","The card number that you entered is invalid.");
                    } else if (!card.validateExpiryDate()) {

                        showError("Validation Error","The expiration date that you entered is invalid.");
                    } else if (!card.validateCVC()) {

                        showError("Validation Error","The CVC code that you entered is invalid.");
                    } else {

                        showError("Validation Error","The card details that you entered are invalid.");
                    }
                    // This runs as soon as the token request has been started or validation has
                    // failed, not when the payment finishes.
                    submit.setEnabled(true);
                }
            }


        });
        promoApplyButton.setOnClickListener(new View.OnClickListener(){
            // Holds the code typed at click time. It is copied into the shared field only when the
            // server accepts it.
            private String mTextPromocode;

            @Override
            public void onClick(View v) {
                mProgressDialog = ProgressDialog.show(CreditCardPaymentActivity.this, "","Please Wait...", true);
                mTextPromocode = promoCodeText.getText().toString();
                Map<String, Object> payload = new HashMap<>();
                payload.put("user_id",userId);
                payload.put("promoCode", mTextPromocode);
                // The server validates the code for this user and returns the discount amount as a
                // string.
                ParseCloud.callFunctionInBackground("promoApply", payload, new FunctionCallback(){
                    @Override
                    public void done(Object o, ParseException e) {
                        handleResult((String) o,e);
                    }

                    @Override
                    public void done(Object o, Throwable throwable) {
                        handleResult((String) o, (ParseException) throwable);
                    }

                    public void handleResult(String result, ParseException e) {
                        if (e == null){
                            mProgressDialog.dismiss();
                            mPromocodeReady = true;
                            mTextPromocodeString = mTextPromocode;
                            // Parsing assumes a numeric string. A discount above the fee is
                            // capped, so a 20.0 fee with "5" gives 15.0 and with "25" gives 0.0.
                            mDoubleDiscountAmount = Double.valueOf(result);
                            if (mDoubleDiscountAmount > rentalFeeAmount){
                                mDoubleDiscountAmount = rentalFeeAmount;
                            }
                            mDicountedFeeDoubleAmount = rentalFeeAmount - mDoubleDiscountAmount;
                            String discountedFeeToString = mOtterTransaction.getStringFromMoney(mDicountedFeeDoubleAmount);
                            // A zero fee is shown as "$0" rather than going through
                            // getStringFromMoney.
                            if (mDicountedFeeDoubleAmount == 0){
                                discountedFeeToString = "$0";
                            }
                            rentalFeeLayout2.setVisibility(View.VISIBLE);
                            // A second row shows the discount as a negative amount, and the third
                            // field shows the remaining fee. The original fee is unbolded to
                            // de-emphasise it.
                            rentalFeeField2.setText( "-"+mOtterTransaction.getStringFromMoney(mDoubleDiscountAmount));
                            rentalFeeField.setTypeface(Typeface.DEFAULT);
                            rentalFeeField3.setText(discountedFeeToString);
                            submit.setText("PAY "+ discountedFeeToString);
                            promoApplyHeader.setVisibility(View.GONE);
                            promoCodeApplyLayout.setVisibility(View.GONE);
                            promoCodeRemovalLayout.setVisibility(View.VISIBLE);
                            // The removal handler is attached only after a successful apply, since
                            // the removal layout is hidden until then.
                            promoRemovalButton.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    promoCodeApplyLayout.setVisibility(View.VISIBLE);
                                    promoCodeRemovalLayout.setVisibility(View.GONE);
                                    // The flag and promo fields are reset so the next submit sends
                                    // the full fee with "null" as redemption_code.
                                    // mDicountedFeeDoubleAmount keeps its old value but is ignored
                                    // while the flag is false.
                                    mPromocodeReady = false;
                                    mTextPromocodeString = "null";
                                    mDoubleDiscountAmount = 0.00;
                                    promoApplyHeader.setVisibility(View.VISIBLE);
                                    rentalFeeField.setTypeface(Typeface.DEFAULT_BOLD);
                                    rentalFeeLayout2.setVisibility(View.GONE);
                                    promoCodeText.setText("");
                                    // Restores the undiscounted label, here with "Pay" rather than
                                    // the initial "PAY".
                                    submit.setText("Pay "+ mRentalFeeText);
                                }
                            });
                            // The window token of the main layout is used to hide the soft
                            // keyboard after a successful apply.
                            View mainLayout = findViewById(R.id.mainLayout);
                            if(mainLayout!=null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                            }
                        }else{
                            mProgressDialog.dismiss();

                            showError("Promo Code Error", "Something went wrong while handing your promo code request: "+e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // auto shift to next field on finish entering field 1
        cardno1.addTextChangedListener(new TextWatcher() {
            // Holds the length from beforeTextChanged so onTextChanged can tell the exact edit.
            // Going from 3 to 4 characters means the group is complete, so focus moves to the next
            // group.
            int beforelength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("PaymentActivity", "The pre count is: " + s.length());
                beforelength = s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                cardno1.getText().toString();
                Log.d("PaymentActivity", "The post count is: " + s.length());
                if (beforelength == 3 && s.length() == 4) {
                    cardno2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // auto shift to next field on finish entering field 2
        cardno2.addTextChangedListener(new TextWatcher() {
            int beforelength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelength = s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Going from 1 to 0 characters, as when the last digit is deleted, moves focus
                // back to the previous group. Pasting several digits at once does not trigger
                // either move.
                if (beforelength == 3 && s.length() == 4) {
                    cardno3.requestFocus();
                }else if (beforelength == 1 && s.length() == 0) {
                    cardno1.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // auto shift to next field on finish entering field 3
        cardno3.addTextChangedListener(new TextWatcher() {
            int beforelength =0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelength= s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(beforelength ==3 && s.length() ==4) {
                    cardno4.requestFocus();
                }else if (beforelength == 1 && s.length() == 0) {
                    cardno2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // auto shift to next field on finish entering field 4
        cardno4.addTextChangedListener(new TextWatcher() {
            int beforelength =0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforelength= s.length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Completing the last group moves focus to the expiry month. Clearing it moves
                // back to group three.
                if(beforelength == 3 && s.length() ==4) {
                    monthText.requestFocus();
                }else if (beforelength == 1 && s.length() == 0) {
                    cardno3.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // move to the year field once the month is fully entered
        monthText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Two month digits move focus to the year, and two year digits move on to the CVC.
                if (monthText.getText().toString().length() == 2) {
                    yearText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // move to the cvc field once the year is fully entered
        yearText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (yearText.getText().toString().length() == 2) {
                    cvcText.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // auto dismiss keyboard if cvc is fully entered
        cvcText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly three CVC digits hide the keyboard. A four-digit entry passes through
                // three first, so the keyboard also hides then.
                if (cvcText.getText().toString().length() == 3) {
                    KeyboardHelper.hideKeyboard(CreditCardPaymentActivity.this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Every user-facing error goes through one ErrorDialogFragment tagged "error".
     */
    private void showError(String title, String message) {
        ErrorDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), "error");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActionSelected = false;
        switch (item.getItemId()){
            // The toolbar up arrow closes the activity without setting a result, so the caller
            // sees RESULT_CANCELED.
            case android.R.id.home:
                isActionSelected = true;
                finish();
                break;
            default:
                isActionSelected = super.onOptionsItemSelected(item);
        }
        return isActionSelected;
    }
}
