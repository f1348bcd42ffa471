/*
 * Hosts the app's main screen: a three-tab pager (map, transactions, profile) under a toolbar
 * whose menu groups, title and logo follow the selected tab. The static selectedTab is shared with
 * MainPagerAdapter, which reads it to colour tab icons, and it is kept across recreation through
 * the saved bundle. onCreate builds the pager and binds the registration banner views, then starts
 * the location client; the location callback centres the map and labels it with a geocoded
 * address. A registration banner is refreshed on every resume, search intents are geocoded onto
 * the map, and each start shows either a rare rating prompt or any unread announcement.
 */
package sg.mimedex.otter.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Random;

import sg.mimedex.otter.AboutOtterActivity;
import sg.mimedex.otter.BikeDetailsViewMoreDialog;
import sg.mimedex.otter.BikeListingCreator.BikeListingCreatorActivity;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.HelpActivity.MainHelpCentreActivity;
import sg.mimedex.otter.LogInScreenActivity;
import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionDetailsActivity;
import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionOverviewFragment;
import sg.mimedex.otter.MainActivity.UserManagementFragment.UserBikesFragment;
import sg.mimedex.otter.MainActivity.bikemap.MapMainFragment;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Registration.RegistrationActivity;
import sg.mimedex.otter.Registration.RegistrationVerificationActivity;
import sg.mimedex.otter.UserPayout.UserPayoutActivity;
import sg.mimedex.otter.Utilities.AddressLookup;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.BadgeHelper;
import sg.mimedex.otter.Utilities.GeocodeTask;
import sg.mimedex.otter.Utilities.LocationConnector;
import sg.mimedex.otter.Utilities.SlidingTabLibrary.SlidingTabLayout;
import sg.mimedex.otter.Utilities.photoManagement;

public class MainActivity extends AppCompatActivity implements TransactionOverviewFragment.TransactionSelectListener {

    /**
     * The three page fragments are created once in onCreate and handed to the pager adapter; later
     * code reaches into mapFragment directly to move the camera and set its location text.
     */
    MapMainFragment mapFragment;
    UserBikesFragment userFragment;
    TransactionOverviewFragment transactionFragment;

    /**
     * Static, so it outlives a single activity instance; MainPagerAdapter.getIcon reads it through
     * getSelectedTab to pick the green icon for this index. Values used are 0 (map), 1
     * (transactions) and 2 (profile).
     */
    private static int selectedTab = 0;
    ViewPager viewPager;
    /**
     * Set by the first back press on the map tab and cleared 2000 ms later, so a second press
     * inside that window exits.
     */
    private boolean exitPending = false;

    public static BadgeHelper badge;
    /**
     * Both are assigned in onCreateOptionsMenu and read by the page listener and onBackPressed to
     * collapse an open search.
     */
    public static SearchView searchView;
    public static MenuItem searchMenuItem;

    Menu menu;
    Toolbar toolbar;
    ProgressBar progressSpinner;

    LocationConnector locationHelper;

    LinearLayout registrationLayout;
    TextView registrationHeading;
    TextView registrationDetails;
    ImageView registrationIcon;

    /**
     * Guards requestAddress so the address lookup is tracked once per activity instance, not on
     * every location reconnect.
     */
    boolean locationFetched = false;

    public static int getSelectedTab() {
        return selectedTab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The logo is scaled to 30% of its intrinsic size, e.g. a 100 by 200 px drawable becomes
        // 30 by 60 px; scaleDrawable is given height first, then width.
        Drawable d = getResources().getDrawable(R.drawable.no_neck_otter);
        assert d != null;
        getSupportActionBar().setLogo(photoManagement.scaleDrawable(this, d, (int) (d.getIntrinsicHeight() * 0.3), (int) (d.getIntrinsicWidth() * 0.3)));

        progressSpinner = (ProgressBar) findViewById(R.id.toolbar_progress_spinner);

        // Restores the tab before the pager is built so the pager opens on the page that was
        // showing.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selectedTabPosition");
        }

