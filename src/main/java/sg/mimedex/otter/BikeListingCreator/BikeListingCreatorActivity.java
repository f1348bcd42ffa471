/*
 * Runs the two-page wizard that creates or edits a bike listing: a details page and a location
 * page in a ViewPager with sliding tabs. onCreate takes the bicycle from saved state or from the
 * launching intent, or creates a new one, and passes it to both fragments. The options menu moves
 * between pages, submits, or toggles whether an approved listing is enabled. Photo picking runs
 * through activity results: chooser, then 16:9 crop, then the details fragment's selected slot; a
 * review result either replaces or clears that slot. Submitting validates the details page, then
 * the location page, then saves the bicycle and finishes, returning it to the caller when that was
 * asked for.
 */
package sg.mimedex.otter.BikeListingCreator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.ImageCropper;
import sg.mimedex.otter.Utilities.LocationConnector;
import sg.mimedex.otter.Utilities.SlidingTabLibrary.SlidingTabLayout;
import sg.mimedex.otter.Utilities.cropImageManagement;
import sg.mimedex.otter.Utilities.photoManagement;
import sg.mimedex.otter.Utilities.reviewImageManagement;

public class BikeListingCreatorActivity extends AppCompatActivity {
    ViewPager viewPager;
    Menu menu;
    /**
     * Starts false; the delayed location start in onCreate and the client connects in onStart and
     * after permission grants only run when it is true.
     */
    Boolean locationPending = false;
    LocationConnector locationConnector;
    MenuItem disableMenuItem;
    BikeDetailsFragment detailsFragment;
    BikeCreatorTwoFragment locationFragment;
    /**
     * Always read from the launching intent, even when the bicycle comes from saved state.
     */
    Boolean returnResult;

    /**
     * Tracks the selected page so onPageSelected only switches menu groups when the page really
     * changes.
     */
    int currentPage = 0;

    /**
     * Static, so every instance of this activity, both fragments created from it and every
     * callback share one bicycle object until it is reassigned.
     */
    private static OtterBicycle bicycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_listing_creator_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Restore MainOtterUser
        OtterApplication.restoreMainOtterUser(savedInstanceState);

        // A saved bicycle (written by onSaveInstanceState under "OTTER_BICYCLE") takes priority
        // over the intent extra, so edits survive a rotation.
        if (savedInstanceState != null && savedInstanceState.getParcelable("OTTER_BICYCLE") != null) {
            // This state is for rotation and stuff
            bicycle = savedInstanceState.getParcelable("OTTER_BICYCLE");
            returnResult = getIntent().getBooleanExtra(getString(R.string.intent_return_otter_object), false);
        }

        else {
            Intent i = getIntent();
            bicycle = i.getParcelableExtra(getString(R.string.otter_bike_parcelable));
            returnResult = i.getBooleanExtra(getString(R.string.intent_return_otter_object), false);
        }

        // No bicycle from either source means a new listing, which also decides the toolbar title.
        if (bicycle == null) {
            bicycle = new OtterBicycle(BikeListingCreatorActivity.class);
            ab.setTitle("List a Bike");
        }
        else
            ab.setTitle("Edit Bike Information");

        // Prepare and bind fragments.
        detailsFragment = BikeDetailsFragment.newInstance(bicycle);
        // Both fragments are built before the pager adapter, which is handed these exact
        // instances.
        locationFragment = BikeCreatorTwoFragment.newInstance(bicycle);

        // Called here because it needs the bicycle chosen above.
        refreshBikeStatus();

        // Prepare pager
        viewPager = (ViewPager) findViewById(R.id.bike_creator_view_pager);
        BikeCreatorPagerAdapter bikeCreatorPagerAdapter = new BikeCreatorPagerAdapter(getSupportFragmentManager(), detailsFragment, locationFragment);
        viewPager.setAdapter(bikeCreatorPagerAdapter);

