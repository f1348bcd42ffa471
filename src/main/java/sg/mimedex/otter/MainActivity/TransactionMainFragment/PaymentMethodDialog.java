/*
 * A title-less dialog with three buttons that hands the renter's choice to the host activity.
 * onAttach casts the activity to PaymentMethodListener, and onDetach clears it. Each button
 * dismisses the dialog and then calls one listener method. The Cancel button and cancelling by
 * back or an outside touch both end in onPaymentDismissed.
 */
package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import sg.mimedex.otter.R;

/**
 * Lets the renter choose how to pay: by card or by bank transfer.
 */
public class PaymentMethodDialog extends DialogFragment {

    /**
     * The host activity, set in onAttach and null after onDetach. The button handlers call it
     * without a null check, so they rely on the fragment being attached.
     */
    private PaymentMethodListener listener;

    /**
     * Empty public constructor, which the framework needs in order to re-create the fragment.
     */
    public PaymentMethodDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_payment_method, container);

        Button creditCardButton = (Button) v.findViewById(R.id.payment_method_credit_card);
        Button bankTransferButton = (Button) v.findViewById(R.id.payment_method_bank_transfer);
        Button cancelButton = (Button) v.findViewById(R.id.payment_method_cancel);

        creditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.openCreditCardPayment();
            }
        });

        bankTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.showBankTransfer();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onPaymentDismissed();
            }
        });

        return v;
    }

    /**
     * Called when the dialog is cancelled by back or an outside touch, not when dismiss() is
     * called, so the Cancel button reports onPaymentDismissed itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onPaymentDismissed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity.
            listener = (PaymentMethodListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PaymentMethodListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set. That is why the title
        // is removed here, before the view from onCreateView is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface PaymentMethodListener {
        void openCreditCardPayment();
        void showBankTransfer();
        void onPaymentDismissed();
    }
}
