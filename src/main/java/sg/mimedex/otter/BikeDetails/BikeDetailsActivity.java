/*
 * Shows one bicycle listing: a collapsing photo header, rates, text sections, owner, pickup map,
 * reviews and a rent button. The bike arrives as a parcelable from start() or from saved state.
 * onStart then runs setupMap, bindOwnerSection, setupRentButton, populateDetails, loadReviews and
 * setupRefresh, all of which use views that onCreate bound through bindViews. Whether the viewer
 * owns the bike, and whether their account is approved, decides what is shown: earnings or rates,
 * reviews, the rent button and the edit menu item. Scrolling the app bar cross-fades two toolbars,
 * and pull-to-refresh or a return from the edit screen reloads and redraws the bike.
 */
package sg.mimedex.otter.BikeDetails;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseObject;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

import sg.mimedex.otter.BikeListingCreator.BikeDetailsFragment;
import sg.mimedex.otter.BikeListingCreator.BikeListingCreatorActivity;
import sg.mimedex.otter.BikeDetailsViewMoreDialog;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterReview;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.UserManagementFragment.UserProfileActivity;
import sg.mimedex.otter.MainActivity.UserManagementFragment.ReviewListAdapter;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.MyLinearLayoutManager;
import sg.mimedex.otter.Utilities.AddressLookup;
import sg.mimedex.otter.Utilities.PushNotifier;
import sg.mimedex.otter.Utilities.photoManagement;
import sg.mimedex.otter.Utilities.GeocodeTask;

/**
 * Implements the app bar offset listener to drive the toolbar cross-fade, and
 * RentalProcessDialog.RentRequestListener so that a rent request chosen in that dialog reaches
 * onRentRequest.
 */
public class BikeDetailsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, RentalProcessDialog.RentRequestListener {

    /**
     * Light-on-image toolbar, shown while the header is mostly expanded; it ends up as the support
     * action bar.
     */
    private Toolbar toolbar;
    /**
     * Dark toolbar that fades in as the header collapses; onOffsetChanged keeps its alpha
     * complementary to toolbar.
     */
    private Toolbar blackToolbar;
    private RelativeLayout imageHeaderLayout;
    private ViewPager imagePager;

    /**
     * Parallel arrays: populateDetails looks up a stored full label in bikeTypes or riderHeights
     * and shows the short label at the same index, so each pair must keep the same order and
     * length.
     */
    private String[] bikeTypes;
    private String[] bikeTypesShort;
    private String[] riderHeights;
    private String[] riderHeightsShort;

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    private RecyclerView reviewsList;
    private ReviewListAdapter reviewAdapter;

    private TextView reviewTitle;
    private RatingBar ratingBar;

    private CirclePageIndicator titleIndicator;

    OtterBicycle bicycle;
    OtterUser owner;
    TextView bikeTypeText;
    TextView riderHeightText;
    TextView accessoriesText;
    TextView aboutText;
    TextView availabilityText;
    TextView promotionText;
    TextView pickupAddressText;
    TextView hourlyRatesText;
    TextView hourlyRatesTitle;
    TextView dailyRatesText;
    TextView dailyRatesTitle;
    TextView locationShortText;

    LinearLayout aboutLayout;
    LinearLayout accessoriesLayout;
    LinearLayout availabilityLayout;
    LinearLayout promotionLayout;

    TextView aboutViewMore;
    TextView accessoriesViewMore;
    TextView availabilityViewMore;
    TextView promotionViewMore;
    /**
     * Kept so the rental dialog started by the rent button stays referenced while it is open.
     */
    private DialogFragment rentDialog;

    CircleImageView ownerAvatar;
    TextView ownerNameText;

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar headerSpinner;

    /**
     * Assigned only once the map fragment reports ready, so it is null until then.
     */
    private GoogleMap googleMap;

