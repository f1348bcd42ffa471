/*
 * Drives the renter's payment flow end to end against the test backend: each test builds a fresh
 * accepted rental with openRental, signs in as its renter, taps through the app, and checks both
 * the screen text and the rental record the backend stores. The helpers share the base class's
 * host and the rentalId field that openRental sets, so openRental must run before any
 * Backend.rental check. tap and pressDialogButton settle the host after each click, so the next
 * lookup or assertion sees the screen that click produced.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mimedex.otter.MainActivity.TransactionMainFragment.CreditCardPaymentActivity;
import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionDetailsActivity;

/** Paying for an accepted rental: choosing the method, card, promo code, no charge, bank transfer. */
public class PaymentJobsTest extends AppTestCase {
    /**
     * Suffixed onto user ids and promo codes so each test's users and codes are new. JUnit creates
     * a new instance per test method, so each test takes its own value when its instance is made.
     */
    private final String run = Long.toString(System.currentTimeMillis());
    /**
     * Set by openRental and read by the record checks later in the same test.
     */
    private String rentalId;

    @Test
    public void rejectedTransferShowsItsReasonThenMakePaymentOffersCardOrTransfer() throws Exception {
        // The paymentInfo array holds method, renter account and rejection reason in that order,
        // the layout the bank transfer test reads back. Its second entry is what prefills the
        // account field at the end of this test.
        openRental("OTC_2B", new JSONArray().put("BANK_TRANSFER").put("111-22222-3").put("No transfer received."));
        assertTrue(host.screenText().contains("Payment Unsuccessful"));
        assertTrue(host.screenText().contains("No transfer received."));
        // The rejection dialog must be dismissed before the rental's own buttons can be tapped.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.button_2);
        assertTrue(host.screenText().contains("SELECT PAYMENT METHOD"));
        tap(R.id.payment_method_bank_transfer);
        // 22.50 is the fee openRental gives every rental.
        assertTrue(host.waitForText("You are paying S$22.50 to Otter by Bank Transfer.", 10000));
        assertEquals("111-22222-3", field(R.id.dialog_bank_transfer_renter_account).getText().toString());
    }

