/*
 * Shows and edits the details page of a bike listing: name, description, value, bike type, rider
 * height and up to five photos, with the bicycle taken from the fragment arguments. onCreateView
 * reads that bicycle, binds the photo buttons, text fields and spinners, and fills them from any
 * values already set. Photos load asynchronously into a five-slot array that lines up with the
 * five photo buttons. Tapping a button records it as selected, so that the host activity's later
 * setPhoto or clearPhoto calls change that slot. submitForm validates the fields in a fixed order
 * and reports either the first error or every value to a FormListener.
 */
package sg.mimedex.otter.BikeListingCreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.parse.ParseObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.photoManagement;
import sg.mimedex.otter.Utilities.reviewImageManagement;

public class BikeDetailsFragment extends Fragment {
    static String EMPTY_TEXT = "OTTER_EMPTY_TEXT";

    EditText nameEdit;
    EditText detailsEdit;

    Spinner typeSpinner;
    Spinner heightSpinner;
    EditText valueEdit;

    ImageButton[] photoButtons;
    ImageButton majorPhotoButton, minorPhotoButton1, minorPhotoButton2, minorPhotoButton3, minorPhotoButton4;

    /**
     * Set by the last photo-button tap; setPhoto and clearPhoto change only this button's slot,
     * and do nothing while it is still null.
     */
    private ImageButton selectedPhotoButton = null;
    /**
     * Slot i holds the photo shown on photoButtons[i]; null means the slot is empty and shows the
     * add-photo image.
     */
    private Bitmap[] photos = {null, null, null, null, null};

    private View rootView;
    private OtterBicycle bicycle;

    /**
     * The bicycle goes into the arguments under "OTTER_BICYCLE", the same key onCreateView reads
     * it back from.
     */
    public static BikeDetailsFragment newInstance (OtterBicycle bicycle) {
        BikeDetailsFragment bikeDetailsFragment = new BikeDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable("OTTER_BICYCLE", bicycle);
        bikeDetailsFragment.setArguments(args);

        return bikeDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_bike_creator_one, container, false);

        // Must be read before the bind methods below, because each of them uses bicycle.
        bicycle = getArguments().getParcelable("OTTER_BICYCLE");

        bindPhotoButtons();
        bindDetails();
        bindSpinners();

        InputMethodManager keyboard = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // nameEdit is only set once bindDetails has run, so the window token is taken after
        // binding.
        keyboard.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

