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
import android.widget.RatingBar;
import android.widget.TextView;

import sg.mimedex.otter.R;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link ReviewDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReviewDialogFragment extends DialogFragment {

    ReviewListener listener;

    private RatingBar ratingBar;
    private EditText commentEdit;
    private TextView charCountView;
    private Button cancelButton;
    private Button completeButton;

    Boolean isOwner;

    @Override
    public void onAttach(Activity actvity) {
        super.onAttach(actvity);
        try {
            // The host activity must implement ReviewListener, or attaching fails with a
            // ClassCastException.
            listener = (ReviewListener) actvity;
        } catch (ClassCastException e) {
            throw new ClassCastException(actvity.toString()
                    + " must implement onCompletingReview");
        }
    }

    public ReviewDialogFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment ReviewDialogFragment.
     */
    public static ReviewDialogFragment newInstance(Boolean isOwner) {
        // isOwner must be non-null because putBoolean unboxes it.
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_OWNER", isOwner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If the key is missing, getBoolean returns false and the dialog behaves as the renter's.
        isOwner = getArguments().getBoolean("IS_OWNER");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_review_transaction, null);

        ratingBar = (RatingBar) view.findViewById(R.id.transaction_review_ratings_bar);
        commentEdit = (EditText) view.findViewById(R.id.transaction_review_edit_text);
        charCountView = (TextView) view.findViewById(R.id.transaction_review_char_count);
        cancelButton = (Button) view.findViewById(R.id.transaction_review_cancel_button);
        completeButton = (Button) view.findViewById(R.id.transaction_review_complete_button);
        final TextView ratingDescription = (TextView) view.findViewById(R.id.transaction_review_rating_description);
        builder.setView(view);

        // Set rating Description depending on value selected!
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating below 1 is raised to 1, so any change leaves the bar at least at 1.
                // This call still holds the old value, and the default case gives it the same "1"
                // text. Half stars round: 2.5 becomes 3.
                if (rating < 1) ratingBar.setRating(1);
                switch (Math.round(rating)) {
                    case 1:
                        ratingDescription.setText("1 = Really Poor Experience");
                        break;
                    case 2:
                        ratingDescription.setText("2 = Poor Experience");
                        break;
                    case 3:
                        ratingDescription.setText("3 = Average Experience");
                        break;
                    case 4:
                        ratingDescription.setText("4 = Good Experience");
                        break;
                    case 5:
                        ratingDescription.setText("5 = Very Good Experience");
                        break;
                    default:
                        ratingDescription.setText("1 = Really Poor Experience");
                        break;
                }
            }
        });

        TextWatcher mTextEditorWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The 140 is only shown. This watcher does not cut the text. The counter updates only
            // after the first edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Show the current comment length
                charCountView.setText(String.valueOf(s.length()) + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        commentEdit.addTextChangedListener(mTextEditorWatcher);
        if (!isOwner) {
            commentEdit.setHint("Comments on the bicycle or service provided (e.g. bike condition, pick-up location, convenience)");
        } else {
            commentEdit.setHint("Comments about the renter (e.g. timeliness, attitude, bike condition when returning)" + "\n\n" + "You need to leave a comment to cash out from this transaction.");
        }
        // Cancel Button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // OnCompleted Button
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if rating is 0
                if (ratingBar.getRating() == 0) {
                    String otterMessage = "Please select a rating for the owner of this transaction.";
                    if (isOwner) {
                        otterMessage = "Please select a rating for the renter of this transaction." + "  " +
                                "You need to leave a comment to cash out from this transaction.";
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Select a Rating")
                            .setMessage(otterMessage)
                            .setPositiveButton("OKAY", null)
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // Only the owner must write a comment, and a comment of only spaces still
                    // counts. A renter may submit with no comment.
                    if (isOwner && commentEdit.getText().toString().isEmpty()) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Leave a Comment")
                                .setMessage("Please leave a comment about the renter.")
                                .setPositiveButton("OKAY", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    } else {
                        // The dialog is not dismissed here. That is up to the listener.
                        listener.onReviewCompleted(ratingBar.getRating(), commentEdit.getText().toString());
                    }
                }
            }
        });


        // The buttons come from the layout, not from the builder, so only the dismiss() calls
        // above close the dialog.
        return builder.create();
    }

    public interface ReviewListener {
        void onReviewCompleted(float rating, String reviewComment);
    }
}
