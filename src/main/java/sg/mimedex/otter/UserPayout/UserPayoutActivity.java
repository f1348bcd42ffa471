/*
 * Shows the signed-in user's balance, total income and total paid out, together with two
 * transaction lists, deposits and withdrawals, and a withdraw button. It also handles the
 * withdrawal request. onCreate wires the views and calls loadPayouts, which first fills the totals
 * from the cached user object and then asks that user to fetch payout records. The fetch callback
 * refreshes the totals and arms the withdraw button, then splits the records, sorts them newest
 * first and installs a fresh adapter for each list. The button opens WithdrawDialogFragment, which
 * reports back through submitBankingDetails. That method records the withdrawal, sends a push
 * request and closes the screen once the record is saved.
 */
package sg.mimedex.otter.UserPayout;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterPayout;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.MyLinearLayoutManager;
import sg.mimedex.otter.Utilities.PushNotifier;

public class UserPayoutActivity extends ActionBarActivity implements
        WithdrawDialogFragment.BankingDetailsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payout History");


        balanceText = (TextView) findViewById(R.id.user_payout_current_balance_field);
        totalPayoutText = (TextView) findViewById(R.id.user_payout_total_payout_field);
        totalIncomeText = (TextView) findViewById(R.id.user_payout_total_income_field);
        // The transaction panel is inflated on its own and placed into the insert_point container
        // by addTransactionView. Its single button becomes the withdraw button, which has no click
        // listener until the first successful load.
        transactionView = inflateView(R.layout.transaction_details_one_button);
        withdrawButton = (Button) transactionView.findViewById(R.id.button_1);
        withdrawButton.setText("WITHDRAW");

        payoutRecyclerView = (RecyclerView) findViewById(R.id.user_payout_history_recycler_view);
        payoutRecyclerView.setLayoutManager(new MyLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        incomeRecyclerView = (RecyclerView) findViewById(R.id.user_income_history_recycler_view);
        incomeRecyclerView.setLayoutManager(new MyLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.user_payout_swipe_container);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.otter_green),
                getResources().getColor(R.color.otter_grey_1));
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes closeOnFailure false and forceRefresh true, so a failed
                // refresh only stops the spinner instead of leaving the screen. The fetch inside
                // loadPayouts does run, because the layout reports it is refreshing at this point.
                loadPayouts(false, true);
            }
        });

        addTransactionView(transactionView);

        // Load payouts via a callback.
        loadPayouts(true, false);

    }

    // Main variables
    private List<OtterPayout> payouts;
    private PayoutHistoryAdapter payoutAdapter;
    private IncomeHistoryAdapter incomeAdapter;
    RecyclerView payoutRecyclerView;
    RecyclerView incomeRecyclerView;

    SwipeRefreshLayout refreshLayout;
    View transactionView;
    Button withdrawButton;
    TextView balanceText;
    TextView totalPayoutText;
    TextView totalIncomeText;

    /**
     * closeOnFailure is true only for the first load from onCreate, and forceRefresh is handed
     * straight to the user's fetch. The fetch is issued only when closeOnFailure is true or the
     * swipe spinner is running. In any other case the call only redraws the totals from the cached
     * user.
     */
    private void loadPayouts(final Boolean closeOnFailure, Boolean forceRefresh) {
        final DecimalFormat format = new DecimalFormat("$*#0.00");
        if (OtterApplication.getMainOtterUser(this).getAccountBalance() == null) {
            balanceText.setText("$ 0.00");
        } else {
            balanceText.setText(format.format(
                    OtterApplication.getMainOtterUser(this).getAccountBalance()));
        }

        if (OtterApplication.getMainOtterUser(this).getTotalIncome() == null) {
            totalIncomeText.setText("$ 0.00");
        } else {
            totalIncomeText.setText(format.format(
                    OtterApplication.getMainOtterUser(this).getTotalIncome()));
        }

        // Total paid out is derived as total income minus current balance. For example, income
        // 120.00 and balance 45.00 shows 75.00. If either value is missing, the field shows zero
        // rather than a partial figure.
        if (OtterApplication.getMainOtterUser(this).getAccountBalance() == null ||
                OtterApplication.getMainOtterUser(this).getTotalIncome() == null) {
            totalPayoutText.setText("$ 0.00");
        } else {
            totalPayoutText.setText(format.format(
                    OtterApplication.getMainOtterUser(this).getTotalIncome() -
                            OtterApplication.getMainOtterUser(this).getAccountBalance()));
        }
        if (closeOnFailure || refreshLayout.isRefreshing()) {
            OtterApplication.getMainOtterUser(this).getPayoutRecordListFromParse(this,
                    forceRefresh, null, new OtterUser.OnPayoutRecordsLoadedFromParseCallback() {
                        @Override
                        public void onPayoutRecordListLoaded(List<OtterPayout> payoutList,
                                                             final Double accountBalance,
                                                             Double totalIncome,
                                                             Double totalPaid) {


                            // The totals are redrawn from the values delivered with the records,
                            // and total paid is again computed as income minus balance.
                            balanceText.setText(format.format(accountBalance));
                            totalIncomeText.setText(format.format(totalIncome));
                            totalPayoutText.setText(format.format(totalIncome - accountBalance));
                            // The listener is replaced on every successful load, so it always
                            // captures the balance from the latest callback.
                            withdrawButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A withdrawal needs a balance of at least 50. With 50.00 the
                                    // dialog opens, and with 49.99 the insufficient-funds alert
                                    // appears. The dialog is seeded with the balance read from the
                                    // user object, not the value checked here.
                                    if (accountBalance >= 50) {
                                        DialogFragment dialogFragment = WithdrawDialogFragment
                                                .newInstance(OtterApplication
                                                        .getMainOtterUser(UserPayoutActivity.this)
                                                        .getAccountBalance());
                                        dialogFragment.show(getFragmentManager(), "withdraw_dialog");
                                    } else {
                                        new AlertDialog.Builder(UserPayoutActivity.this)
                                                .setTitle("Insufficient Funds")
                                                .setMessage("The amount of money you withdraw must" +
                                                        " be at least $50.00.")
                                                .setPositiveButton("OKAY", null)
                                                .create()
                                                .show();
                                    }
                                }
                            });


                            payouts = payoutList;

                            List<OtterPayout> incomeList = new ArrayList<>();
                            List<OtterPayout> payoutsList = new ArrayList<>();

                            for (OtterPayout payout : payouts) {
                                // Deposits go to the income list and every other record goes to
                                // the payout list, so each record appears in exactly one of the
                                // two lists.
                                if (payout.getIsItDeposit()) {
                                    incomeList.add(payout);
                                } else {
                                    payoutsList.add(payout);
                                }
                            }

                            // Newest transactions first
                            Comparator<OtterPayout> comparator = new Comparator<OtterPayout>() {
                                @Override
                                public int compare(OtterPayout lhs, OtterPayout rhs) {
                                    Long l1 = lhs.getTransactionTime().getMillis();
                                    Long l2 = rhs.getTransactionTime().getMillis();
                                    // Comparing the right side to the left gives descending order.
                                    // For example, records at 2000 ms and 1000 ms sort with 2000
                                    // first.
                                    return l2.compareTo(l1);
                                }
                            };

                            Collections.sort(incomeList, comparator);
                            Collections.sort(payoutsList, comparator);

                            // New adapters are built on each load instead of updating existing
                            // ones, which replaces whatever rows were shown before.
                            payoutAdapter = new PayoutHistoryAdapter(
                                    UserPayoutActivity.this, payoutsList);
                            payoutRecyclerView.setAdapter(payoutAdapter);


                            incomeAdapter = new IncomeHistoryAdapter(
                                    UserPayoutActivity.this, incomeList);
                            incomeRecyclerView.setAdapter(incomeAdapter);

                            // This stops the spinner after a pull refresh. On the first load the
                            // spinner is not running, so nothing changes.
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void somethingWentWrong() {
                            // A failure on the first load closes the screen. A failure during a
                            // refresh only stops the spinner and keeps the rows already shown.
                            if (closeOnFailure) {
                                UserPayoutActivity.this.finish();
                            } else {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private View inflateView(int resourceId) {
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the layout root's own layout parameters, which is why
        // addTransactionView supplies explicit ones.
        return layoutInflater.inflate(resourceId, null);
    }

    private void addTransactionView(View view) {
        ViewGroup insertPoint = (ViewGroup) findViewById(R.id.insert_point);
        // Index 0 places the panel before any existing children of the container, and it is sized
        // to fill the container in both directions.
        insertPoint.addView(view, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called by WithdrawDialogFragment after the user confirms the disclaimer. The details are
     * packed into a list in the order payee name, bank name, account number. That list and the
     * amount go to a new OtterPayout to be recorded.
     */
    @Override
    public void submitBankingDetails(double balance, String bankName, String accountNumber,
                                     String payeeName) {
        Log.d("UserPayoutActivity", "Amount: " + balance);
        List<String> bankingDetails = new ArrayList<>();
        bankingDetails.add(payeeName);
        bankingDetails.add(bankName);
        bankingDetails.add(accountNumber);
        // The payout is kept final so the success callback can read the saved record's object id.
        final OtterPayout payout = new OtterPayout();
        payout.withdrawFromPayoutInParse(UserPayoutActivity.class, this, balance, bankingDetails,
                new OtterPayout.RecordSuccessCallback() {
            @Override
            public void onPayoutRecordingSuccess() {
                // Once the record is saved, a PC_WITHDRAW push request is sent with the record id
                // and the user's secret id. The screen closes whether or not the notification goes
                // out, with a different toast for each case, because the withdrawal is already
                // stored.
                PushNotifier notifier = new PushNotifier();
                notifier.sendNotifyOtterRequest(UserPayoutActivity.this, "PC_WITHDRAW",
                        payout.getOtterPayoutParse().getObjectId(), OtterApplication
                                .getMainOtterUser(UserPayoutActivity.this).getUserSecretParseID(),
                        new PushNotifier.PushCallback() {
                    @Override
                    public void onNotificationSent() {
                        Toast.makeText(UserPayoutActivity.this, "Your withdrawal request has been " +
                                        "sent successfully to the Kestrel Team.",
                                Toast.LENGTH_SHORT).show();
                        UserPayoutActivity.this.finish();
                    }

                    @Override
                    public void somethingWentWrong() {
                        Toast.makeText(UserPayoutActivity.this, "Your withdrawal request " +
                                        "has been recorded.",
                                Toast.LENGTH_SHORT).show();
                        UserPayoutActivity.this.finish();
                    }
                });
            }

            @Override
            public void somethingWentWrong() {
                // If recording fails, the screen stays open so the user can submit again.
                Toast.makeText(UserPayoutActivity.this, "Your withdrawal request was not " +
                                "sent to the Kestrel Team. Please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts this screen with no extras, since everything it shows is loaded from the signed-in
     * user.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserPayoutActivity.class);
        context.startActivity(intent);
    }
}