        return rootView;
    }

    private void bindPhotoButtons() {
        majorPhotoButton = (ImageButton) rootView.findViewById(R.id.bicycleImageMajor);

        minorPhotoButton1 = (ImageButton) rootView.findViewById(R.id.bicycleImageMinor1);
        minorPhotoButton2 = (ImageButton) rootView.findViewById(R.id.bicycleImageMinor2);
        minorPhotoButton3 = (ImageButton) rootView.findViewById(R.id.bicycleImageMinor3);
        minorPhotoButton4 = (ImageButton) rootView.findViewById(R.id.bicycleImageMinor4);

        // The order here sets each photo's index: the major photo is slot 0 and the minor photos
        // are slots 1 to 4.
        photoButtons = new ImageButton[]{majorPhotoButton, minorPhotoButton1, minorPhotoButton2,
                minorPhotoButton3, minorPhotoButton4};

        // The photos load asynchronously, so the buttons may show nothing until the callback fills
        // the slots and calls showPhotos.
        bicycle.getBicyclePhotoBitmapList(getActivity(), false, null, null,
                new OtterBicycle.OnBicyclePhotoListLoadedFromParse() {
                    @Override
                    public void onBicyclePhotoListLoadedFromParse(ParseObject bicycle, ArrayList<Bitmap> bicyclePhotoList) {
                        // Loaded photos fill slots from 0 upward in list order, so three photos
                        // occupy slots 0, 1 and 2.
                        int index = 0;
                        for (Bitmap photoBitmap: bicyclePhotoList) {
                            photos[index] = photoBitmap;
                            index++;
                        }

                        // Finally load in the correct photos.
                        showPhotos();
                    }

                    @Override
                    public void somethingWentWrong() {
                        // A load failure closes the whole host activity instead of leaving an
                        // empty form.
                        getActivity().finish();
                    }
                });

        for(final ImageButton button : photoButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped button's position in photoButtons is also its index into photos.
                    int index = Arrays.asList(photoButtons).indexOf(button);
                    // Remembered so that the result coming back through the activity (setPhoto or
                    // clearPhoto) lands on this slot.
                    selectedPhotoButton = button;
                    Bitmap photo = photos[index];

                    // An empty slot opens the image chooser; a filled slot opens the review screen
                    // for that photo.
                    if (photo == null)
                        /* Allow user to get images from device */
                        photoManagement.startImageChooser(getActivity(), getActivity(), "Select a photo for your bicycle.");

                    else
                        /* View bitmap image. */
                        reviewImageManagement.startReview(getActivity(), photo);
                }
            });
        }
    }

    /* Show the user's photos in the photo fragment. */
    private void showPhotos() {
        for (ImageButton button : photoButtons) {
            Bitmap photoBitmap = photos[Arrays.asList(photoButtons).indexOf(button)];
            if (photoBitmap != null)
                button.setImageBitmap(photoBitmap);

            else {
                // Empty slots get the add-photo drawable, so a cleared slot does not keep showing
                // an old image.
                button.setImageDrawable(getActivity().getResources().
                        getDrawable(R.drawable.add_photo_button));
            }
        }
    }

    /* Sets photo on button and also to be saved on Parse. */
    public void setPhoto(Bitmap bitmap) throws IOException {
        // Set image on button
        for (ImageButton button : photoButtons) {
            // Compares by reference against the button stored in the click handler; at most one
            // button matches.
            if (button == selectedPhotoButton) {
                // Show image
                button.setImageBitmap(bitmap);

                // Set photo in photos[], to be perserved in case of fragment reload
                this.photos[Arrays.asList(photoButtons).indexOf(button)] = bitmap;
            }
        }
    }

    /* Clear the photo of the button. */
    public void clearPhoto(Context context) {
        for (ImageButton button : photoButtons) {
            if (button == selectedPhotoButton) {
                button.setImageDrawable(context.getResources().getDrawable(R.drawable.add_photo_button));
                // Emptying the slot also drops the photo from the list that submitForm builds.
                this.photos[Arrays.asList(photoButtons).indexOf(button)] = null;
                }
            }
    }

    public static String getEmptyText() {
        return EMPTY_TEXT;
    }

    /* Bind details and display them if they are filled. */
    private void bindDetails() {
        nameEdit = (EditText) rootView.findViewById(R.id.bike_creator_bike_name_edittext);
        detailsEdit = (EditText) rootView.findViewById(R.id.bike_creator_bike_details_edittext);
        valueEdit = (EditText) rootView.findViewById(R.id.bike_creator_bike_value);

        // Fields the bicycle has not set yet are left blank rather than showing "null".
        if (bicycle.getBikeName() != null)
            nameEdit.setText(bicycle.getBikeName());
        if (bicycle.getBikeDetails() != null)
            detailsEdit.setText(bicycle.getBikeDetails());
        // A value of 0.0 counts as unset and leaves the field empty.
        if (bicycle.getBikeValue() != 0.0)
            valueEdit.setText(String.valueOf(bicycle.getBikeValue()));

        // Once a bike is approved its name and value are locked, while the description stays
        // editable.
        if (bicycle.isBikeApproved()) {
            valueEdit.setEnabled(false);
            nameEdit.setEnabled(false);
        }
    }

    /* Bind spinners and display them if the fields are already filled. */
    private void bindSpinners() {
        typeSpinner = (Spinner) rootView.findViewById(R.id.bike_creator_bike_type_spinner);
        heightSpinner = (Spinner) rootView.findViewById(R.id.bike_creator_rider_height_spinner);

        ArrayAdapter<CharSequence> bikeTypesAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.types_of_bikes_array, R.layout.spinner_button);
        bikeTypesAdapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(bikeTypesAdapter);
        if (bicycle.getBikeType() != null) {
            // Finds the stored type's position among the array entries; the stored string has to
            // match an entry exactly.
            int spinnerPosition = bikeTypesAdapter.getPosition(bicycle.getBikeType());
            typeSpinner.setSelection(spinnerPosition);
        }

        // Only the type spinner is locked on approval; the rider-height spinner stays editable.
        if (bicycle.isBikeApproved())
            typeSpinner.setEnabled(false);

        ArrayAdapter<CharSequence> riderHeightsAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.riders_height_array, R.layout.spinner_button);
        riderHeightsAdapter.setDropDownViewResource(R.layout.spinner_item);
        heightSpinner.setAdapter(riderHeightsAdapter);
        if (bicycle.getRiderHeight() != null) {
            int spinnerPosition = riderHeightsAdapter.getPosition(bicycle.getRiderHeight());
            heightSpinner.setSelection(spinnerPosition);
        }
    }

    /* Check if inputs are valid. */
    public void submitForm(FormListener formListener) {
        String name = nameEdit.getText().toString();
        String details = detailsEdit.getText().toString();
        String type = typeSpinner.getSelectedItem().toString();
        String height = heightSpinner.getSelectedItem().toString();

        int bikeValueInt = 0;
        // An empty field skips parsing, so bikeValueInt stays 0 and fails the value check below.
        if (!valueEdit.getText().toString().equals("")) {
            try {
                double bikeValue = Double.valueOf(valueEdit.getText().toString());
                // The inner round gives a long; the outer call takes it as a float and returns an
                // int. For example, "12.5" becomes 13L and then 13.
                bikeValueInt = Math.round(Math.round(bikeValue));
            } catch (NumberFormatException e) {
                // Not a number: bikeValueInt stays 0, an invalid bike value
            }
        }

        // Create photo list for parsing.
        ArrayList<Bitmap> photosList = new ArrayList<>(5);
        // Empty slots are dropped, so photos in slots 0 and 3 become a two-item list with no gaps.
        for (Bitmap photo : photos) {
            if (photo != null)
                photosList.add(photo);
        }

        // Check if all fields entered are valid
        if (name.isEmpty())
            formListener.onValidationError("Bike Name is Empty", "Bike name cannot be empty. Fill in a name for your bike.");

        else if (details.isEmpty())
            formListener.onValidationError("Bike Description is Empty", "Bike description cannot be empty. Fill in a the details for your bike.");

        else if (bikeValueInt <= 0)
            formListener.onValidationError("Invalid Bike Value", "Fill in a valid value of your bicycle.");

        else if (type.equals(typeSpinner.getItemAtPosition(0).toString()))
            formListener.onValidationError("Bike Type not Selected", "Select the type of your bike from the drop down provided.");

        else if (height.equals(heightSpinner.getItemAtPosition(0).toString()))
            formListener.onValidationError("Rider's Height not Selected", "Select a range of height for the rider that is suitable for your bike.");

        else if(photosList.isEmpty())
            formListener.onValidationError("No Bicycle Photo", "You need to upload at least one bicycle photo for rental.");

        else {
            // Reached only when every check passes; each call to submitForm reaches exactly one
            // listener method.
            formListener.onValidSubmit(name, details, type, height, photosList, bikeValueInt);
        }
    }

    /**
     * Receives the outcome of submitForm: a title and message for the first failed check, or the
     * validated values.
     */
    public interface FormListener {
        void onValidationError(String title, String message);
        void onValidSubmit(String bicycleName, String bicycleDetails, String bicycleType, String bicycleHeight, ArrayList<Bitmap> photos, int bikeValueInt);
    }
}
