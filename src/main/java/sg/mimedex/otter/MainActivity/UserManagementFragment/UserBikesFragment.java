/*
 * Shows the signed-in user's profile header (name, average rating, avatar) above a two-column grid
 * of their bicycles, and pull-to-refresh reloads both. onCreateView wires the views and restores
 * the shared main user. It then either redisplays a bicycle list saved in the instance state or
 * fetches a new one, and onResume fetches both again. The main user is reached through
 * OtterApplication each time. The loaded list is kept in bicycles so onSaveInstanceState can write
 * it back out.
 */
package sg.mimedex.otter.MainActivity.UserManagementFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Registration.RegistrationActivity;

public class UserBikesFragment extends Fragment {
    RecyclerView bikeRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    CircleImageView avatarView;
    TextView nameView;
    TextView ratingView;
    LinearLayout detailsLayout;
    RelativeLayout loadingLayout;
    List<OtterBicycle> bicycles;
    private View rootView;
    private BikeRecyclerAdapter adapter;

    public static UserBikesFragment newInstance() {
        UserBikesFragment fragment = new UserBikesFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // bicycles must be an ArrayList or null for this cast, since it holds whatever list
        // showBicycles last received. The main user is added to the same bundle through
        // OtterApplication.saveMainOtterUser before the superclass saves its state.
        outState.putParcelableArrayList("OTTER_BICYCLE_LIST",(ArrayList) bicycles);
        super.onSaveInstanceState(OtterApplication.saveMainOtterUser(outState));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true means this load runs only when no pull-to-refresh is in progress; see the
        // check in loadBicycles.
        loadBicycles(true,false);
        loadUserProfile(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_management_fragment, container, false);
        avatarView = (CircleImageView) rootView.findViewById(R.id.user_management_profile_avatar);
        nameView = (TextView) rootView.findViewById(R.id.user_management_profile_name);
        ratingView = (TextView) rootView.findViewById(R.id.user_management_profile_rating);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.user_management_profile_details);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.user_management_loading_user_details);
        // Hidden until the profile callback decides whether there is data to show.
        detailsLayout.setVisibility(View.INVISIBLE);

        // 1. swipeRefresh
        setupSwipeRefresh();

        // 2. recyclerView
        setupRecyclerView();

        //3. Restore the main user from the saved state
        OtterApplication.restoreMainOtterUser(savedInstanceState);

        // Load or reload data
        loadUserProfile(false);
        // swipeRefresh and bikeRecyclerView are set up above before any load, since both loaders
        // touch swipeRefresh and showBicycles sets the recycler's adapter. The main user is
        // restored before loadUserProfile reads it. A saved list is reused only when it is present
        // and non-empty, so an empty saved list triggers a fresh fetch.
        if (savedInstanceState != null && savedInstanceState.<OtterBicycle>getParcelableArrayList("OTTER_BICYCLE_LIST") != null && !savedInstanceState.<OtterBicycle>getParcelableArrayList("OTTER_BICYCLE_LIST").isEmpty()) {
            showBicycles(savedInstanceState.<OtterBicycle>getParcelableArrayList("OTTER_BICYCLE_LIST"));
        } else {
            loadBicycles(true, false);
        }
        return rootView;
    }


    private void setupRecyclerView() {
        bikeRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        // use a GRID layout with 2 columns
        bikeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // No adapter is set until showBicycles supplies one with loaded data.
        bikeRecyclerView.setAdapter(null);
    }

    private void loadUserProfile(Boolean isPullToRefresh) {
        // The loading panel shows until the Parse callback answers, and the details panel is GONE
        // meanwhile so it takes no space.
        loadingLayout.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
        OtterApplication.getMainOtterUser(getActivity()).loadOtterUserFromParse(getActivity(), isPullToRefresh, null, new OtterUser.OnLoadedFromParseCallback() {
            @Override
            public void onOtterUserLoadedFromParse(String otterUserParseID, String userSecretParseID) {
                loadingLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                // Details are filled when the user is new or their data is available; otherwise
                // the panel is made INVISIBLE, keeping its space but showing nothing.
                if (OtterApplication.getMainOtterUser(getActivity()).isUserNew() || OtterApplication.getMainOtterUser(getActivity()).isOtterUserDataAvailable()) {
                    nameView.setText(OtterApplication.getMainOtterUser(getActivity()).getUserFullName());
                    ratingView.setText(OtterApplication.getMainOtterUser(getActivity()).getAverageRating() + "/5.0");
                    detailsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegistrationActivity.start(getActivity());
                        }
                    });
                    // Get Profile Photo
                    OtterApplication.getMainOtterUser(getActivity()).getProfilePhotoBitmap(getActivity(),false, null, null, new OtterUser.OnProfilePhotoLoadedFromParse() {
                        @Override
                        public void onProfilePhotoLoadedFromParse(Bitmap bmp) {
                            // A null bitmap falls back to the profile_background drawable, and
                            // either way the refresh indicator is cleared only after the photo
                            // step.
                            if (bmp != null){
                                avatarView.setImageBitmap(bmp);
                            } else {
                                avatarView.setImageDrawable(avatarView.getResources().getDrawable(R.drawable.profile_background));
                            }
                            detailsLayout.setVisibility(View.VISIBLE);
                            swipeRefresh.setRefreshing(false);
                        }

                        @Override
                        public void somethingWentWrong() {
                            swipeRefresh.setRefreshing(false);
                            loadingLayout.setVisibility(View.GONE);
                            avatarView.setImageDrawable(avatarView.getResources().getDrawable(R.drawable.profile_background));
                            detailsLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    detailsLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void somethingWentWrong() {
                // On failure the loading panel gives way to the details panel, which keeps
                // whatever text it already had.
                swipeRefresh.setRefreshing(false);
                loadingLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadBicycles(Boolean displayRefreshingMessage, Boolean isPullToRefresh) {
        // Proceeds only when isRefreshing and displayRefreshingMessage differ. A pull sets
        // refreshing before onRefresh calls loadBicycles(false, true), so that call passes.
        // onCreateView and onResume pass true, so they load only when no pull is running.
        if (!swipeRefresh.isRefreshing() && displayRefreshingMessage || swipeRefresh.isRefreshing() && !displayRefreshingMessage) {
            // Load Bicycles
            OtterApplication.getMainOtterUser(getActivity()).getUserBicycleObjectList(getActivity(), isPullToRefresh, null, new OtterUser.OnBikeListLoadedFromParse() {
                @Override
                public void onBikeListLoadedFromParse(List<OtterBicycle> bicycleList) {
                    showBicycles(bicycleList);
                    swipeRefresh.setRefreshing(false);
                }


                @Override
                public void somethingWentWrong() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    private void showBicycles(final List<OtterBicycle> bicycleList) {
        // Kept so onSaveInstanceState can save it.
        bicycles = bicycleList;
        // A new adapter is built on every load. The click listener captures the same bicycleList,
        // so a tapped position indexes the list the grid displays.
        adapter = new BikeRecyclerAdapter(getActivity(), bicycleList);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BikeDetailsActivity.start(getActivity(),bicycleList.get(position));

            }
        });
        bikeRecyclerView.setAdapter(adapter);
    }


    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.user_management_fragment_swipe_container);
        // The indicator cycles between the app's green and grey colour resources.
        swipeRefresh.setColorSchemeColors(getActivity().getResources().getColor(R.color.otter_green), getActivity().getResources().getColor(R.color.otter_grey_1));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // false lets loadBicycles run while the pull is in progress, and true marks the
                // fetch as a pull-to-refresh; the profile reloads alongside it.
                loadBicycles(false, true);
                loadUserProfile(true);
            }
        });
    }
}
