/*
 * Displays a user's profile: name, avatar, rating, a grid of their active bicycles and, when
 * viewing someone else, their renter reviews. The user arrives as a Parcelable extra written by
 * launch and read back in onCreate under the same string-resource key. onCreate starts separate
 * loads for the photo, the bicycles and the reviews, and each fills its own views in its callback.
 * Tapping a bicycle opens its details screen, and the up arrow closes the activity.
 */
package sg.mimedex.otter.MainActivity.UserManagementFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterReview;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.ExpandableHeightGridView;
import sg.mimedex.otter.Utilities.MyLinearLayoutManager;

public class UserProfileActivity extends ActionBarActivity {
    private OtterUser user;
    TextView nameView;
    TextView ratingView;
    ProgressBar avatarSpinner;
    CircleImageView avatarView;
    ExpandableHeightGridView gridView;
    RecyclerView reviewsRecyclerView;
    TextView reviewTitleView;
    private List<OtterBicycle> bicycles;
    private List<OtterReview> reviews;

    private ReviewListAdapter reviewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // The activity must be started with this extra, as launch does, because user is
        // dereferenced right after.
        user = getIntent().getParcelableExtra(getString(R.string.otter_user_parcelable));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user.getUserFullName());

        nameView = (TextView) findViewById(R.id.user_management_profile_name);
        // The name appears both as the toolbar title and in the header.
        nameView.setText(user.getUserFullName());

        avatarView = (CircleImageView) findViewById(R.id.user_profile_avatar);
        avatarSpinner = (ProgressBar) findViewById(R.id.user_profile_avatar_spinner);
        // avatarSpinner is handed to the photo loader; a failure shows the profile_background
        // drawable instead.
        user.getProfilePhotoBitmap(this, false, avatarSpinner, null, new OtterUser.OnProfilePhotoLoadedFromParse() {
            @Override
            public void onProfilePhotoLoadedFromParse(Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void somethingWentWrong() {
                avatarView.setImageDrawable(getResources().getDrawable(R.drawable.profile_background));
            }
        });

        // Filled later by whichever review branch below runs.
        ratingView = (TextView) findViewById(R.id.user_management_profile_rating);

        /*Bikes grid view*/
        gridView = (ExpandableHeightGridView) findViewById(R.id.grid_view);
        user.getUserBicycleObjectList(this, false, null, new OtterUser.OnBikeListLoadedFromParse() {
            @Override
            public void onBikeListLoadedFromParse(List<OtterBicycle> bicycleList) {
                // Only active bicycles are kept, and the same filtered list backs both the adapter
                // and the click handler. So position 2 in the grid is bicycles.get(2) even when
                // inactive bikes were skipped before it.
                bicycles = new ArrayList<>();
                for (OtterBicycle bicycle : bicycleList) {
                    if (bicycle.isBikeActive()) {
                        bicycles.add(bicycle);
                    }
                }
                gridView.setAdapter(new BikeListAdapter(UserProfileActivity.this, bicycles));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        OtterBicycle selectedBicycle = bicycles.get(position);
                        BikeDetailsActivity.start(UserProfileActivity.this, selectedBicycle);
                    }
                });
                gridView.setExpanded(true);

            }

            @Override
            public void somethingWentWrong() {
                //do nothing;
            }
        });


        reviewsRecyclerView = (RecyclerView) findViewById(R.id.user_reviews_recycle_view);
        reviewTitleView = (TextView) findViewById(R.id.user_profile_review_title);
        reviewsRecyclerView.setLayoutManager(new MyLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));


        // Compares the signed-in user's ID with the shown user's; the null check guards the equals
        // call, so a null main ID is treated as someone else.
        if(OtterApplication.getMainOtterUser(this).getOtterUserParseID() != null &&
                OtterApplication.getMainOtterUser(this).getOtterUserParseID().equals(user.getOtterUserParseID())) {
            //don't show the recyclerView if is themselves
            reviewsRecyclerView.setVisibility(View.GONE);
            reviewTitleView.setVisibility(View.GONE);
            ratingView.setText(user.getAverageRating() + "/5.0");
            //set rating text with user rating
        } else {
            user.getRenterReviewListForThisUser(this, false, null, new OtterUser.OnReviewLoadedFromParseCallback() {
                @Override
                public void onReviewListLoaded(List<OtterReview> reviewList, float rating) {
                    // ReviewListAdapter sorts reviewList in place, so reviews ends up newest
                    // first; the rating shown comes from the callback, not from the user's stored
                    // average.
                    reviews = reviewList;
                    reviewAdapter = new ReviewListAdapter(UserProfileActivity.this, reviewList);
                    reviewsRecyclerView.setAdapter(reviewAdapter);
                    ratingView.setText(rating + "/5.0");
                    //set rating text with rating
                }

                @Override
                public void somethingWentWrong() {
                    //hide the reviews and fall back to the user's average rating
                    reviewsRecyclerView.setVisibility(View.GONE);
                    reviewTitleView.setVisibility(View.GONE);
                    ratingView.setText(user.getAverageRating() + "/5.0");
                }
            });
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, and returning true still lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this screen and returns to whatever started it, instead of opening a fixed
            // parent.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counterpart to onCreate: packs user under the otter_user_parcelable string key and starts
     * the activity from the given context.
     */
    public static void launch(OtterUser user, Context context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(context.getString(R.string.otter_user_parcelable),user);
        context.startActivity(intent);
    }
}