        // Bind pager to custom tabs
        SlidingTabLayout slidingTabStrip = (SlidingTabLayout) findViewById(R.id.bike_creator_sliding_tabs);
        slidingTabStrip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.otter_green);
            }
        });
        slidingTabStrip.setBackgroundColor(getResources().getColor(R.color.otter_grey_1));
        slidingTabStrip.setDistributeEvenly(true);
        slidingTabStrip.setViewPager(viewPager);

        slidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Relies on menu having been set by onCreateOptionsMenu before any page change;
                // page 0 shows the details-page menu group and page 1 the location-page group.
                if (currentPage != position) {
                    currentPage = position;
                    switch (currentPage) {
                        case 0:
                            menu.setGroupVisible(R.id.bike_creator_one_menu, true);
                            menu.setGroupVisible(R.id.bike_creator_two_menu, false);
                            break;
                        case 1:
                            menu.setGroupVisible(R.id.bike_creator_one_menu, false);
                            menu.setGroupVisible(R.id.bike_creator_two_menu, true);
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        if (locationPending) {
            Handler handler = new Handler();
            // Starts the location connector after a 5000 ms delay, and only when locationPending
            // is true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initLocationConnector();
                }
            }, 5000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checks permissions on every start; when some are missing it asks for them and the
        // connect below waits for onRequestPermissionsResult.
        if (checkPermissions()) {
            Log.d("BikeListingCreatorActivity", "Camera Permissions Granted");

            if (locationPending) {
                if (locationConnector.client != null)
                    locationConnector.client.connect();
            }
        }
    }

    private void initLocationConnector() {
        locationConnector = new LocationConnector() {
            @Override
            public void onConnected(Bundle connectionHint) {
                // Once connected, the map moves to the last known location and that spot is
                // selected as the bike's location.
                locationFragment.moveCamera(locationConnector.getLastLocation(), true);
                locationFragment.selectLocation(locationConnector.getLastLocation(), null, null);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // A suspended connection is retried straight away.
                locationConnector.client.connect();
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                Log.i("", "Connection failed: ConnectionResult.getErrorCode() = "
                        + result.getErrorCode());
            }
        };
        locationConnector.connect(this, this);
    }

    public void refreshBikeStatus() {
        TextView statusTitle = (TextView) findViewById(R.id.bike_creator_status_title);
        TextView statusMessage = (TextView) findViewById(R.id.bike_creator_status_message);
        LinearLayout statusLinearLayout = (LinearLayout) findViewById(R.id.bike_creator_bike_status_layout);
        // Made visible first, so a later status that hides it does not stay hidden after a status
        // change.
        statusLinearLayout.setVisibility(View.VISIBLE);

        // A missing status code is treated like BSC_1. Codes map to title and message indexes
        // BSC_1 to 0, BSC_2 to 1, BSC_3 to 2, BSC_5 to 4 and BSC_X to 5; BSC_4 hides the panel
        // instead.
        if (bicycle.getBikeStatusCode() == null || bicycle.getBikeStatusCode().equals("BSC_1")) {
            statusTitle.setText(bicycle.getBSCTitle()[0]);
            statusMessage.setText(bicycle.getBSCMessage()[0]);
        }
        else if (bicycle.getBikeStatusCode().equals("BSC_2")) {
            statusTitle.setText(bicycle.getBSCTitle()[1]);
            statusMessage.setText(bicycle.getBSCMessage()[1]);
        }
        else if (bicycle.getBikeStatusCode().equals("BSC_3")) {
            statusTitle.setText(bicycle.getBSCTitle()[2]);
            // Statuses BSC_3 and BSC_5 add the rejection reason on a new line below the message.
            statusMessage.setText(bicycle.getBSCMessage()[2]+"\n"+bicycle.getReasonToReject());
        }
        else if (bicycle.getBikeStatusCode().equals("BSC_4")) {
            statusLinearLayout.setVisibility(View.GONE);
        }
        else if (bicycle.getBikeStatusCode().equals("BSC_5")) {
            statusTitle.setText(bicycle.getBSCTitle()[4]);
            statusMessage.setText(bicycle.getBSCMessage()[4]+"\n"+bicycle.getReasonToReject());
        }
        else if (bicycle.getBikeStatusCode().equals("BSC_X")) {
            statusTitle.setText(bicycle.getBSCTitle()[5]);
            statusMessage.setText(bicycle.getBSCMessage()[5]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the chooser, crop or review
        // changes nothing.
        if(resultCode == RESULT_OK) {
            if (requestCode == photoManagement.getCaptureRequestCode()) {
                /* As photos are chosen, begin picking out photos for cropping */
                Uri selectedImage = photoManagement.getImageResult(data);
                // A chosen image goes straight to cropping at a 16:9 aspect ratio before it
                // reaches any photo slot.
                cropImageManagement.startWithUri(this, selectedImage, 16, 9);
            }

            else if (requestCode == cropImageManagement.getRequestCode()) {
                /* Crop the image and set max dimensions for crop */
                try {
                    cropImageManagement.loadCroppedImage(data, this, new ImageCropper.CropCallback() {
                        @Override
                        public void onCropped(Bitmap cropped) {
                            try {
                                // The cropped bitmap goes into whichever photo slot was tapped
                                // last in the details fragment.
                                detailsFragment.setPhoto(cropped);

                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(BikeListingCreatorActivity.this, "Something went wrong: "+e, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCropCancelled() {

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                }
            }

            else if (requestCode == reviewImageManagement.getReviewRequestCode()) {
                // Review returns a bitmap to keep or replace the photo, or none at all, which
                // clears the slot.
                Bitmap bitmap = data.getParcelableExtra("REVIEW_IMAGE");
                if (bitmap != null) {
                    try {
                        detailsFragment.setPhoto(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Something went wrong: " + e, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    detailsFragment.clearPhoto(this);
            }
        }
    }

    private void submitListing() {
        // Checks are chained: the location page is only validated after the details page passes,
        // and saving starts only after both pass.
        detailsFragment.submitForm(new BikeDetailsFragment.FormListener() {
            @Override
            public void onValidSubmit(final String name, final String details, final String type, final String height, final ArrayList<Bitmap> photos, final int value) {
                locationFragment.submitForm(new BikeCreatorTwoFragment.LocationSubmitListener() {
                    @Override
                    public void onLocationSubmitted(String promotionText, String availabilityText, LatLng latLng, String accessoriesText) {
                        // Every value collected from both pages plus the current user's Parse
                        // object goes into a single save call.
                        bicycle.saveToParse(BikeListingCreatorActivity.this,
                                OtterApplication.getMainOtterUser(BikeListingCreatorActivity.this).getOtterUserParse(),
                                name, details, type, height, accessoriesText, latLng, promotionText, value, availabilityText, photos,
                                new OtterBicycle.OnSaveToParseComplete() {
                                    @Override
                                    public void onSaveComplete() {
                                        // Result code 103 matches the request code that start()
                                        // uses when a result is asked for, and carries the saved
                                        // bicycle back.
                                        if (returnResult) {
                                            setResult(103,
                                                    new Intent().putExtra(getResources().getString(R.string.otter_bike_parcelable),
                                                    bicycle));
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void somethingWentWrong() {
                                    }
                                });
                    }

                    @Override
                    public void onValidationError(String title, String message) {
                        buildMessageDialog(title, message).show();
                    }
                });
            }

            @Override
            public void onValidationError(String title, String message) {
                buildMessageDialog(title, message).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the location page, back returns to the details page; on the details page it asks
        // before discarding the entry.
        if (viewPager.getCurrentItem() == 1)
            viewPager.setCurrentItem(0,true);
        else
            buildExitDialog().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bike_listing_wizard, menu);
        this.menu = menu;

        disableMenuItem = menu.findItem(R.id.bike_creator_disable);

        // Only approved bikes get the enable/disable item, and its title shows the action that
        // applies to the current active state.
        if (bicycle.isBikeApproved()) {
            if (bicycle.isBikeActive())
                disableMenuItem.setTitle("Disable");
            else
                disableMenuItem.setTitle("Enable");
        }
        else {
            disableMenuItem.setEnabled(false);
            disableMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.bike_creator_next) {
            // Next always jumps to the location page without validating the details.
            viewPager.setCurrentItem(1,true);
        }
        else if (id == R.id.bike_creator_submit) {
            submitListing();
        }

        else if (id == android.R.id.home) {
            buildExitDialog().show();
        }

        else if (id == R.id.bike_creator_disable) {
            // Disabling asks for confirmation first, while enabling below goes ahead straight
            // away.
            if (bicycle.isBikeActive()) {
                new AlertDialog.Builder(this)
                        .setTitle("Disable Bike")
                        .setMessage("Are you sure you want to disable this bike? " +
                                "If you disable this bicycle, this bicycle will not be listed " +
                                "until you enable it again.")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bicycle.enableDisableBikeListing(BikeListingCreatorActivity.this, new OtterBicycle.setBikeEnabledDisabled() {
                                    @Override
                                    public OtterBicycle onBikeSettingComplete(boolean refreshListRequired) {
                                        // The title switches to "Enable" only when the callback
                                        // reports no list refresh needed, and the status panel is
                                        // redrawn to match.
                                        if (!refreshListRequired) {
                                            disableMenuItem.setTitle("Enable");
                                            refreshBikeStatus();
                                        }
                                        return bicycle;
                                    }

                                    @Override
                                    public void somethingWentWrong() {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("NO", null)
                        .create().show();
            }
            else {
                bicycle.enableDisableBikeListing(BikeListingCreatorActivity.this, new OtterBicycle.setBikeEnabledDisabled() {
                    @Override
                    public OtterBicycle onBikeSettingComplete(boolean refreshListRequired) {
                        // The enable path expects the opposite flag: the title becomes "Disable"
                        // only when a list refresh is reported.
                        if (refreshListRequired) {
                            disableMenuItem.setTitle("Disable");
                            refreshBikeStatus();
                        }
                        return bicycle;
                    }

                    @Override
                    public void somethingWentWrong() {

                    }
                });
            }
        }


        // Runs for every item, handled or not, so the superclass also sees the selection.
        return super.onOptionsItemSelected(item);
    }

    private AlertDialog buildExitDialog() {
        return new AlertDialog.Builder(this)
                .setTitle("Exit Without Saving")
                .setMessage("Are you sure you want to discard your entry?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // Finishing here drops the entry without saving anything.
                            finish();
                        }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
    }

    private AlertDialog buildMessageDialog(String title, String message) {
        Log.d("BikeListingCreator", message);

        // Not cancelable, so the user has to press OKAY to dismiss a validation message.
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
    }

    public static void start(Context context, OtterBicycle bicycle, Boolean returnResult) {
        Intent launch = new Intent(context, BikeListingCreatorActivity.class)
                .putExtra(context.getString(R.string.otter_bike_parcelable), bicycle)
                .putExtra(context.getString(R.string.intent_return_otter_object), returnResult);

        // With returnResult true the context has to be an Activity, because the cast is needed to
        // start for a result with request code 103.
        if (!returnResult)
            context.startActivity(launch);
        else
            ((Activity) context).startActivityForResult(launch, 103);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save OtterUser and Bicycle and restore in onCreate
        Bundle savedState = OtterApplication.saveMainOtterUser(outState);
        savedState.putParcelable("OTTER_BICYCLE", bicycle);
        super.onSaveInstanceState(savedState);
    }

    // Checks camera and storage permissions and requests any that are missing
    private boolean checkPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int photoStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);// Check if we have write permission
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (photoStoragePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 255 is the one onRequestPermissionsResult checks for; returns true only
            // when both permissions were already granted.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 255);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("BikeListingCreatorActivity", "Permission callback called");

        switch (requestCode) {
            case 255: {
                // Both permissions start out as granted, so one missing from the returned arrays
                // counts as granted and only explicit denials fail the check.
                Map<String, Integer> permissionValueMap = new HashMap<>();
                // initial
                permissionValueMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                permissionValueMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result, as when the request is interrupted, changes nothing and shows
                // no dialog.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        permissionValueMap.put(permissions[i], grantResults[i]);

                    // Check for camera and storage permissions
                    if (permissionValueMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && permissionValueMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted

                        if (locationPending) {
                            if (locationConnector.client != null)
                                locationConnector.client.connect();
                        }
                    } else {
                        // Permission Denied
                        Log.d("BikeListingCreatorActivity", "Some permissions are not granted");

                        // The explanation dialog appears only while the system still allows asking
                        // again; otherwise a toast points the user to settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            // Set Dialog
                            showPermissionDialog("Access to camera and photos are required for bike listing.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK asks for the permissions again and Cancel closes the
                                    // activity.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkPermissions();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                    }
                                }
                            });
                        else
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }

    /**
     * The same listener handles both buttons and tells them apart by the which value it receives.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
}
