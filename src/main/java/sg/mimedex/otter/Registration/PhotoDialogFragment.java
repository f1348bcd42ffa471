/*
 * Shows a dialog that guides the user to photograph either an identity card or their face,
 * previews any existing photo, and starts the camera. newInstance packs the photo and flags into
 * the arguments Bundle, and onCreateDialog unpacks them to pick the texts and a placeholder image.
 * The host activity must implement PhotoUpdateListener: onAttach binds it, and the rotate button
 * reports each rotated bitmap through it. takePhoto creates an output file, records its URI in
 * photoPath and launches the camera from the host activity, so the capture result reaches that
 * activity rather than this fragment.
 */
package sg.mimedex.otter.Registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.photoManagement;

public class PhotoDialogFragment extends DialogFragment {
    Button doneButton;

    private ImageView photoView;
    private TextView titleText;
    private TextView bodyText;
    /**
     * Holds the bitmap currently shown. It starts as the one from the arguments and is replaced by
     * each rotation.
     */
    private Bitmap photo;
    private Boolean isIdentityPhoto;
    private Boolean isMale;
    PhotoUpdateListener photoUpdateListener;

    private String photoPath;
    private File photoFile;
    private ImageButton rotateButton;

    /**
     * putBoolean takes a primitive, so isIdentityPhoto is unboxed and must be non-null. isMale is
     * optional: when it is null no key is written, and onCreateDialog restores null by checking
     * containsKey.
     */
    public static PhotoDialogFragment newInstance(Bitmap photo, Boolean isIdentityPhoto, Boolean isMale)
    {
        PhotoDialogFragment fragment = new PhotoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("identity_photo", photo);
        args.putBoolean("is_identity_photo", isIdentityPhoto);
        if(isMale != null){
            args.putBoolean("is_male", isMale);
        }
        fragment.setArguments(args);

        return fragment;
    }

    public interface PhotoUpdateListener {
        void onPhotoUpdated(Bitmap photo, Boolean isID);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            photoUpdateListener = (PhotoUpdateListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onPhotoUpdated");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("Dialog", "Opening...");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_identification_photo_dialog, null); // Set the layout
        photoView = (ImageView)layout.findViewById(R.id.NRIC_ImageView);

        rotateButton = (ImageButton)layout.findViewById(R.id.identification_rotate_button);
        titleText = (TextView)layout.findViewById(R.id.identification_photo_title);
        bodyText = (TextView)layout.findViewById(R.id.identification_photo_text);
        Bundle args = getArguments();
        photo = args.getParcelable("identity_photo");
        isIdentityPhoto = args.getBoolean("is_identity_photo");
        // An absent key means no gender was given, and null then selects the default portrait
        // below.
        isMale = args.containsKey("is_male") ? args.getBoolean("is_male") : null;

        if(isIdentityPhoto){
            titleText.setText("IDENTITY CARD PHOTO");
            bodyText.setText("Take a clear photo of your Identification Card (Front Only). Like bike rental shops, your IC proves that you are a real user and will be kept confidential.");
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.identitycard));
        }else{
            titleText.setText("YOUR ACTUAL FACE PHOTO");
            bodyText.setText("Take a clear and unobstructed photo of your actual face (Selfie, not a photo of any photo). This photo proves that you are the rightful owner to your NRIC and will be kept confidential.");
            // The alternate portrait is used only when isMale is explicitly false; true and null
            // both fall through to the default.
            if(isMale != null && !isMale){
                photoView.setImageDrawable((getResources().getDrawable(R.drawable.selfportrait_girl)));
            }else{
                photoView.setImageDrawable((getResources().getDrawable(R.drawable.selfportrait)));
            }

        }

        // An existing photo replaces the placeholder drawable set above.
        if(photo != null){
            photoView.setImageBitmap(photo);
        }
        builder.setView(layout);
        final AlertDialog dialog = builder.create();

        Button button = (Button)layout.findViewById(R.id.NRIC_Take_Photo_Button);
        // The dialog is dismissed as the camera opens. The capture result is delivered to the host
        // activity, so nothing here waits for it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                takePhoto();
                dialog.dismiss();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                takePhoto();
                dialog.dismiss();
            }
        });

        doneButton = (Button)layout.findViewById(R.id.NRIC_Done);

        // Done is offered only when there is already a photo to keep.
        if(photo != null){
            doneButton.setVisibility(View.VISIBLE);
        }else{
            doneButton.setVisibility(View.GONE);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rotateBitmap is applied to the current bitmap each time, so rotations accumulate
                // tap by tap. The result is pushed to the listener so the host holds the rotated
                // copy, not the original.
                if(photo != null){
                    photo = photoManagement.rotateBitmap(photo, 90);
                    photoView.setImageBitmap(photo);

                    photoUpdateListener.onPhotoUpdated(photo, isIdentityPhoto);
                }
            }
        });

        Log.d("Dialog", dialog.toString());

        return dialog;
    }

    /**
     * Returns the file: URI string set by the last successful createImageFile, or null if none has
     * been created.
     */
    public String getPhotoPath()
    {
        return photoPath;
    }

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. If file creation fails, a toast
     * shows and photoFile keeps its earlier value, and the camera starts only when photoFile is
     * non-null.
     */
    private void takePhoto()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile(getContext());
            } catch (IOException e1) {
                Toast.makeText(getContext(), "Problem taking photo: " + e1, Toast.LENGTH_LONG)
                        .show();
            }
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full-size image to photoFile instead of
                // returning only a small thumbnail in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // request code 79 identifies the camera result in the hosting activity
                getActivity().startActivityForResult(intent, 79);
            }
        }

    }

    /**
     * Uses the current time in milliseconds as the prefix. createTempFile appends its own unique
     * digits and the .jpg suffix, so two calls in the same millisecond still get distinct files in
     * the app's external pictures folder.
     */
    private File createImageFile(Context context) throws IOException
    {
        // Create an image file name
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File image = File.createTempFile(timeStamp, /* prefix */
                ".jpg", /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */);

        // Save the file: URI of the image
        photoPath = String.valueOf(Uri.fromFile(image));
        Log.d("Registration", photoPath);
        return image;
    }
}
