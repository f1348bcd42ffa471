/*
 * Shows a Google map on which bikes fetched from Parse appear as clustered pins, and keeps a label
 * naming the area under the camera. onCreateView keeps the saved bundle and onStart calls initMap.
 * initMap waits for the map, then places the camera from saved bounds or the first location fix
 * and installs a camera listener. On each camera change the listener geocodes the centre and
 * either queries bikes in an enlarged box (loadBikesInBounds) or reclusters the cached ones
 * (showBikeClusters). Once a query fully loads, the marker and info-window click listeners are
 * set; a click then opens one bike's info window or a list dialog for a cluster. The fields
 * markerBikes, bikeList, lastBounds and clickedMarker are shared across these callbacks.
 */
package sg.mimedex.otter.MainActivity.bikemap;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.AppConfig;
import sg.mimedex.otter.Utilities.GeocodeTask;
import sg.mimedex.otter.Utilities.LocationConnector;
import sg.mimedex.otter.Utilities.photoManagement;

// This fragment will display the map for users to browse bikes with.

public class MapMainFragment extends Fragment {

    /**
     * Null until initMap's onMapReady runs; moveCamera, moveToBounds and setMarker put off their
     * work through getMapAsync while it is null.
     */
    private GoogleMap map;
    private View rootView;
    public TextView locationText;
    ProgressBar progressBar;
    /**
     * Set once the first location fix has moved the camera, so later fixes leave the camera where
     * the user put it.
     */
    Boolean initialLocationSet = false;
    /**
     * Maps each bike pin on the map to the bikes it stands for; showBikeClusters replaces it as a
     * whole, and the info-window adapter holds the same instance.
     */
    HashMap<Marker, List<OtterBicycle>> markerBikes = new HashMap<Marker, List<OtterBicycle>>();
    /**
     * A new list is made for each query, and its identity tells late detail callbacks whether
     * their query is still current.
     */
    List<OtterBicycle> bikeList = new ArrayList<OtterBicycle>();
    /**
     * The single search-result marker, created once and then moved and renamed.
     */
    Marker locationMarker;
    /**
     * Counts detail callbacks, successful or failed, for the current query; it is compared with
     * the result size to detect completion.
     */
    int loadedCount = 0;
    BikeInfoWindowAdapter infoWindowAdapter;
    /**
     * The enlarged box of the last completed query; a view lying fully inside it is served without
     * a new query.
     */
    LatLngBounds lastBounds;
    /**
     * The last bike pin tapped; while its info window is open, camera changes neither geocode nor
     * recluster, because reclustering removes every pin.
     */
    Marker clickedMarker;
    /**
     * Read later in onMapReady, after the view is created, to restore the camera.
     */
    private Bundle savedState;
    DialogFragment bikeDialog;

    public MapMainFragment() {
        // Required empty public constructor
    }

    /**
     * Returns null until the map is ready.
     */
    public GoogleMap getMap(){
        return map;
    }

    public static MapMainFragment newInstance() {
        MapMainFragment fragment = new MapMainFragment();
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; initMap itself does nothing once the map is set.
        initMap();
    }

    // Stores location bounds in case of rotation / backgrounding
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the map is ready nothing is saved, so a restore then falls back to the location
        // fix.
        if(map!=null) {
            Log.d("MapMainFragment", "SEGMENT 1" +
                    ", LAT LONG BOUNDS: " + map.getProjection().getVisibleRegion().latLngBounds.toString());
            // The key must match the one read in onMapReady.
            outState.putParcelable("LAST_LOCATION_BOUNDS", map.getProjection().getVisibleRegion().latLngBounds);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        savedState = savedInstanceState;
        // The previous view is detached from its old parent so it can be returned again if the
        // inflate below fails.
        if (rootView != null) {
            Log.d("MapMainFragment", "SEGMENT 2");
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                Log.d("MapMainFragment", "SEGMENT 3");
                parent.removeView(rootView);
            }
        }
        try {
            Log.d("MapMainFragment", "SEGMENT 4");
            // If inflation throws, rootView keeps the earlier view and that view is returned.
            rootView = inflater.inflate(R.layout.map_main_fragment, container, false);
            locationText = (TextView) rootView.findViewById(R.id.map_main_fragment_location_textview);
            // Looked up in the activity's toolbar, not in this fragment's layout, so the activity
            // layout must contain that id.
            progressBar = (ProgressBar) getActivity().findViewById(R.id.toolbar_progress_spinner);
        } catch (InflateException e) {
            // The layout is already inflated
        }

