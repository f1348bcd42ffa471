/*
 * Wraps one long step at a time in a cancelable progress dialog and turns errors into a choice
 * between retrying and cancelling. addStep replaces any earlier dialog and clears stoppedByUser.
 * Backing out of the dialog sets the flag and offers retry or abort through the step's own run and
 * cancel. The caller passes each result to handleError. It reports success, offers the choice on
 * an error, or does nothing once the user has stopped the step.
 */
package sg.mimedex.otter.Utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.parse.ParseException;

/* Shows the loading step in progress, and on a problem lets the user retry the step or give it up. */
public class LoadingStepper {
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set when the user backs out of the progress dialog. Only addStep clears it, so a retried
     * step must call addStep again for handleError to act on its result.
     */
    private boolean stoppedByUser = false;

    public LoadingStepper(Context context) {
        this.context = context;
    }

    // Show the step; if the user backs out of it, offer to retry or give up
    public void addStep(final String stepName, final StepCallback2 step) {
        dismiss();
        stoppedByUser = false;
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // stepName must be non-empty, since substring(0, 1) throws on an empty string. For
        // example, "saving" becomes "Saving...".
        progressDialog.setMessage(stepName.substring(0, 1).toUpperCase() + stepName.substring(1) + "...");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stoppedByUser = true;
                showProblem(stepName, "Stopped before it was done.", new StepCallback() {
                    @Override
                    public void ranSuccessfully() {
                    }

                    @Override
                    public void retryLastStep() {
                        step.run();
                    }

                    @Override
                    public void abortLastStep() {
                        step.cancel();
                    }

                    @Override
                    public void finallyDo() {
                    }
                });
            }
        });
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The reference is cleared whether or not a dialog was showing.
        progressDialog = null;
    }

    // No error: the step ran. An error: ask the user to retry the step or give it up.
    public void handleError(ParseException e, String stepName, StepCallback callback) {
        // Once the user has stopped the step, a late result is dropped, and neither
        // ranSuccessfully nor finallyDo is called for it.
        if (stoppedByUser) {
            // the user already chose to retry or give up this step
            return;
        }
        if (e == null) {
            callback.ranSuccessfully();
            callback.finallyDo();
        } else {
            e.printStackTrace();
            showProblem(stepName, e.getMessage(), callback);
        }
    }

    private void showProblem(String stepName, String message, final StepCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("Problem " + stepName)
                .setMessage(message)
                .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.retryLastStep();
                        callback.finallyDo();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.abortLastStep();
                        callback.finallyDo();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    public interface StepCallback {
        void ranSuccessfully();
        void retryLastStep();
        void abortLastStep();
        void finallyDo();
    }

    public interface StepCallback2 {
        void run();
        void cancel();
    }
}
