package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link BankTransferDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BankTransferDialogFragment extends DialogFragment {

    private BankAccountListener listener;

    /**
     * Every argument goes into the Bundle so it survives re-creation. amount must be non-null
     * because putDouble unboxes it. transaction must be non-null because onCreateView reads its ID
     * without a check. The keys must match the ones read in onCreateView.
     */
    public static BankTransferDialogFragment newInstance(Double amount, String bankNumber, OtterTransaction transaction) {
        BankTransferDialogFragment fragment = new BankTransferDialogFragment();
        Bundle args = new Bundle();
        args.putDouble("amount_param", amount);
        args.putString("otter_bank_param", bankNumber);
        args.putParcelable("transaction_id", transaction);
        fragment.setArguments(args);
        return fragment;
    }

    public BankTransferDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Double amount = getArguments().getDouble("amount_param");
        String otterBank = getArguments().getString("otter_bank_param");
        final OtterTransaction transaction = getArguments().getParcelable("transaction_id");


        View v = inflater.inflate(R.layout.dialog_fragment_pay_by_bank_transfer, container);

        TextView messageTextView = (TextView) v.findViewById(R.id.dialog_bank_transfer_message);
        TextView otterBankTextView = (TextView) v.findViewById(R.id.dialog_bank_transfer_otter_bank);
        TextView amountTextView = (TextView) v.findViewById(R.id.dialog_bank_transfer_amount);
        final EditText renterAccountNumberEditText = (EditText) v.findViewById(R.id.dialog_bank_transfer_renter_account);

        Button confirmButton = (Button) v.findViewById(R.id.dialog_bank_transfer_confirm_button);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_bank_transfer_cancel_button);
        TextView transactionCodeTextView = (TextView) v.findViewById(R.id.dialog_bank_transfer_user_id);

        transactionCodeTextView.setText(transaction.getOtterTransactionID());

        // Check if bank transfer details already exist...
        if (transaction.getBankTransferDetails() != null) {
            renterAccountNumberEditText.setText(transaction.getBankTransferDetails());
        }

        // Show Dialog with all the Relevant Information
        final NumberFormat formatter = new DecimalFormat("S$#0.00");

        // The pattern adds a literal "S$" prefix, always shows two decimals and has no grouping.
        // For example, 12.5 shows as "S$12.50", 0.5 as "S$0.50" and 1234.5 as "S$1234.50".
        messageTextView.setText( "You are paying " + formatter.format(amount) + " to Otter by Bank Transfer." );
        otterBankTextView.setText(otterBank);
        amountTextView.setText(formatter.format(amount));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused, so a field holding only spaces passes. The
                // dialog is dismissed before the listener gets the text.
                if (renterAccountNumberEditText.getText() != null && !renterAccountNumberEditText.getText().toString().equals("")) {
                    dismiss();
                    listener.onAccountEntered(renterAccountNumberEditText.getText().toString());
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Empty Bank Account Number")
                            .setMessage("Please fill in the bank account number used to transfer " + formatter.format(amount) + " to Otter.")
                            .setCancelable(false)
                            .setPositiveButton("OKAY", null)
                            .create().show();
                }
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity actvity) {
        super.onAttach(actvity);
        try {
            // The host activity itself must implement BankAccountListener, or attaching fails with
            // a ClassCastException.
            listener = (BankAccountListener) actvity;
        } catch (ClassCastException e) {
            throw new ClassCastException(actvity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached activity is no longer held.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must happen here, before DialogFragment sets the inflated view as the dialog's
        // content. requestFeature throws once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    public interface BankAccountListener {
        void onAccountEntered(String accountNumber);
    }

}
