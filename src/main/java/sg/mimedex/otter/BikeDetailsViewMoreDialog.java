/*
 * Shows a dialog with a title, a longer text and a back button that closes it. newInstance puts
 * the two strings into the fragment's argument bundle, and onCreateDialog reads them from there,
 * so they are available again whenever the framework recreates the fragment.
 */
package sg.mimedex.otter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class BikeDetailsViewMoreDialog extends DialogFragment {
    TextView titleView;
    TextView contentView;

    /**
     * Use this factory rather than the constructor, because onCreateDialog calls getArguments()
     * and expects the bundle that is set here.
     */
    public static BikeDetailsViewMoreDialog newInstance(String title, String content) {
        BikeDetailsViewMoreDialog fragment = new BikeDetailsViewMoreDialog();
        Bundle args = new Bundle();
        args.putString("title_param", title);
        args.putString("content_param", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_bike_details_view_more, null);
        // Both texts are filled only when a title exists; with a null title the two views keep the
        // layout's own text, even if content was given.
        if (getArguments().getString("title_param") != null) {
            titleView = (TextView) view.findViewById(R.id.bike_details_view_more_title);
            contentView = (TextView) view.findViewById(R.id.bike_details_view_more_content);
            String titleText = getArguments().getString("title_param");
            String contentText = getArguments().getString("content_param");
            // The title is shown upper-cased, so "Frame size" appears as "FRAME SIZE".
            titleView.setText(titleText.toUpperCase());
            contentView.setText(contentText);
        }
        ImageButton backButton = (ImageButton) view.findViewById(R.id.view_more_back_button);
        // The back button only dismisses this dialog and passes nothing back to the caller.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BikeDetailsViewMoreDialog.this.dismiss();
            }
        });

        // Inflate and set the Dialog.
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
