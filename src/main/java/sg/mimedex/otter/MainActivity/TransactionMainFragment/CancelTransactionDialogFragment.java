/*
 * Shows a dialog that asks the user for a reason before a transaction is cancelled and hands that
 * reason to the host activity. newInstance stores the title and two messages in the fragment
 * arguments, and onAttach keeps the host activity as the CancelTransactionListener. onCreateDialog
 * inflates the layout, fills it from the arguments, keeps a live "n/140" character count under the
 * reason box and wires the two buttons. The positive button only reports the typed reason to the
 * listener; the negative button dismisses the dialog.
 */
package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sg.mimedex.otter.R;

public class CancelTransactionDialogFragment extends DialogFragment {
    /**
     * Set in onAttach from the host activity and used by the positive button to deliver the
     * reason.
     */
    CancelTransactionListener listener;

    TextView titleView;
    TextView mainMessageView;
    TextView subMessageView;
    TextView reasonCounterView;
    EditText reasonEditText;
    Button positiveButton;
    Button negativeButton;

    /**
     * Host activities must implement this to receive the reason text the user typed, which may be
     * empty.
     */
    public interface CancelTransactionListener {
        public void onCancelTransaction(String reason);
    }

    public CancelTransactionDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the dialog with its texts stored as arguments. onCreateDialog reads them back, so
     * getArguments() is only non-null when the fragment is created through this method.
     */
    public static CancelTransactionDialogFragment newInstance(String cancelTitle, String mainMessage, String subMessage) {
        CancelTransactionDialogFragment fragment = new CancelTransactionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title_param", cancelTitle);
        args.putString("main_message", mainMessage);
        args.putString("sub_message", subMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the activity implements the listener, and the rethrown
            // exception names the activity.
            listener = (CancelTransactionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onCancelTransaction");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_cancel_transaction, null);

        // Only a non-null title causes the views to be bound and filled. Without one, the dialog
        // shows the bare inflated layout and no button handlers.
        if (getArguments().getString("title_param") != null) {
            this.titleView = (TextView) view.findViewById(R.id.dialog_cancel_title);
            this.mainMessageView = (TextView) view.findViewById(R.id.dialog_cancel_main_message);
            this.subMessageView = (TextView) view.findViewById(R.id.dialog_cancel_sub_message);
            this.reasonCounterView = (TextView) view.findViewById(R.id.dialog_cancel_reason_counter);

            this.reasonEditText = (EditText) view.findViewById(R.id.dialog_bank_transfer_renter_account);
            this.positiveButton = (Button) view.findViewById(R.id.dialog_cancel_positive_button);
            this.negativeButton = (Button) view.findViewById(R.id.dialog_cancel_negative_button);

            // The title is upper-cased here. This is safe from a null title because of the check
            // above.
            this.titleView.setText(getArguments().getString("title_param").toUpperCase());
            this.mainMessageView.setText(getArguments().getString("main_message"));
            this.subMessageView.setText(getArguments().getString("sub_message"));

            this.reasonEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Recounts on every edit, so typing "late" shows "4/140". The 140 is only
                    // displayed and does not limit the input.
                    reasonCounterView.setText(String.valueOf(charSequence.length()) + "/140");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current text, possibly empty, without dismissing the dialog.
                    // Closing it is left to the listener.
                    listener.onCancelTransaction(reasonEditText.getText().toString());
                }
            });
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }


}