    /**
     * The onCreate bundle, kept so onStart can restore the bike and owner when the launching
     * intent has no bike extra.
     */
    Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_details);

        // onStart runs after onCreate and reads this field, so it must be set here first.
        savedState = savedInstanceState;

        // Retrieve Elements
        blackToolbar = (Toolbar) findViewById(R.id.black_toolbar);
        // Both toolbars pass through setSupportActionBar; the second call leaves toolbar as the
        // support action bar, while blackToolbar keeps the empty title and no-home settings
        // applied while it was bound.
        setSupportActionBar(blackToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        blackToolbar.setAlpha(1f);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagePager = (ViewPager) findViewById(R.id.image_header);
        imageHeaderLayout = (RelativeLayout) findViewById(R.id.image_header_layout);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);

        reviewsList = (RecyclerView) findViewById(R.id.bike_details_bike_reviews);
        reviewsList.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The toolbars and page indicator are shifted by the status bar height plus a
        // version-specific pixel offset; below API 19 nothing is moved.
        if (Build.VERSION.SDK_INT >= 23) {
            toolbar.setTranslationY(statusBarHeight() - 62);
            blackToolbar.setTranslationY(statusBarHeight() - 62);
            titleIndicator.setTranslationY(statusBarHeight());
        }
        else if (Build.VERSION.SDK_INT >= 19){
            toolbar.setTranslationY(statusBarHeight() + 75);
            blackToolbar.setTranslationY(statusBarHeight() + 75);
            titleIndicator.setTranslationY(statusBarHeight());
        }

        // Window.setStatusBarColor exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            // Status bar palette
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.black_translucent));
        }

        // Binds every field that the onStart callbacks and onOffsetChanged use, so it must run
        // before either of them.
        bindViews();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Because this runs on each onStart, the owner reload and all setup steps repeat whenever
        // the activity becomes visible again.
        Intent intent = getIntent();

        // The intent extra takes priority over saved state, so after recreation the owner is still
        // fetched again when the intent carries a bike.
        if (intent.hasExtra(getString(R.string.otter_bike_parcelable))) {
            bicycle = intent.getParcelableExtra(getString(R.string.otter_bike_parcelable));
            // Builds an owner shell from the bike's owner reference; its details only become
            // usable in the load callback, so every setup step that reads owner waits until then.
            owner = OtterUser.constructOtterUser(bicycle.getBikeOwnerInParse(), false);
            // Loading Owner Profile From Parse
            owner.loadOtterUserFromParse(
                    this, false, "Loading...", new OtterUser.OnLoadedFromParseCallback() {
                        @Override
                        public void onOtterUserLoadedFromParse(String firstName, String lastName) {

                            setupMap();
                            bindOwnerSection();
                            setupRentButton();

                            populateDetails();
                            loadReviews();
                            setupRefresh();
                            // Each toolbar has its own menu, so both are prepared by hand to show
                            // or hide the edit item once owner and bike are known.
                            onPrepareOptionsMenu(toolbar.getMenu());
                            onPrepareOptionsMenu(blackToolbar.getMenu());
                        }

                        @Override
                        public void somethingWentWrong() {
                            // Without a loaded owner the owner section and rent request cannot
                            // work, so the screen closes.
                            finish();
                        }
                    });
        }
        else if (savedState != null && savedState.getParcelable("otterBicycle") != null) {
            // Restore from saved instance state
            bicycle = savedState.getParcelable("otterBicycle");
            owner = savedState.getParcelable("otterBicycleOwner");

            setupMap();
            bindOwnerSection();
            setupRentButton();

            populateDetails();
            loadReviews();
            setupRefresh();
            onPrepareOptionsMenu(toolbar.getMenu());
            onPrepareOptionsMenu(blackToolbar.getMenu());
        }

    }

    @Override
    protected void onResume() {
        // Photos reload on every resume; the header spinner is passed along so the load can show
        // its progress.
        loadPhotos();

        // Registered here and removed in onPause so the listener is attached only while the
        // activity is in the foreground and never twice.
        appBarLayout.addOnOffsetChangedListener(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // These keys must match the ones onStart reads when it restores from saved state.
        outState.putParcelable("otterBicycle", bicycle);
        outState.putParcelable("otterBicycleOwner", owner);

        // saveMainOtterUser adds the signed-in user to the same bundle and returns it, and the
        // result is handed to super.
        super.onSaveInstanceState(OtterApplication.saveMainOtterUser(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Puts the signed-in user back after the framework restores view state.
        OtterApplication.restoreMainOtterUser(savedInstanceState);

    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.otter_green),
                getResources().getColor(R.color.otter_grey_1));
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only acts while the spinner is showing; both callbacks clear it so the
                        // spinner never stays on.
                        if(refreshLayout.isRefreshing()) {
                            // Re-fetches the bike and then redraws details, photos and reviews in
                            // that order, reusing the same methods as first load.
                            bicycle.loadBikeDetailsFromParseObject(
                                    BikeDetailsActivity.this, true, null,
                                    new OtterBicycle.OnBicycleLoadedFromParse() {
                                        @Override
                                        public void onOtterBicycleLoadedFromParse(ParseObject parseObject) {
                                            populateDetails();
                                            loadPhotos();
                                            loadReviews();
                                            refreshLayout.setRefreshing(false);
                                        }

                                        @Override
                                        public void somethingWentWrong() {
                                            refreshLayout.setRefreshing(false);
                                        }
                                    });
                        }
                    }
                }
        );
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Pull-to-refresh is allowed only when the app bar is fully expanded (offset 0), so a
        // downward drag while collapsed scrolls the header instead of triggering a reload.
        refreshLayout.setEnabled(verticalOffset == 0);

        // Integer maths before the float store: with a scroll range of 400, finalHeight is -200
        // and blackMaskStart is -400/4*3 = -300, so fraction = (offset + 300) / 100, giving 0 at
        // offset -300, 0.5 at -250 and 1 at -200.
        float finalHeight = -appBarLayout.getTotalScrollRange() / 2;
        float blackMaskStart = -appBarLayout.getTotalScrollRange() / 4 * 3;
        float fraction = (verticalOffset - blackMaskStart)/ (finalHeight - blackMaskStart);

        // Maps fraction to a grey level; at offset -250 the fraction is 0.5 and the brightness is
        // Math.round(127.5) = 128, a mid grey.
        int brightness = Math.round(fraction * 255);

        int textColor = Color.rgb(brightness, brightness, brightness);

        // Cross-fade band strictly between the two thresholds, where the light toolbar gets alpha
        // fraction and the dark one gets the rest, and the title goes from black to white.
        if (verticalOffset < finalHeight && verticalOffset > blackMaskStart) {
            toolbar.setAlpha(fraction);
            blackToolbar.setAlpha(1 - fraction);

            collapsingToolbar.setCollapsedTitleTextColor(textColor);
            collapsingToolbar.setExpandedTitleColor(textColor);
        }
        else if (verticalOffset >= finalHeight) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbar.setExpandedTitleColor(Color.WHITE);

            toolbar.setAlpha(1f);
            blackToolbar.setAlpha(0f);
        }
        else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK);
            collapsingToolbar.setExpandedTitleColor(Color.BLACK);

            toolbar.setAlpha(0f);
            blackToolbar.setAlpha(1f);
        }

        TextView textView = (TextView) findViewById(R.id.bike_details_title_background);
        textView.setAlpha(fraction);

        // View.setZ exists from API 21; whichever toolbar is more than half opaque is raised above
        // the other.
        if (Build.VERSION.SDK_INT >= 21) {
            if (fraction <= 0.5) {
                toolbar.setZ(1f);
                blackToolbar.setZ(2f);
            }
            else {
                toolbar.setZ(2f);
                blackToolbar.setZ(1f);
            }
        }
    }

    private void bindViews() {

        // Layouts
        collapsingToolbar =  (CollapsingToolbarLayout) findViewById(R.id.bike_details_collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.bike_details_app_bar_layout);

        // Quick Details Views
        hourlyRatesText = (TextView) findViewById(R.id.bike_details_hourly_rates);
        dailyRatesText = (TextView) findViewById(R.id.bike_details_daily_rates);
        dailyRatesTitle = (TextView) findViewById(R.id.bike_details_daily_rates_title);
        hourlyRatesTitle = (TextView) findViewById(R.id.bike_details_hourly_rates_title);
        locationShortText = (TextView) findViewById(R.id.bike_details_location_short);

        bikeTypeText = (TextView) findViewById(R.id.bike_details_bike_type);
        riderHeightText = (TextView) findViewById(R.id.bike_details_riders_height);
        accessoriesText = (TextView) findViewById(R.id.bike_details_accessories);
        aboutText = (TextView) findViewById(R.id.bike_details_about_bike);
        availabilityText = (TextView) findViewById(R.id.bike_details_availability);
        promotionText = (TextView) findViewById(R.id.bike_details_location_promotion);

        pickupAddressText = (TextView) findViewById(R.id.bike_details_pickup_address);

        // Loaded here because populateDetails needs them for its index lookups and can run several
        // times.
        bikeTypes = getResources().getStringArray(R.array.types_of_bikes_array);
        bikeTypesShort = getResources().getStringArray(R.array.types_of_bikes_short_caps_array);
        riderHeights = getResources().getStringArray(R.array.riders_height_array);
        riderHeightsShort = getResources().getStringArray(R.array.riders_height_short_caps_array);

        aboutLayout = (LinearLayout) findViewById(R.id.bike_details_about_layout);
        accessoriesLayout = (LinearLayout) findViewById(R.id.bike_details_accessories_layout);
        availabilityLayout = (LinearLayout) findViewById(R.id.bike_details_availability_layout);
        promotionLayout = (LinearLayout) findViewById(R.id.bike_details_promotion_layout);

        aboutViewMore = (TextView) findViewById(R.id.bike_details_about_viewmore);
        accessoriesViewMore = (TextView) findViewById(R.id.bike_details_accessories_viewmore);
        availabilityViewMore = (TextView) findViewById(R.id.bike_details_availability_viewmore);
        promotionViewMore = (TextView) findViewById(R.id.bike_details_location_promotion_viewmore);
        
        ownerAvatar = (CircleImageView) findViewById(R.id.bike_details_user_avatar);
        ownerNameText = (TextView) findViewById(R.id.bike_details_owner_name);

        reviewTitle = (TextView) findViewById(R.id.bike_details_review_title);
        ratingBar = (RatingBar) findViewById(R.id.bike_details_rating_bar);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bike_details_swipe_container);
        headerSpinner = (ProgressBar) findViewById(R.id.image_header_spinner);
    }

    private void setupRentButton() {
        Button rentButton = (Button) findViewById(R.id.bike_details_rent_button);

        // The button is shown only to someone other than the owner, and only while the bike is
        // active; otherwise it is removed from layout in the else branch.
        if (!bicycle.isUserOwner(OtterApplication.getMainOtterUser(this)) && bicycle.isBikeActive()) {
            // Unapproved users still see the button, but it explains the restriction instead of
            // opening the rental dialog; both branches log the click through trackRentClick.
            if (OtterApplication.getMainOtterUser(this).isUserApproved()) {
                rentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rentDialog = RentalProcessDialog.newInstance(bicycle);
                        rentDialog.show(getFragmentManager(), "dialog");

                        new AddressLookup(BikeDetailsActivity.this).trackRentClick(bicycle);
                    }
                });
            }
            else {
                rentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(BikeDetailsActivity.this)
                                .setTitle("Feature Disabled")
                                .setMessage("You can only starting renting a bicycle after your account" +
                                        " registration is approved by Otter.")
                                .setCancelable(false)
                                .setPositiveButton("OKAY", null)
                                .create().show();

                        new AddressLookup(BikeDetailsActivity.this).trackRentClick(bicycle);
                    }
                });
            }
        }
        else {
            rentButton.setVisibility(View.GONE);
        }
    }

    private void setupExpandableText(
            final LinearLayout sectionLayout,
            final TextView viewMore,
            final TextView contentView,
            final String sectionTitle,
            final String sectionText,
            final int maxLines) {
        // The limit is applied first so the content view draws at most maxLines; the check below
        // is posted because the line count is only reliable after the view has been laid out.
        contentView.setMaxLines(maxLines);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Sections that populateDetails already hid are left alone. Otherwise: more lines
                // than the limit shows "view more" and makes the whole section open the full text;
                // zero lines hides the section; anything else hides "view more". For example,
                // about text wrapping to five lines against a limit of three gets the link.
                if (sectionLayout.getVisibility() == View.VISIBLE) {
                    if (contentView.getLineCount() > maxLines) {
                        viewMore.setVisibility(View.VISIBLE);
                        sectionLayout.setVisibility(View.VISIBLE);
                        sectionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showFullText(sectionTitle, sectionText);
                            }
                        });
                    } else if (contentView.getLineCount() == 0) {
                        sectionLayout.setVisibility(View.GONE);
                    } else {
                        viewMore.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Called from populateDetails after the texts are set, so the posted line counts reflect the
     * current bike; the dialog titles and line limits differ per section.
     */
    private void setupExpandableSections() {
        setupExpandableText(
                aboutLayout, aboutViewMore, aboutText,
                "BIKE DETAILS", bicycle.getBikeDetails(), 3);

        setupExpandableText(
                accessoriesLayout, accessoriesViewMore, accessoriesText,
                "BIKE ACCESSORIES", bicycle.getAccessories(), 2);

        setupExpandableText(
                availabilityLayout, availabilityViewMore, availabilityText,
                "AVAILABILITY", bicycle.getAvailability(), 2);

        setupExpandableText(
                promotionLayout, promotionViewMore, promotionText,
                "MORE ABOUT THIS LOCATION", bicycle.getLocationPromotion(), 3);

    }

    private void showFullText(String title, String text) {
        BikeDetailsViewMoreDialog.newInstance(title, text).show(getFragmentManager(), "dialog");
    }

    private void bindOwnerSection() {

        ownerNameText.setText(owner.getUserFullName());

        // Final because the geocode failure callback below hides this layout.
        final LinearLayout shortLocationLayout = (LinearLayout) findViewById(R.id.short_location_layout);
        final LinearLayout rentalLayout = (LinearLayout) findViewById(R.id.bike_details_rental_layout);

        // The owner does not get the short location label; the row's weight sum is set to 2 once
        // that label is gone.
        if (bicycle.isUserOwner(OtterApplication.getMainOtterUser(this))) {
            shortLocationLayout.setVisibility(View.GONE);
            rentalLayout.setWeightSum(2f);
        }

        // Obtaining Geocoded Address
        new GeocodeTask(
                this, bicycle.getPickUpLocation(),
                false, new GeocodeTask.GeocodeCallback() {
            @Override
            public void onGeocoded(LatLng locationLatLng, LatLngBounds bounds,
                                         String formattedAddress, String locality, String partialAddress) {
                // The short label shows the locality in upper case, and the full pickup line is
                // the partial address followed by a comma and the locality.
                locationShortText.setText(locality.toUpperCase());
                pickupAddressText.setText(partialAddress + ", " + locality);
            }

            @Override
            public void onGeocodeFailed() {
                // Without a geocoded place, the short label is hidden and the pickup address left
                // blank rather than showing a stale value.
                shortLocationLayout.setVisibility(View.GONE);
                pickupAddressText.setText("");
            }
        });

        owner.getProfilePhotoBitmap(this, false, null, null,
                new OtterUser.OnProfilePhotoLoadedFromParse() {
                    @Override
                    public void onProfilePhotoLoadedFromParse(Bitmap photoBitmap) {
                        ownerAvatar.setImageBitmap(photoBitmap);
                    }

                    @Override
                    public void somethingWentWrong() {
                        // Falls back to a stock drawable so the avatar is never left empty after a
                        // failed load.
                        ownerAvatar.setImageDrawable(getResources().getDrawable(R.drawable.profile_background));
                    }
                });

        ownerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.launch(owner, BikeDetailsActivity.this);
            }
        });
    }

    private void setupMap() {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.bike_details_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap map) {

                        map.getUiSettings().c(true);

                        // Assigning global variable
                        googleMap = map;

                        // Adding map marker
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bicycle.getPickUpLocation(), 15));
                        // The pin drawable is scaled to 120 by 120 and converted to a bitmap for
                        // the marker icon; anchor 0.5, 0.5 puts the icon's centre on the location.
                        MarkerOptions options = new MarkerOptions()
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(photoManagement
                                                .drawableToBitmap(photoManagement.scaleDrawable(BikeDetailsActivity.this, getResources()
                                                .getDrawable(R.drawable.pin), 120, 120))))
                                .anchor(0.5f,0.5f)
                                .draggable(true)
                                .position(bicycle.getPickUpLocation());

                        googleMap.addMarker(options);
                    }
                });
    }

    private void populateDetails() {

        // Rebuilds every detail view from the current bicycle, so it can run again after refresh
        // or editing.
        collapsingToolbar.setTitle(bicycle.getBikeName());

        // Two fixed decimals with an optional integer part: 12.5 becomes "12.50" and 0.5 becomes
        // ".50".
        DecimalFormat format = new DecimalFormat("#.00");

        // The owner sees earnings (third argument true), while others see the renter's rate (third
        // argument null) under different titles.
        if (bicycle.isUserOwner(OtterApplication.getMainOtterUser(this))) {
            hourlyRatesText.setText("$" + format.format(
                    bicycle.getRentalRates(this, true, true)) + "/H");
            dailyRatesText.setText("$" + format.format(
                    bicycle.getRentalRates(this, false, true)) + "/D");

            hourlyRatesTitle.setText("HOURLY EARNINGS");
            dailyRatesTitle.setText("DAILY EARNINGS");
        }
        else {
            hourlyRatesText.setText("$" + format.format(
                    bicycle.getRentalRates(this, true, null)) + "/H");
            dailyRatesText.setText("$" + format.format(
                    bicycle.getRentalRates(this, false, null)) + "/D");

            hourlyRatesTitle.setText("HOURLY RATE");
            dailyRatesTitle.setText("DAILY RATE");
        }

        // indexOf gives -1 for a label not in the array, and Math.max turns that into 0, so an
        // unknown type shows the first short label instead of throwing.
        int bikeTypeElement = Arrays.asList(bikeTypes).indexOf(bicycle.getBikeType());
        bikeTypeText.setText(bikeTypesShort[Math.max(bikeTypeElement, 0)]);

        int riderHeightElement = Arrays.asList(riderHeights).indexOf(bicycle.getRiderHeight());
        riderHeightText.setText(riderHeightsShort[Math.max(riderHeightElement, 0)]);

        aboutText.setText(bicycle.getBikeDetails());

        // A null value or the creator's empty-text placeholder hides the whole section, which
        // setupExpandableText then skips.
        if (bicycle.getAccessories() == null ||
                bicycle.getAccessories().equals(BikeDetailsFragment.getEmptyText())) {
            accessoriesLayout.setVisibility(View.GONE);
        }
        else {
            accessoriesText.setText(bicycle.getAccessories());
        }

        if (bicycle.getLocationPromotion() == null ||
                bicycle.getLocationPromotion().equals(BikeDetailsFragment.getEmptyText())) {
            promotionLayout.setVisibility(View.GONE);
        }
        else {
            promotionText.setText(bicycle.getLocationPromotion());
        }

        availabilityText.setText(bicycle.getAvailability());

        // Must come after the texts above are set, since it measures their line counts.
        setupExpandableSections();
    }

    private void loadPhotos() {

        // Each successful load builds a new adapter from the fetched bitmaps and re-attaches the
        // dot indicator so its page count matches.
        bicycle.getBicyclePhotoBitmapList(
                this, false, null, headerSpinner, new OtterBicycle.OnBicyclePhotoListLoadedFromParse() {
                    @Override
                    public void onBicyclePhotoListLoadedFromParse(ParseObject bike, ArrayList<Bitmap> photoBitmaps) {
                        ImagePagerAdapter adapter = new ImagePagerAdapter(photoBitmaps);
                        imagePager.setAdapter(adapter);
                        titleIndicator.setViewPager(imagePager);
                    }

                    @Override
                    public void somethingWentWrong() {
                        // A listing whose photos cannot be loaded closes the screen.
                        finish();
                    }
                });
    }

    /**
     * Pager adapter whose page objects are the ImageViews themselves, one per bitmap in list
     * order.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        public ImagePagerAdapter(ArrayList<Bitmap> bitmapArray) {
            // Replaces the initial empty list with the caller's list, which is used as given.
            bitmaps = bitmapArray;
        }

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the right match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new full-size, centre-cropped ImageView per page; it is added to the container and
            // returned as the page key.
            ImageView imageView = new ImageView(BikeDetailsActivity.this);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmaps.get(position));
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so pages that leave the pager's
            // window are dropped from the container.
            container.removeView((ImageView) object);
        }
    }

    private void loadReviews() {

        // The owner sees only the stored average rating with the list hidden; others fetch the
        // reviews and get the average computed by that fetch.
        if (bicycle.isUserOwner(OtterApplication.getMainOtterUser(this))) {
            reviewsList.setVisibility(View.GONE);
            reviewTitle.setVisibility(View.GONE);
            ratingBar.setRating(bicycle.getAverageRating());
        }
        else {
            bicycle.getBikeReviewsFromParse(
                    this, false, null, new OtterBicycle.OnReviewLoadedFromParseCallback() {
                        @Override
                        public void onReviewListLoaded(List<OtterReview> reviews, float avgRating) {
                            reviewAdapter = new ReviewListAdapter(BikeDetailsActivity.this, reviews);
                            reviewsList.setAdapter(reviewAdapter);
                            ratingBar.setRating(avgRating);
                        }

                        @Override
                        public void somethingWentWrong() {
                            // On failure the list and its title are hidden and the rating falls
                            // back to the bike's stored average.
                            reviewsList.setVisibility(View.GONE);
                            reviewTitle.setVisibility(View.GONE);
                            ratingBar.setRating(bicycle.getAverageRating());
                        }
                    });
        }
    }


    @Override
    public void onRentRequest(DateTime from, DateTime to, double payAmount, String details) {
        // Final because the push notification inside the save callback reads its transaction code.
        final OtterTransaction transaction = new OtterTransaction();
        transaction.initiateNewTransactionRequest(
                bicycle, owner, from, to, details, payAmount, this,
                new OtterTransaction.saveToParseCallback() {
                    @Override
                    public void onSaveComplete() {
                        // Notifies the owner, by their Parse ID, with the requester's name and the
                        // transaction code; this happens only after the transaction is saved.
                        new PushNotifier().sendTransactionPushNotification(
                                BikeDetailsActivity.this,
                                OtterApplication.getMainOtterUser(BikeDetailsActivity.this).getUserFullName(),
                                owner.getUserSecretParseID(),
                                transaction.getOtterTransactionCode(),
                                false, new PushNotifier.PushCallback() {
                                    @Override
                                    public void onNotificationSent() {
                                        Toast.makeText(
                                                BikeDetailsActivity.this,
                                                "Your rental request has been sent to the owner.",
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                    }

                                    // The transaction is already saved, so a failed push still
                                    // ends in a confirmation and closes the screen, just with
                                    // different wording.
                                    @Override
                                    public void somethingWentWrong() {
                                        Toast.makeText(
                                                BikeDetailsActivity.this,
                                                "Your rental request has been recorded.",
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void somethingWentWrong() {

                    }
                });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Cleared before inflating so that repeated calls, including the manual ones from onStart,
        // never duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_bike_details, menu);

        // isUserOwner yields a Boolean that can be null; null hides the edit item just as false
        // does.
        if (bicycle.isUserOwner(OtterApplication.getMainOtterUser(this)) != null) {
            menu.findItem(R.id.bike_details_menu_edit)
                    .setVisible(bicycle.isUserOwner(OtterApplication.getMainOtterUser(this)));
        }
        else {
            menu.findItem(R.id.bike_details_menu_edit).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen rather than navigating to a parent activity.
        if (id == android.R.id.home) {
            Log.d("BikeDetailsActivity", "Back Button Pressed");
            finish();
        }

        else if (id == R.id.bike_details_menu_edit) {
            // Opens the listing editor with this bike; its result returns through
            // onActivityResult.
            BikeListingCreatorActivity.start(this, bicycle, true);
        }

        else if (id == R.id.bike_details_share) {
            Log.d("BikeDetailsActivity", "Share Button Pressed");
            Toast.makeText(this, "Sharing Feature Coming Soon :)", Toast.LENGTH_SHORT).show();
        }

        // Every branch still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for other screens: the bike goes in under the same string key that onStart
     * reads, and the open is logged through trackOpenBikeDetails.
     */
    public static void start(Context context, OtterBicycle bicycle) {
        Intent intent = new Intent(context, BikeDetailsActivity.class);
        intent.putExtra(context.getString(R.string.otter_bike_parcelable), bicycle);
        context.startActivity(intent);

        new AddressLookup(context).trackOpenBikeDetails(bicycle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only the case where both the request and result codes are 103; any other result
        // is ignored.
        if (requestCode == 103 && resultCode == 103) {
            bicycle =
                    intent.getParcelableExtra(
                            getResources().getString(R.string.otter_bike_parcelable));
            // Writes the edited bike back into the launching intent, because onStart prefers that
            // extra and would otherwise reload the old copy on the next start.
            getIntent().putExtra(getString(R.string.otter_bike_parcelable), bicycle);

            // Fetches the saved bike again and then redraws details, photos and reviews, the same
            // steps as pull-to-refresh.
            bicycle.loadBikeDetailsFromParseObject(
                    this, false, null, new OtterBicycle.OnBicycleLoadedFromParse() {
                        @Override
                        public void onOtterBicycleLoadedFromParse(ParseObject parseObject) {
                            populateDetails();
                            loadPhotos();
                            loadReviews();
                        }

                        @Override
                        public void somethingWentWrong() {
                        }
                    });
        }
    }

    /**
     * Status bar height in pixels, read from the platform's status_bar_height dimen; 0 if the
     * resource cannot be found, which leaves only the fixed pixel offsets in onCreate.
     */
    private int statusBarHeight() {

        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
