/*
 * Exercises the payout screen opened from the main menu. The history test seeds deposits and a
 * finished withdrawal on the backend, then reads totals, rows and the completion mark off its two
 * lists. The withdrawal test walks the form's refusals before one request goes through. Both sign
 * in as a user new to the run, seed records with Backend.payout, then open the screen and wait for
 * the expected balance text, since the lists load asynchronously; row turns a list row into the
 * "date amount" string the assertions compare.
 */
package sg.mimedex.otter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sg.mimedex.otter.UserPayout.UserPayoutActivity;

/** Issue 19: payout history (J28) and withdrawing the balance (J29). */
public class PayoutJobsTest extends AppTestCase {

    private String row(int listId, int position) {
        // Assumes each row's first two children are TextViews: the date, then the amount.
        ViewGroup row = (ViewGroup) ((ViewGroup) host.current().findViewById(listId)).getChildAt(position);
        // Yields "<date> 45.50" style strings: the amount keeps only its digits and dot, so the
        // currency prefix does not matter.
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText().toString()
                .replaceAll("[^0-9.]", "");   // the amount's "$*#0.00" shows "$*" under the JDK, "$" under Android's ICU
    }

    @Test
    public void historyListsDepositsAndWithdrawalsNewestFirstWithTotals() throws Exception {
        // The time suffix makes the Facebook id, and so the user, new on every run.
        signIn("1900" + System.currentTimeMillis());
        String userId = ParseUser.getCurrentUser().getObjectId();
        DateTime now = new DateTime();
        // Deposits of 30 and 45.5 total 75.50. The withdrawal of 20, approved and completed,
        // leaves 75.50 - 20 = 55.50, the balance waited for below.
        Backend.payout(userId, 30, true, "txnOld", now.minusDays(3).getMillis());
        Backend.payout(userId, 45.5, true, "txnNew", now.minusDays(1).getMillis());
        // A withdrawal's reference holds "[payee, bank, account]", the same layout the withdrawal
        // test expects the app to write.
        String paid = Backend.payout(userId, 20, false, "[Ann Tan, DBS, 0123456789]", now.minusDays(2).getMillis());
        Backend.call("PUT", "classes/otterPayout/" + paid, "{\"ApprovedByOtterTeam\":true,\"CompletedByOtterTeam\":true}");
        shadowOf(host.current()).clickMenuItem(R.id.main_payout);
        assertTrue(host.waitForText("55.50", 30000));
        UserPayoutActivity screen = (UserPayoutActivity) host.current();
        assertTrue(((TextView) screen.findViewById(R.id.user_payout_total_income_field)).getText().toString().endsWith("75.50"));
        assertTrue(((TextView) screen.findViewById(R.id.user_payout_total_payout_field)).getText().toString().endsWith("20.00"));
        // Joda pattern for day, full month name and year, matching how the rows print dates.
        String day = "d MMMM y";
        // The deposit list is newest first, so the deposit from 1 day ago precedes the one from 3
        // days ago.
        assertEquals(now.minusDays(1).toString(day) + " 45.50", row(R.id.user_income_history_recycler_view, 0));
        assertEquals(now.minusDays(3).toString(day) + " 30.00", row(R.id.user_income_history_recycler_view, 1));
        assertEquals(now.minusDays(2).toString(day) + " 20.00", row(R.id.user_payout_history_recycler_view, 0));
        // The third child of a withdrawal row is its status image; this completed withdrawal must
        // show ic_done_all.
        ImageView mark = (ImageView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.user_payout_history_recycler_view))
                .getChildAt(0)).getChildAt(2);
        assertEquals(R.drawable.ic_done_all_black_48dp, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withdrawNeedsFiftyDollarsCompleteFieldsAndPlainAccountNumber() throws Exception {
        signIn("1901" + System.currentTimeMillis());
        String userId = ParseUser.getCurrentUser().getObjectId();
        Backend.payout(userId, 30, true, "txn1", System.currentTimeMillis());
        shadowOf(host.current()).clickMenuItem(R.id.main_payout);
        assertTrue(host.waitForText("30.00", 30000));
        // A 30.00 balance is refused before any form opens.
        host.current().findViewById(R.id.button_1).performClick();
        assertTrue(host.waitForText("Insufficient Funds", 5000));
        ShadowDialog.getLatestDialog().dismiss();

        // a new deposit, then pull to refresh
        Backend.payout(userId, 25.25, true, "txn2", System.currentTimeMillis());
        // 30 + 25.25 = 55.25. The screen only shows it after the swipe-to-refresh reload.
        pullToRefresh(R.id.user_payout_swipe_container);
        assertTrue(host.waitForText("55.25", 30000));

        host.current().findViewById(R.id.button_1).performClick();
        // The form offers the whole balance as the amount.
        assertTrue(host.waitForText("$55.25", 5000));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.payout_withdraw_bank_name)).setText("DBS");
        ((EditText) form.findViewById(R.id.payout_withdraw_payee_name)).setText("Ann Tan");
        // The account number is still empty, so this submission is incomplete.
        form.findViewById(R.id.payout_withdraw_withdraw_button).performClick();
        assertTrue(host.waitForText("Incomplete Submission", 5000));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.payout_withdraw_account_number)).setText("123-456");
        form.findViewById(R.id.payout_withdraw_withdraw_button).performClick();
        // "123-456" is refused because of the dash; the digits-only "123456" below goes through.
        assertTrue(host.waitForText("spaces or dashes", 5000));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.payout_withdraw_account_number)).setText("123456");
        form.findViewById(R.id.payout_withdraw_withdraw_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> !(host.current() instanceof UserPayoutActivity), 60000));
        assertEquals("Your withdrawal request has been sent successfully to the Kestrel Team.",
                ShadowToast.getTextOfLatestToast());

        // The user is new, so the single withdrawal query result is the one just sent.
        JSONObject saved = Backend.call("GET", "classes/otterPayout?where=" + java.net.URLEncoder.encode(
                "{\"isItDeposit\":false,\"ownerOfAccount\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                        + userId + "\"}}", "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertEquals(55.25, saved.getDouble("amountOfMoney"), 1e-9);
        assertEquals("[Ann Tan, DBS, 123456]", saved.getString("referenceText"));
        // No log line may contain the account number.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg, line.msg.contains("123456"));
        // The most recent push's payload is a JSON string naming the purpose and the withdrawal's
        // object id.
        JSONObject told = new JSONObject(Backend.lastPush().getString("payload"));
        assertEquals("PC_WITHDRAW", told.getString("purposeCode"));
        assertEquals(saved.getString("objectId"), told.getString("genericObjectID"));
    }
}