    @Test
    public void cardIsCheckedTokenisedAndChargedOnlyWhenBillingApproves() throws Exception {
        openRental("OTC_2", null);
        openCardPayment();
        // Differs from the accepted number only in its last digit, and the app refuses it with an
        // error dialog.
        fillCard("4242424242424241");
        tap(R.id.submitButton);
        assertTrue(host.waitForText("The card number that you entered is invalid.", 10000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        fillCard("4242424242424242");
        tap(R.id.submitButton);
        // Billing approval is still off here, so a well-formed card is declined and the record
        // stays in OTC_2.
        assertTrue(host.waitForText("Your card was declined. Please try again later", 30000));
        assertEquals("OTC_2", Backend.rental(rentalId).getString("otterTransactionCode"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Backend.setBillingApproval(true);
        // The finally block turns approval off even when an assertion fails, so later tests still
        // see declined charges.
        try {
            tap(R.id.submitButton);
            assertTrue(host.waitForText("Payment Completed", 30000));
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(host.waitForText("Payment Made, Rental Finalised", 30000));
            assertTrue(host.current() instanceof TransactionDetailsActivity);
            // A completed card payment moves the rental from OTC_2 to OTC_3.
            assertEquals("OTC_3", Backend.rental(rentalId).getString("otterTransactionCode"));
        } finally {
            Backend.setBillingApproval(false);
        }
    }

    @Test
    public void promoCodeDiscountsTheFeeAndRemovingItRestoresIt() throws Exception {
        // With the 22.50 fee, a discount of 5 leaves 22.50 - 5 = 17.50, the amount checked once
        // the code is applied.
        Backend.promoCode("RIDE" + run, 5);
        openRental("OTC_2", null);
        openCardPayment();
        applyPromo("NO-SUCH-CODE");
        assertTrue(host.waitForText("Promo Code Error", 30000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        applyPromo("RIDE" + run);
        // The button reads "PAY" with a promo applied and "Pay" after removal, so each check uses
        // the casing of that state.
        assertTrue(host.waitForText("PAY $17.50", 30000));
        assertTrue(host.screenText().contains("-$5.00"));
        tap(R.id.promoRemovalButton);
        assertTrue(host.screenText().contains("Pay $22.50"));
        assertFalse(host.screenText().contains("-$5.00"));
    }

    @Test
    public void promoCoveringTheFeeIsCappedAndConfirmsWithoutCharge() throws Exception {
        // A discount of 30 exceeds the 22.50 fee, so the discount shown is capped at -$22.50 and
        // the amount due is $0.
        Backend.promoCode("FREE" + run, 30);
        openRental("OTC_2", null);
        openCardPayment();
        applyPromo("FREE" + run);
        assertTrue(host.waitForText("PAY $0", 30000));
        assertTrue(host.screenText().contains("-$22.50"));
        String promoId = Backend.first("otterPromoCode", "code", "FREE" + run).getString("objectId");
        // Lowers the discount on the backend after the app has shown $0. The refusal that follows
        // shows the submit is checked against the stored discount (10 no longer covers 22.50), not
        // the screen.
        Backend.call("PUT", "classes/otterPromoCode/" + promoId, "{\"discount\":10}");
        tap(R.id.submitButton);
        assertTrue(host.waitForText("The promo code does not cover the rental fee.", 30000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view(R.id.submitButton).isEnabled());   // the renter may try again
        // Restoring 30 lets the same screen complete without a charge and move the rental to
        // OTC_3.
        Backend.call("PUT", "classes/otterPromoCode/" + promoId, "{\"discount\":30}");
        tap(R.id.submitButton);
        assertTrue(host.waitForText("Payment Completed", 30000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitForText("Payment Made, Rental Finalised", 30000));
        assertEquals("OTC_3", Backend.rental(rentalId).getString("otterTransactionCode"));
    }

    @Test
    public void bankTransferIsRecordedForTheTeamAndCannotBeSentTwice() throws Exception {
        openRental("OTC_2", null);
        tap(R.id.button_2);
        tap(R.id.payment_method_bank_transfer);
        // The form shows this account number before the renter has entered their own.
        assertTrue(host.screenText().contains("Account number: 000-000000-0"));
        tap(R.id.dialog_bank_transfer_confirm_button);
        // The renter account field is still empty, so confirming is refused.
        assertTrue(host.waitForText("Empty Bank Account Number", 10000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        field(R.id.dialog_bank_transfer_renter_account).setText("111-22222-3");
        tap(R.id.dialog_bank_transfer_confirm_button);
        assertTrue(host.waitForText("Your bank transfer confirmation has been sent successfully.", 30000));
        // A sent transfer moves the rental to OTC_2A and stores paymentInfo with the placeholder
        // reason as its third entry.
        assertEquals("OTC_2A", Backend.rental(rentalId).getString("otterTransactionCode"));
        assertEquals("[\"BANK_TRANSFER\",\"111-22222-3\",\"KEY IN REASON TO REJECT\"]",
                Backend.rental(rentalId).getJSONArray("paymentInfo").toString());
        // Reads the 20 newest push records and checks that one names the transfer purpose and this
        // rental.
        String pushes = Backend.call("GET", "classes/_PushStatus?order=-createdAt&limit=20", null).toString();
        assertTrue(pushes.contains("BANK_TSFR") && pushes.contains(rentalId));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A second attempt on the rental, now in OTC_2A, is refused with a toast and a failure
        // message.
        tap(R.id.button_2);
        tap(R.id.payment_method_bank_transfer);
        tap(R.id.dialog_bank_transfer_confirm_button);
        assertEquals("You are not supposed to make payment.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screenText().contains("did not get sent successfully"));
    }

    @Test
    public void chargeIsRefusedForAStaleAmountOrARentalNoLongerAwaitingPayment() throws Exception {
        // The app shows 17.50 with discount 5; raising the stored discount to 10 before submitting
        // makes the charged amount disagree with the backend's fee.
        Backend.promoCode("HALF" + run, 5);
        openRental("OTC_2", null);
        openCardPayment();
        applyPromo("HALF" + run);
        assertTrue(host.waitForText("PAY $17.50", 30000));
        // The same lookup as Backend.first, written as a raw where query. Index 0 is the match
        // because the code carries this test's run suffix.
        String promoId = Backend.call("GET", "classes/otterPromoCode?where=" + java.net.URLEncoder.encode(
                "{\"code\":\"HALF" + run + "\"}", "UTF-8"), null).getJSONArray("results").getJSONObject(0).getString("objectId");
        Backend.call("PUT", "classes/otterPromoCode/" + promoId, "{\"discount\":10}");
        fillCard("4242424242424242");
        tap(R.id.submitButton);
        assertTrue(host.waitForText("The amount to charge does not match the rental fee.", 30000));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Moves the rental out of OTC_2 behind the app's back. Removing the promo then makes the
        // amount match again, so only the status check can refuse the charge.
        Backend.call("PUT", "classes/otterTransaction/" + rentalId, "{\"otterTransactionCode\":\"OTC_X\"}");
        tap(R.id.promoRemovalButton);
        tap(R.id.submitButton);
        assertTrue(host.waitForText("This rental is not waiting for payment.", 30000));
        // The refused charge leaves the record in the code set above.
        assertEquals("OTC_X", Backend.rental(rentalId).getString("otterTransactionCode"));
    }

    /** Makes an accepted rental in that code, signs in as its renter and opens it from the transactions tab. */
    private void openRental(String code, JSONArray paymentInfo) throws Exception {
        // Both users are new to this test, so the renter's transactions list holds only this
        // rental and row 0 is it.
        String[] owner = Backend.approvedUser("41" + run, "Olive Owner");
        String[] renter = Backend.approvedUser("42" + run, "Rita Renter");
        // The fee is 22.5, followed by the starting code and the optional paymentInfo, which may
        // be null.
        rentalId = Backend.acceptedRental(owner, renter, Backend.bike(owner, "Blue Brompton", "City Bike", 300, 1.3, 103.85, true), 22.5, code, paymentInfo);
        signIn("42" + run);
        ((ViewPager) host.current().findViewById(R.id.main_view_pager)).setCurrentItem(1);
        RecyclerView rows = (RecyclerView) host.current().findViewById(R.id.active_recycle_view);
        assertTrue(host.waitFor(() -> rows.getChildCount() > 0, 30000));
        rows.getChildAt(0).performClick();
        assertTrue(host.waitForText("MAKE PAYMENT", 30000));
    }

    private void openCardPayment() {
        // button_2 on the rental opens the payment method choice. Picking card must reach
        // CreditCardPaymentActivity showing the full fee.
        tap(R.id.button_2);
        tap(R.id.payment_method_credit_card);
        assertTrue(host.waitForScreen(CreditCardPaymentActivity.class, 10000));
        assertTrue(host.screenText().contains("PAY $22.50"));
    }

    private void fillCard(String number) {
        int[] parts = {R.id.cardNumber1, R.id.cardNumber2, R.id.cardNumber3, R.id.cardNumber4};
        // Splits the number into four 4-digit boxes, so a string shorter than 16 characters throws
        // StringIndexOutOfBoundsException. The expiry is fixed at 12/35 and the CVC at 123.
        for (int i = 0; i < 4; i++) field(parts[i]).setText(number.substring(4 * i, 4 * i + 4));
        field(R.id.month).setText("12");
        field(R.id.year).setText("35");
        field(R.id.cvc).setText("123");
    }

    private void applyPromo(String code) {
        field(R.id.promoCode).setText(code);
        tap(R.id.promoApplyButton);
    }

    /** The view of that id on the screen or in a dialog shown over it. */
    private View view(int id) {
        // A view on the activity wins. Otherwise the first showing dialog in Robolectric's
        // shown-dialog list that has the id supplies it, and null comes back when none does.
        View found = host.current().findViewById(id);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (found == null && dialog.isShowing()) found = dialog.findViewById(id);
        }
        return found;
    }

    private EditText field(int id) {
        return (EditText) view(id);
    }

    private void tap(int id) {
        view(id).performClick();
        host.settle(500, 10000);
    }

    private void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        host.settle(500, 10000);
    }
}
