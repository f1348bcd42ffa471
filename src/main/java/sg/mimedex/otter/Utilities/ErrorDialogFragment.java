/*
 * Shows a simple alert dialog with a title, a message and a single Dismiss button, built from
 * strings passed to newInstance.
 */
package sg.mimedex.otter.Utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment frag = new ErrorDialogFragment();
        // Title and message travel in the arguments Bundle rather than in fields, so
        // onCreateDialog can read them again when the fragment is re-created; the "titleId" key
        // holds the title text itself.
        Bundle args = new Bundle();
        args.putString("titleId", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("titleId");
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
    }
}
