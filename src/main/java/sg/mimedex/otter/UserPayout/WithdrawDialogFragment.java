/*
 * Collects a bank name, account number and payee name for withdrawing the given balance, and hands
 * them to the host activity. newInstance stores the balance in the arguments, and onCreateDialog
 * reads it back and builds the form. The form's own Withdraw button checks the inputs and, if they
 * pass, shows a disclaimer whose confirm button calls the host's submitBankingDetails. onAttach
 * binds the host as the listener, so any host must implement BankingDetailsListener.
 */
package sg.mimedex.otter.UserPayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

import sg.mimedex.otter.R;

public class WithdrawDialogFragment extends DialogFragment {

    /**
     * These values are filled by captureInputs and read later by the disclaimer's confirm button,
     * so captureInputs must run before the disclaimer is shown.
     */
    private double balance;
    private String bankName;
    private String accountNumber;
    private String payeeName;

    private Button withdrawButton;
    private Button cancelButton;

    private EditText bankNameField;
    private EditText accountNumberField;
    private EditText payeeNameField;

    BankingDetailsListener listener;

    /**
     * Keeping the balance in the arguments bundle rather than only in a field lets it survive the
     * framework recreating the fragment.
     */
    public static WithdrawDialogFragment newInstance(double theBalance) {
        WithdrawDialogFragment f = new WithdrawDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("currentBalance", theBalance);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        balance = getArguments().getDouble("currentBalance");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_payout_withdraw, null);

        TextView currentBalance = (TextView) view.findViewById(R.id.payout_withdraw_current_balance);
        bankNameField = (EditText) view.findViewById(R.id.payout_withdraw_bank_name);
        accountNumberField = (EditText) view.findViewById(R.id.payout_withdraw_account_number);
        payeeNameField = (EditText) view.findViewById(R.id.payout_withdraw_payee_name);
        // Withdraw and Cancel are buttons in the inflated layout rather than builder buttons, so a
        // failed check leaves this form open and only the alert appears on top of it.
        withdrawButton = (Button) view.findViewById(R.id.payout_withdraw_withdraw_button);
        cancelButton = (Button) view.findViewById(R.id.payout_withdraw_cancel_button);

        builder.setView(view);

        // The '#.00' pattern always gives two decimals but makes the integer part optional, so
        // 52.5 shows $52.50 and 0.5 shows $.50.
        currentBalance.setText("$" + new DecimalFormat("#.00").format(balance));

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureInputs();
                // The checks run in order: any empty field first, then dashes or spaces in the
                // account number, then the disclaimer. For example, an empty bank name with
                // account 12-34 reports the incomplete form, not the account error.
                if (bankName.length() == 0 || accountNumber.length() == 0 || payeeName.length() == 0) {
                    buildIncompleteDialog().show();
                } else if (accountNumber.contains("-") || accountNumber.contains(" ")) {
                    buildAccountErrorDialog().show();
                } else {
                    buildDisclaimerDialog().show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private AlertDialog buildDisclaimerDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disclaimer_title)
                .setMessage(R.string.confirmation_disclaimer_message)
                .setPositiveButton(R.string.disclaimer_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming sends the captured values to the host and closes the
                                // form. Declining closes only the disclaimer and keeps the entered
                                // text.
                                listener.submitBankingDetails(
                                        balance, bankName, accountNumber, payeeName);
                                WithdrawDialogFragment.this.dismiss();
                            }
                        })
                .setNegativeButton(R.string.disclaimer_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .create();

        return dialog;
    }

    private AlertDialog buildIncompleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Incomplete Submission")
                .setMessage("All fields are compulsory. Please try again.")
                .setNegativeButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        return dialog;
    }

    private AlertDialog buildAccountErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage("Please remove all spaces or dashes in your account number.")
                .setNegativeButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so we can send events to it
            listener = (BankingDetailsListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement onSubmitBankingDetails");
        }
    }

    /**
     * This reads the current text each time Withdraw is pressed, so edits made after a failed
     * check are picked up. The values are not trimmed, so a field holding only spaces passes the
     * empty check, though spaces in the account number still fail the next check.
     */
    private void captureInputs() {
        bankName = bankNameField.getText().toString();
        accountNumber = accountNumberField.getText().toString();
        payeeName = payeeNameField.getText().toString();
    }

    /**
     * The host activity implements this to receive confirmed details. If the host does not,
     * onAttach throws a ClassCastException.
     */
    public interface BankingDetailsListener {
        void submitBankingDetails(double balance, String bankName,
                                  String accountNumber, String payeeName);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog. Otherwise the window
        // is widened to full width while its height follows the content.
        if (getDialog() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }
}