        return rootView;
    }

    // Checks that map is ready to be used before loading data into it.
    private void initMap() {
        try {
            // Only the first start installs the callback; later starts find the map already set.
            if (map == null) {
                Log.d("MapMainFragment", "SEGMENT 5");
                ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        map.setPadding(0, 50, 0, 0);
                        // The my-location layer is what produces the location updates the listener
                        // below waits for.
                        map.setMyLocationEnabled(true);
                        map.getUiSettings().b(true);
                        map.getUiSettings().a(true);
                        map.getUiSettings().c(true);


                        // Check for saved instance state
                        if(!initialLocationSet && savedState != null && savedState.getParcelable("LAST_LOCATION_BOUNDS") != null) {
                            // If we have previous location data, go there
                            Log.d("MapMainFragment", "SEGMENT 6");
                            // Restores the region saved in onSaveInstanceState after rotation or
                            // backgrounding; this branch installs no location listener, so the
                            // camera does not jump to the user.
                            moveToBounds((LatLngBounds) savedState.getParcelable("LAST_LOCATION_BOUNDS"));

                        } else {
                            // Use MyLocation Listener to set camera only when... well, location is received. This fixes
                            // the problem of camera jump when using getMyLocation on maps-ready
                            Log.d("MapMainFragment", "SEGMENT 7");
                            // Moves the camera once, at zoom 15 with animation; at that zoom the
                            // camera listener labels the view "neighborhood, region".
                            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                @Override
                                public void onMyLocationChange(Location location) {
                                    if (!initialLocationSet) {
                                        moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 15, true);
                                        initialLocationSet = true;
                                    }
                                }
                            });
                        }

                        // CAMERA CHANGE LISTENER - starts location lookup service
                        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                                Log.d("MapMainFragment", "SEGMENT 8");
                                // Captured as final for the geocode callback; thresholds are 13
                                // for geocoding, 15 for showing the neighbourhood and 6 for
                                // querying bikes rather than only reclustering.
                                final Float zoom = cameraPosition.zoom;

                                // Get visible geographical bounds
                                LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;

                                // If location marker is within view, then... don't change anything, we're probably
                                // looking at something that was manually selected, and the user should already know
                                // where he or she is
                                if(locationMarker!=null && visibleBounds.contains(locationMarker.getPosition())) {
                                    // With the search marker in view, the label set by
                                    // showLocation is kept.
                                    Log.d("MapMainFragment", "SEGMENT 9");
                                    // Nothing should change here.
                                    locationText.setVisibility(View.VISIBLE); // just in case

                                    // If the user is zoomed in close enough, AND the user is not currently looking at a marker, we can start to look
                                    // up what he or she may be looking at
                                } else if (zoom >= 13) {
                                    // At zoom 14.2 the label shows the region only, and at 15.0
                                    // "neighborhood, region".
                                    Log.d("MapMainFragment", "SEGMENT 10");
                                    // An open bike info window keeps the label set by the marker
                                    // click.
                                    if(clickedMarker == null || !clickedMarker.isInfoWindowShown()) {
                                        progressBar.setVisibility(View.VISIBLE);

                                        // Send out geocode task, and set title text once geocoding is done
                                        new GeocodeTask(getActivity(), map.getCameraPosition().target, false, new GeocodeTask.GeocodeCallback() {
                                            @Override
                                            public void onGeocoded(LatLng latLng, LatLngBounds latLngBounds, String fullAddress, String region, String neighborhood) {
                                                // Determine the name to be shown
                                                if (zoom >= 15) {
                                                    // Uses the zoom from the time of the camera change,
                                                    // not the time the geocode returns.
                                                    locationText.setText(neighborhood + ", " + region);
                                                } else {
                                                    locationText.setText(region);
                                                }
                                                locationText.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onGeocodeFailed() {
                                                // Don't show any text
                                                locationText.setVisibility(View.GONE);
                                                // The spinner is hidden on both outcomes.
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                } else {
                                    // Anywhere else, don't show text
                                    locationText.setVisibility(View.GONE);
                                }

                                // Display bikes
                                if(clickedMarker == null || !clickedMarker.isInfoWindowShown()) {
                                    // Below zoom 6 no query is sent, and the pins are rebuilt from
                                    // the last bikeList at the new zoom.
                                    if (zoom >= 6) {
                                        // If user looking, take look
                                        loadBikesInBounds(visibleBounds);
                                    } else {
                                        // Otherwise just show clusters with cached data
                                        showBikeClusters();
                                    }
                                }


                                // Minimize search view if it is showing and map is not showing search location
                                if((locationMarker==null || !visibleBounds.contains(locationMarker.getPosition())) && !MainActivity.searchView.isIconified()){
                                    // Hide search view if users has manually brows elsewhere
                                    MainActivity.searchView.setIconified(true);
                                    // Needs MainActivity's static searchView and searchMenuItem to
                                    // be set before the first camera change.
                                    MainActivity.searchMenuItem.collapseActionView();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {}
    }

    // Sets camera to current location
    public void moveCamera(final LatLng latLng, final int zoom, final boolean animate) {
        // With the map not ready, this waits for getMapAsync and then re-enters itself with the
        // same arguments.
        Log.d("MapMainFragment", "SEGMENT 11");
        if (map == null) {
            // Map not ready yet: carry on once it is
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    moveCamera(latLng, zoom, animate);
                }
            });
            return;
        }

        // A null target is ignored.
        if (latLng != null) {
            if (animate) {
                // The animation lasts 3000 ms.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 3000, null);
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            }
        }
    }

    private void moveToBounds(final LatLngBounds bounds) {
        Log.d("MapMainFragment", "SEGMENT 12");
        if (map == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Re-entry happens with the same bounds once the map callback fires.
                    moveToBounds(bounds);
                }
            });
            return;
        }

        if (bounds != null) {
            // Zero padding fits the bounds to the map edges.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
    }

    private void setMarker(final LatLng loc, final String name) {
        Log.d("MapMainFragment", "SEGMENT 13");
        if (map == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Re-entry happens once the map callback fires.
                    setMarker(loc, name);
                }
            });
            return;
        }

        if (loc != null) {
            // Display a marker if the user prefers to do so
            if (locationMarker == null) {
                // Created on first use; later calls move and rename this same marker.
                locationMarker = map.addMarker(new MarkerOptions().title(name).position(loc));
            } else {
                locationMarker.setPosition(loc);
                locationMarker.setTitle(name);
            }
        }
    }

    // Moves camera to a specific location, within certain bounds.
    // Also, displays a marker if the user settings allow it.
    public void showLocation(LatLng loc, LatLngBounds bounds, String name) {
        // Because the marker ends up in view, the camera listener's first branch keeps the name
        // set here instead of geocoding over it.
        Log.d("MapMainFragment", "SEGMENT 14");
        moveToBounds(bounds);
        setMarker(loc, name);
        // Set title text
        locationText.setVisibility(View.VISIBLE);
        locationText.setText(name);
    }

    // Loads the bikes around the given bounds, and drops a pin for each available bike
    private void loadBikesInBounds(final LatLngBounds bounds) {
        // Reloads only when there is no previous box, or either corner of the view lies outside
        // it, and the listing setting is on; otherwise it only reclusters.
        Log.d("MapMainFragment", "SEGMENT 15");
        // Reload bikes if:
        // 1. bounds are new, and
        // 2. bicycle listing on map is enabled by user.
        if((lastBounds==null || !lastBounds.contains(bounds.northeast) || !lastBounds.contains(bounds.southwest)) // Criteria 1
                &&
                (AppConfig.isBikeListingOnMapEnabled(getActivity()))) { // Criteria 2
            progressBar.setVisibility(View.VISIBLE);
            // Enlarge latLong bounding box
            Double latChange = bounds.northeast.latitude - bounds.southwest.latitude;
            Double lngChange = bounds.northeast.longitude - bounds.southwest.longitude;
            final LatLng northEast = new LatLng(bounds.northeast.latitude + (latChange * 4), bounds.northeast.longitude + (lngChange * 4));
            final LatLng southWest = new LatLng(bounds.southwest.latitude - (latChange * 4), bounds.southwest.longitude - (lngChange * 4));

            ParseQuery<ParseObject> bikeQuery = new ParseQuery<>("otterBicycle");
            // The geo box takes its south-west corner first, then its north-east corner.
            bikeQuery.whereWithinGeoBox("pickUpLocation", LocationConnector.convertLocation(southWest), LocationConnector.convertLocation(northEast));
            // Falls back to cached results when the network request fails.
            bikeQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);

            bikeQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        // Resetting the counter and replacing the list make callbacks from an
                        // older query drop out at the identity check below.
                        loadedCount = 0;
                        final List<OtterBicycle> queryBikes = bikeList = new ArrayList<>();
                        // With no results, the loop below does nothing, so the pins are cleared
                        // here and the box is recorded.
                        if (list.isEmpty()) {
                            // No bikes here: clear the previous pins
                            lastBounds = new LatLngBounds(southWest, northEast);
                            showBikeClusters();
                            progressBar.setVisibility(View.GONE);
                        }

                        for (ParseObject object : list) {
                            final OtterBicycle bicycle = OtterBicycle.constructOtterBicycle(object, false);
                            // Details load asynchronously, so callbacks can arrive in any order.
                            bicycle.loadBikeDetailsFromParseObject(getActivity(), false, null, new OtterBicycle.OnBicycleLoadedFromParse() {
                                @Override
                                public void onOtterBicycleLoadedFromParse(ParseObject object) {
                                    if (bikeList != queryBikes) {
                                        return; // a newer query has replaced this one
                                    }
                                    // Counted before the active check, so inactive or failed bikes
                                    // still bring the query to completion.
                                    loadedCount++;

                                    if(object != null && bicycle.isBikeActive()) {
                                        bikeList.add(bicycle);
                                    }

                                    // With 5 results of which 3 are active, the fifth callback
                                    // clusters those 3 bikes.
                                    if (list.size() == loadedCount) {
                                        // All bikes are loaded

                                        lastBounds = new LatLngBounds(southWest, northEast);
                                        showBikeClusters();
                                        setMarkerClickListener();
                                        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(Marker marker) {
                                               if(markerBikes.containsKey(marker)) {
                                                   // A tapped info window opens the cluster's first
                                                   // bike, the one whose details the window shows.
                                                   BikeDetailsActivity.start(getActivity(), markerBikes.get(marker).get(0));
                                               }
                                            }
                                        });
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void somethingWentWrong() {
                                    progressBar.setVisibility(View.GONE);
                                    // Goes through the success path with null, which counts the
                                    // bike without adding it.
                                    onOtterBicycleLoadedFromParse(null); // count it, so the other bikes still show
                                }
                            });
                        }
                    } else {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Something Went Wrong: "+e, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Reclusters the cached bikes at the current zoom.
            showBikeClusters();
        }
    }

    private void showBikeClusters() {
        Log.d("MapMainFragment", "SEGMENT 16");
        // Cluster algorithm for drawable and clickable bike info windows.
        // Pin size grows with the zoom level, at least 20 and at most 100 pixels
        int pixelSize = Math.min(Math.max(Math.round(map.getCameraPosition().zoom) * 6, 20), 100);
        // Find height / width of window
        Double latDiff = map.getProjection().getVisibleRegion().latLngBounds.northeast.latitude-map.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        Double lngDiff = map.getProjection().getVisibleRegion().latLngBounds.northeast.longitude-map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        Double offset;
        // Execute clustering
        if (lngDiff > latDiff) {
            // Height < Width
            offset = (latDiff * 0.05) / 2;
        } else {
            // The grouping radius is 2.5% of the smaller span: for spans of 0.04 latitude and 0.06
            // longitude, the offset is 0.001 degrees.
            offset = (lngDiff * 0.05) / 2;
        }

        HashMap<Marker, List<OtterBicycle>> bikeClusters = new HashMap<Marker, List<OtterBicycle>>();

        // Build clusters
        for (OtterBicycle bicycle : bikeList) {
            // Check if bounds cover any existing bikes
            LatLngBounds pendingBikeBounds = new LatLngBounds(
                    new LatLng(bicycle.getPickUpLocation().latitude - offset, bicycle.getPickUpLocation().longitude - offset),
                    new LatLng(bicycle.getPickUpLocation().latitude + offset, bicycle.getPickUpLocation().longitude + offset)
            );
            // Checks for a cluster marker lying within the bike's square; the cluster keeps its
            // first bike's position.
            Boolean added = false;
            // HashMap order is undefined, so when several clusters qualify, which one the bike
            // joins is not fixed.
            for (Marker clusterMarker : bikeClusters.keySet()) {
                // If bike bounds intersect cluster bounds, add bike to list
                if(pendingBikeBounds.contains(clusterMarker.getPosition())) {
                    List<OtterBicycle> clusterBikes = bikeClusters.get(clusterMarker);
                    clusterBikes.add(bicycle);
                    bikeClusters.put(clusterMarker, clusterBikes);
                    added = true;
                    break;
                }
            }
            // If bike has not been added to a cluster, create a new cluster for bike
            if(!added) {
                List<OtterBicycle> pendingBike = new ArrayList<>();
                pendingBike.add(bicycle);
                // The pin is titled with the first bike's name and drawn as a square of pixelSize.
                Marker bikeMarker = map.addMarker(new MarkerOptions()
                        .title(bicycle.getBikeName())
                        .icon(BitmapDescriptorFactory.fromBitmap(photoManagement.drawableToBitmap(photoManagement.scaleDrawable(getActivity(), getActivity().getResources().getDrawable(R.drawable.pin), pixelSize,pixelSize))))
                        .position(bicycle.getPickUpLocation()));
                bikeClusters.put(bikeMarker, pendingBike);
            }
        }

        // Remove previous markers
        if (markerBikes.size() != 0) {
            // Old pins are removed only after the new ones are added.
            for (Marker marker : markerBikes.keySet()) marker.remove();
        }

        // A shallow copy; the bike lists are shared with bikeClusters.
        markerBikes = (HashMap<Marker, List<OtterBicycle>>) bikeClusters.clone();

        // Set InfoWindowAdapter to create info window
        infoWindowAdapter = new BikeInfoWindowAdapter((getActivity().getLayoutInflater()), markerBikes, getActivity());
        map.setInfoWindowAdapter(infoWindowAdapter);
    }

    private void setMarkerClickListener() {
        Log.d("MapMainFragment", "SEGMENT 17");
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Markers that are not bike pins return false below, so the map's default click
                // handling applies to them.
                if (markerBikes.keySet().contains(marker)) {
                    // Intercept click on a bicycle marker, so we can show its bike or the bike listing
                    progressBar.setVisibility(View.VISIBLE);
                    // Set before the geocode so camera changes caused by this click skip geocoding
                    // and reclustering once the window is open.
                    clickedMarker = marker;
                    new GeocodeTask(getActivity(), marker.getPosition(), false, new GeocodeTask.GeocodeCallback() {
                        @Override
                        public void onGeocoded(LatLng latLng, LatLngBounds latLngBounds, String fullAddress, String region, String neighborhood) {
                            locationText.setVisibility(View.VISIBLE);
                            locationText.setText(neighborhood + ", " + region);

                            // Get bikes hidden behind this marker
                            List<OtterBicycle> bicycles = markerBikes.get(marker);

                            if (bicycles != null && bicycles.size() == 1) {
                                // Move Camera to marker location
                                LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
                                Double latDiff = visibleBounds.northeast.latitude - visibleBounds.southwest.latitude;
                                // Centres the camera 20% of the view height north of the pin, so
                                // the pin sits below the centre; a span of 0.05 puts the centre
                                // 0.01 north. The zoom is truncated to an int.
                                moveCamera(
                                        new LatLng(marker.getPosition().latitude + (latDiff * (2.0 / 10)), marker.getPosition().longitude),
                                        (int) map.getCameraPosition().zoom,
                                        true
                                );
                                // The info window opens only after the photo request ends, whether
                                // it succeeds or fails.
                                bicycles.get(0).getMasterPhoto(getActivity(), false, null, null, null, new OtterBicycle.OnBicycleMasterPhotoLoadedFromParse() {
                                    @Override
                                    public void onBicycleMasterPhotoLoaded(ParseObject object, Bitmap masterPhotoBitmap) {
                                        marker.showInfoWindow();
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void somethingWentWrong() {
                                        marker.showInfoWindow();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } else if(bicycles != null && bicycles.size() > 1){
                                // Several bikes: show them in a list dialog
                                bikeDialog = BikeListDialog.newInstance((ArrayList<OtterBicycle>) bicycles);
                                bikeDialog.show(getActivity().getFragmentManager(),"dialog");
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onGeocodeFailed() {
                            locationText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // Returning true consumes the click, so the map neither centres nor opens its
                    // own info window.
                    return true;
                }
                return false;
            }
        });
    }
}