        // Load Map / Profile / Transaction Screen
        mapFragment = MapMainFragment.newInstance();
        userFragment = UserBikesFragment.newInstance();
        transactionFragment = TransactionOverviewFragment.newInstance();

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this,
                mapFragment, transactionFragment, userFragment));
        viewPager.setCurrentItem(selectedTab, true);

        // Give the SlidingTabLayout the ViewPager
        final SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.main_sliding_tabs);
        // Set before setViewPager, so the tabs it builds use the custom layout.
        tabLayout.setCustomTabView(R.layout.main_activity_swipe_tab, R.id.swipe_tab_text_view);

        badge = new BadgeHelper(this, tabLayout);
        badge.setBadgePosition(Gravity.RIGHT);
        badge.setBadgeBackgroundColor(getResources().getColor(R.color.otter_green));

        // Tab indicator colour
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.otter_green);
            }
        });

        tabLayout.setBackgroundColor(getResources().getColor(R.color.otter_grey_1));

        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);
        // Only onPageSelected does work; scroll and state events are ignored.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skips reselection of the current page, so menus and title are rebuilt only when
                // the tab really changes.
                if (selectedTab != position) {
                    selectedTab = position;
                    // Re-set after selectedTab changes because the adapter's page titles pick
                    // green or white icons from selectedTab, so the tabs must be rebuilt to show
                    // the new highlight.
                    tabLayout.setViewPager(viewPager);
                    updateMenuVisibility(selectedTab);

                    // Collapse search bar
                    if (!searchView.isIconified()) {
                        // Search stays open when returning to the map (tab 0); it is only closed
                        // when moving to the transactions or profile tab.
                        if (selectedTab == 1 || selectedTab == 2) {
                            searchView.setIconified(true);
                            searchMenuItem.collapseActionView();
                        }
                    }
                    updateMenuVisibility(selectedTab);
                    updateTitle(selectedTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Fetch and save the Facebook info, then update the registration banner
        checkFacebookInfo();

        // Start the location helper (connection)
        setupLocationHelper();

        // Deal with intents sent to activity, usually search.
        handleSearchIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        updateRegistrationBanner(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * locationHelper is created in onCreate, so it exists here; the client is connected before
     * super.onStart and disconnected in onStop, pairing each visible period with one connection.
     */
    @Override
    protected void onStart() {
        // Connect the location client
        if (locationHelper.client != null) {
            locationHelper.client.connect();
        }
        super.onStart();

        // Occasionally ask for a rating, otherwise show announcements
        maybeShowRatingDialog();
    }

    @Override
    protected void onStop() {
        if (locationHelper.client != null) {
            locationHelper.client.disconnect();
        }
        super.onStop();
    }

    /**
     * The anonymous LocationConnector overrides its connection callbacks; init must run after it
     * is assigned, because onConnected refers back to locationHelper for the last location.
     */
    private void setupLocationHelper() {
        // Once connected, centre the map on the current location and show its address.
        locationHelper = new LocationConnector() {
            @Override
            public void onConnected(Bundle bundle) {
                LatLng loc = locationHelper.getLastLocation();
                // Called before the null check, so the one-time address lookup runs even when no
                // last location is known.
                requestAddress(loc);
                if (loc != null) {
                    if (mapFragment.getMap() != null) {
                        // Zoom level 15 centres the map on the device; the map may not be ready
                        // yet, in which case neither the camera nor the location text is updated.
                        mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
                        new GeocodeTask(MainActivity.this, loc, false, new GeocodeTask.GeocodeCallback() {
                            @Override
                            public void onGeocoded(LatLng geoPosition, LatLngBounds geoBound, String fullAddress, String area, String partialAddress) {
                                // The label joins the partial address and area with a comma; a
                                // failed geocode hides the label instead of leaving stale text.
                                mapFragment.locationText.setText(partialAddress + ", " + area);
                                mapFragment.locationText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onGeocodeFailed() {
                                mapFragment.locationText.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                // A suspended connection is retried at once through the same client.
                locationHelper.client.connect();
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.i("", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
            }
        };

        locationHelper.init(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleSearchIntent(intent);
    }

    /**
     * Only ACTION_SEARCH intents are handled; anything else, from onCreate or onNewIntent, is
     * ignored. The query is geocoded, and on success the map jumps to the result and the full
     * address replaces the location text.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            new GeocodeTask(this, query, true, new GeocodeTask.GeocodeCallback() {
                @Override
                public void onGeocoded(LatLng geoPosition, LatLngBounds geoBound, String fullAddress, String area, String partialAddress) {
                    // Update map position, set name as title and close keyboard.
                    mapFragment.showLocation(geoPosition, geoBound, fullAddress);
                    mapFragment.locationText.setText(fullAddress);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the static searchView, which exists only once the options menu has been
                    // created.
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }

                // A failed search leaves the map and text as they were.
                @Override
                public void onGeocodeFailed() {
                }
            });
        }
    }

    /**
     * The banner views are bound here, in onCreate, before onResume or any save callback can call
     * updateRegistrationBanner, which depends on them.
     */
    private void checkFacebookInfo() {


        registrationLayout = (LinearLayout) findViewById(R.id.registration_incomplete_layout);
        registrationHeading = (TextView) findViewById(R.id.registration_incomplete_heading);
        registrationDetails = (TextView) findViewById(R.id.registration_incomplete_details);
        registrationIcon = (ImageView) findViewById(R.id.registration_incomplete_icon);


        // The callback picks autoLaunch: true after a completed save or an error, false when
        // nothing needed saving, so only the first two can open registration automatically.
        OtterApplication.getMainOtterUser(this).saveFacebookInfoToParse(this, new OtterUser.getFacebookInfoCallback() {
            @Override
            public void onSaveComplete() {
                updateRegistrationBanner(true);
            }

            @Override
            public void noNeedToSave() {
                updateRegistrationBanner(false);
            }

            @Override
            public void somethingWentWrong() {
                updateRegistrationBanner(true);
            }
        });


    }

    // Auto launch further Registration Activities depending on Registration and Email Verification Status
    private void updateRegistrationBanner(Boolean autoLaunch) {
        // Only the verified C2 banner hides these
        registrationDetails.setVisibility(View.VISIBLE);
        // Reset on every call because the verified C2 branch hides the details and icon; without
        // this they would stay hidden after the status changes.
        registrationIcon.setVisibility(View.VISIBLE);

        // Registered and approved: banner only when contact details still need verifying
        if (OtterApplication.getMainOtterUser(this) != null && OtterApplication.getMainOtterUser(this).isUserApproved()) {
            if (!OtterApplication.getMainOtterUser(this).isUserContactVerified()) {
                registrationLayout.setVisibility(View.VISIBLE);
                registrationHeading.setText("VERIFY YOUR DETAILS");
                registrationDetails.setText("You have recently updated your contact details. Tap to verify.");
                registrationLayout.setBackgroundColor(getResources().getColor(R.color.otter_grey_4));
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RegistrationVerificationActivity.launch(MainActivity.this);
                    }
                };
                registrationLayout.setOnClickListener(clickListener);
                registrationHeading.setOnClickListener(clickListener);
                registrationDetails.setOnClickListener(clickListener);
                registrationIcon.setOnClickListener(clickListener);
            } else {
                registrationLayout.setVisibility(View.GONE);
            }
        } else {
            registrationLayout.setVisibility(View.VISIBLE);
            // Registration incomplete: show status depending on the registration stage
            OnClickListener clickListener = null;
            // Each status picks a title and message by index from the user's arrays: C1 and the
            // default case use 0, unverified C2 uses 1, verified C2 uses 2 with no message, and C3
            // uses 3.
            switch(OtterApplication.getMainOtterUser(this).getUserRegistrationStatus()) {
                case "C1":
                    registrationHeading.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityTitle()[0]);
                    registrationDetails.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityMessage()[0]);
                    registrationLayout.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                    clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegistrationActivity.start(MainActivity.this);
                        }
                    };
                    break;
                case "C2":
                    // A verified C2 user gets a heading-only, translucent banner with no new click
                    // target.
                    if (OtterApplication.getMainOtterUser(this).isUserContactVerified()) {
                        registrationHeading.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityTitle()[2]);
                        registrationDetails.setVisibility(View.GONE);
                        registrationIcon.setVisibility(View.GONE);
                        registrationLayout.setBackgroundColor(getResources().getColor(R.color.otter_grey_1_transparent));
                    } else {
                        registrationHeading.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityTitle()[1]);
                        registrationDetails.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityMessage()[1]);
                        registrationLayout.setBackgroundColor(getResources().getColor(R.color.chalk_red));

                        clickListener = new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                RegistrationVerificationActivity.launch(MainActivity.this);
                            }
                        };
                    }
                    break;
                case "C3":
                    registrationHeading.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityTitle()[3]);
                    registrationDetails.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityMessage()[3]);
                    registrationLayout.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                    clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegistrationActivity.start(MainActivity.this);
                        }
                    };
                    break;
                // C4 keeps the banner visible but changes no text, colour or listener, so it shows
                // whatever the previous call left.
                case "C4":
                    break;
                default:
                    registrationHeading.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityTitle()[0]);
                    registrationDetails.setText(OtterApplication.getMainOtterUser(this).getRSSMainActivityMessage()[0]);
                    registrationLayout.setBackgroundColor(getResources().getColor(R.color.chalk_red));
                    clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegistrationActivity.start(MainActivity.this);
                        }
                    };
                    // With autoLaunch, registration opens by itself after 500 ms, as well as being
                    // reachable by tapping the banner.
                    if (autoLaunch) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RegistrationActivity.start(MainActivity.this);
                            }
                        }, 500);
                    }
                    break;
            }

            // A null listener, as in verified C2 or C4, leaves any listeners set by an earlier
            // call in place.
            if (clickListener != null) {
                registrationLayout.setOnClickListener(clickListener);
                registrationHeading.setOnClickListener(clickListener);
                registrationDetails.setOnClickListener(clickListener);
                registrationIcon.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Entry 2 of the configured announcement is compared as an int against the user's last-read
     * value; it shows only when larger and then records it. Example: config 3, read 2, so it shows
     * and read becomes 3; on the next start 3 > 3 fails and nothing shows. Entries 0 and 1 are
     * passed as the dialog's two strings.
     */
    private void showAnnouncement() {
        // Public Announcement Message To Display for Application Usage
        if ((int)AppConfig.getPublicAnnouncementMessage(this).get(2) > OtterApplication.getMainOtterUser(this).getAnnouncementRead()) {
            BikeDetailsViewMoreDialog dialog = BikeDetailsViewMoreDialog.newInstance(
                    (String) AppConfig.getPublicAnnouncementMessage(this).get(0),
                    (String) AppConfig.getPublicAnnouncementMessage(this).get(1));
            dialog.show(getFragmentManager(), "dialog");
            OtterApplication.getMainOtterUser(this).updateAnnouncementRead((int)AppConfig.getPublicAnnouncementMessage(this).get(2));
        }
    }

    private void maybeShowRatingDialog() {
        Random rand = new Random();
        // nextFloat returns a value in [0, 1), so the open window (0.5, 0.51) is hit about 1 time
        // in 100.
        final Float val = rand.nextFloat(); // returns random floating point number between 0.0 to 1.0
        // About 1% chance of appearing
        if (val > 0.5 && val < 0.51) {
            // Not cancellable, so the user must pick OKAY or LATER; on a start where this prompt
            // appears, showAnnouncement is not called.
            new AlertDialog.Builder(this)
                    .setTitle("Rate Pedalo")
                    .setMessage("Did you enjoy using our service? Please rate us on Google Play, thank you!")
                    .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            try {
                                // The market scheme opens the store app; if no activity handles
                                // it, ActivityNotFoundException leads to the web page for the same
                                // package name.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton("LATER", null)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // Check to see if there is any announcement available
            showAnnouncement();
        }
    }

    /**
     * Back is handled in order: close an open search, else return from transactions or profile to
     * the map, else ask before exiting.
     */
    @Override
    public void onBackPressed() {
        // First close search when back is pressed
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();

            // Second Check for transaction page or user
        } else if (viewPager.getCurrentItem() == 1
                || viewPager.getCurrentItem() == 2) {
            ((ViewPager) findViewById(R.id.main_view_pager)).setCurrentItem(0, true);
        } else {
            // Display force quit notification
            if (!exitPending) {
                // The snackbar's QUIT action exits at once; otherwise a second back press while
                // exitPending is still true exits.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_activity_layout), getString(R.string.toast_back_press), Snackbar.LENGTH_SHORT)
                                .setAction("QUIT", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setActionTextColor(getResources().getColor(R.color.otter_green));

                snackbar.show();
                exitPending = true;
            } else {
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
                exitPending = false;
            }
            // Each press on the map tab posts a reset after 2000 ms, so exitPending only lasts
            // that long after the first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateMenuVisibility, which is called here after inflation because the menu
        // groups only exist once inflated.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        updateMenuVisibility(selectedTab);
        updateTitle(selectedTab);

        // Get the SearchView and set the searchable configuration
        searchMenuItem = menu.findItem(R.id.main_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.main_search).getActionView();
        // Giving the SearchView this activity's searchable info makes submitted queries return as
        // ACTION_SEARCH intents, handled by handleSearchIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.main_logout) {
            LogInScreenActivity.logOut(this);
        } else if (id == R.id.main_about) {
            AboutOtterActivity.start(this);
        } else if (id == R.id.main_bike_wizard) {
            BikeListingCreatorActivity.start(this, null, false);
        } else if (id == R.id.main_payout) {
            UserPayoutActivity.start(this);
        } else if (id == R.id.main_help) {
            Intent publicHomeIntent = new Intent(this, MainHelpCentreActivity.class);
            startActivity(publicHomeIntent);
        } else if (id == R.id.main_profile_edit) {
            RegistrationActivity.start(this);
        }
        // Every branch falls through to the superclass, so its return value is what the caller
        // gets.
        return super.onOptionsItemSelected(item);
    }

    // Update Menu Visibility on Tab Changes
    private void updateMenuVisibility(int position) {
        // Tab 0 shows only the map group, tab 1 hides both groups, tab 2 shows only the user
        // group; other positions leave the menu unchanged.
        switch (position) {
            case 0:
                menu.setGroupVisible(R.id.map_fragment_menu, true);
                menu.setGroupVisible(R.id.user_fragment_menu, false);
                break;
            case 1:
                menu.setGroupVisible(R.id.map_fragment_menu, false);
                menu.setGroupVisible(R.id.user_fragment_menu, false);
                break;
            case 2:
                menu.setGroupVisible(R.id.map_fragment_menu, false);
                menu.setGroupVisible(R.id.user_fragment_menu, true);
                break;
            default:
        }
    }

    // Update Menu Title on Tab Changes
    private void updateTitle(int position) {
        // The map tab shows the logo with an empty title; the other two tabs show a text title and
        // hide the logo.
        switch (position) {
            case 0:
                toolbar.setTitle("");
                getSupportActionBar().setDisplayUseLogoEnabled(true);
                break;
            case 1:
                toolbar.setTitle("Transactions");
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                break;
            case 2:
                toolbar.setTitle("Your Profile");
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                break;
            default:
        }
    }


    @Override
    public void onTransactionSelected(OtterTransaction transaction) {
        TransactionDetailsActivity.start(this, transaction);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // saveMainOtterUser returns the bundle passed to super, so the tab index and the user are
        // both saved in it.
        savedInstanceState.putInt("selectedTabPosition", MainActivity.selectedTab);
        super.onSaveInstanceState(OtterApplication.saveMainOtterUser(savedInstanceState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The user is restored before super, so it is back in place before the superclass restores
        // view state.
        OtterApplication.restoreMainOtterUser(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Open mainActivity based on isUserBanned Parameter
    public static void openMainActivity(final Context context) {
        // A banned user gets a non-cancellable notice whose only button logs out, and MainActivity
        // is not opened. Otherwise context is cast to Activity and finished, so callers must pass
        // an Activity.
        if (OtterApplication.getMainOtterUser(context).isUserBanned()) {
            new AlertDialog.Builder(context)
                    .setTitle("Problem with Account")
                    .setMessage("We are sorry but your account has been suspended. Please contact the Pedalo Team for more assistance.")
                    .setCancelable(false)
                    .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogInScreenActivity.logOut(context);
                        }
                    })
                    .create()
                    .show();
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * Passes the location, possibly null, to AddressLookup once; later connections skip it because
     * locationFetched stays true.
     */
    private void requestAddress(LatLng location) {
        if (!locationFetched) {
            AddressLookup addressLookup = new AddressLookup(this);
            addressLookup.trackOpenMainActivity(location);
            locationFetched = true;
        }
    }
}
