/*
 * Runs the second step of a bike listing form: it collects promotion, availability and accessories
 * text and lets the user pick a pick-up point on a map. The bicycle passed through newInstance
 * prefills the text fields and, if it has one, the pick-up location; otherwise the first device
 * location fix is used. Map taps, marker drags and address searches all go through selectLocation,
 * which geocodes where needed, redraws the single pin and records selectedLocation. submitForm
 * validates the fields and hands the result to a LocationSubmitListener. Map-dependent methods
 * defer themselves through getMapAsync while the map field is still null.
 */
package sg.mimedex.otter.BikeListingCreator;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.CanDisableScrollView;
import sg.mimedex.otter.Utilities.GeocodeTask;
import sg.mimedex.otter.Utilities.TouchInterceptLayout;
import sg.mimedex.otter.Utilities.TouchableMapFragment;
import sg.mimedex.otter.Utilities.photoManagement;

public class BikeCreatorTwoFragment extends Fragment {

    private CanDisableScrollView scrollView;

    private View rootView;

    EditText promotionEditText;

    EditText availabilityEditText;

    public EditText searchEditText;

    EditText accessoriesEditText;

    /**
     * submitForm stores this in place of a blank promotion or accessories value, and bindViews
     * treats it as blank again when prefilling, so the placeholder never appears in the fields.
     */
    String EMPTY_TEXT = "OTTER_EMPTY_TEXT";

    /**
     * Set by initMap or by the deferred getMapAsync callbacks; moveCamera, selectLocation and
     * fitBounds wait for it while it is still null.
     */
    private GoogleMap map;

    /**
     * Last chosen pick-up point; it stays null until selectLocation places a pin, and submitForm
     * refuses to submit while it is null.
     */
    private LatLng selectedLocation;

    private OtterBicycle bicycle;

    TextView earningsTextView;

    /**
     * Lets only the first my-location fix move the camera and place the pin, so later fixes do not
     * overwrite a point the user has picked.
     */
    private Boolean initialLocationSet = false;

    /**
     * Stores the bicycle in the fragment's arguments, which survive fragment recreation;
     * onCreateView reads it back under the same key, so the two key strings must match.
     */
    public static BikeCreatorTwoFragment newInstance(OtterBicycle bicycle){
        BikeCreatorTwoFragment fragment = new BikeCreatorTwoFragment();

        // Put the parcelable in the args bundle
        Bundle args = new Bundle();
        args.putParcelable("OTTER_BICYCLE", bicycle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_bike_creator_two, container, false);
        // The bicycle must be read before bindViews, which prefills the fields from it.
        bicycle = getArguments().getParcelable("OTTER_BICYCLE");
        bindViews();
        recreateViewIfAttached();
        setupSearch();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMap();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again here, after the view and its map child fragment exist, so the map gets
        // wired even if the call from onCreate could not find the fragment.
        initMap();
    }

    private void bindViews() {
        scrollView = (CanDisableScrollView) rootView
                .findViewById(R.id.bike_creator_two_scrollview);
        promotionEditText = (EditText) rootView
                .findViewById(R.id.bike_creator_location_promotion_edittext);
        availabilityEditText = (EditText) rootView.findViewById(R.id.Bike_Creator_Availability_EditText);
        searchEditText = (EditText) rootView
                .findViewById(R.id.bike_creator_location_search_text);
        accessoriesEditText = (EditText) rootView
                .findViewById(R.id.bike_creator_bike_accessories_edittext);
        earningsTextView = (TextView) rootView.findViewById(R.id.bike_creator_estimated_earnings);
        // A field is left empty when the stored value is null or the EMPTY_TEXT placeholder;
        // availability has no placeholder and is only checked for null.
        if(bicycle.getLocationPromotion() != null && !bicycle.getLocationPromotion().equals(EMPTY_TEXT))
            promotionEditText.setText(bicycle.getLocationPromotion());
        if(bicycle.getAccessories() != null && !bicycle.getAccessories().equals(EMPTY_TEXT))
            accessoriesEditText.setText(bicycle.getAccessories());
        if(bicycle.getAvailability() != null)
            availabilityEditText.setText(bicycle.getAvailability());
        updateEarningsText();
    }

    private void updateEarningsText(){
        // Two decimals with a leading dollar sign, so 12.5 becomes $12.50 and 0.3 becomes $0.30.
        DecimalFormat df = new DecimalFormat("$#0.00");
        // A bike value of zero or less shows a notice instead of rates; otherwise the text lists
        // the fee and the estimated earnings, each as an hourly (true) and a daily (false) figure,
        // with the third argument null for the fee and true for earnings.
        if(Double.valueOf(bicycle.getBikeValue()) <= 0)
            earningsTextView.setText("Bike rental fee estimates is \nonly available after submission.");
        else
            earningsTextView.setText("Bike Rental Fee:\t\t" + df.format(bicycle.getRentalRates(getActivity(), true, null)) + "/H\t\t" + df.format(bicycle.getRentalRates(getActivity(), false, null)) + "/D" + "\nEstimated Earnings:\t\t" + df.format(bicycle.getRentalRates(getActivity(),true,true)) + "/H\t\t" + df.format(bicycle.getRentalRates(getActivity(),false,true)) + "/D");
    }

    private void initMap() {
        try{
            // If the map child fragment cannot be found, this cast chain throws and the catch
            // below only prints the trace; when it succeeds, getMapAsync later replaces this
            // reference with the ready map.
            map = ((TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.bike_creator_map)).getMap();
            TouchableMapFragment mapFragment = (TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.bike_creator_map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap readyMap) {
                    map = readyMap;
                    map.setMyLocationEnabled(true);
                    map.getUiSettings().b(true);
                    map.getUiSettings().a(true);

                    // A bicycle without a stored pick-up point waits for the device location; one
                    // with a stored point is centred and pinned straight away, and no location
                    // listener is set.
                    if(bicycle.getPickUpLocation() == null) {
                        readyMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                            @Override
                            public void onMyLocationChange(Location location) {
                                if (!initialLocationSet) {

                                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), false);
                                    selectLocation(new LatLng(location.getLatitude(), location.getLongitude()), null, null);
                                    initialLocationSet = true;

                                }
                            }
                        });
                    }else {
                        moveCamera(bicycle.getPickUpLocation(), false);
                        selectLocation(bicycle.getPickUpLocation(), null, null);
                    }

                    // Each tap on the map reverse-geocodes the tapped point by calling
                    // selectLocation with no address or bounds.
                    readyMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            selectLocation(latLng, null, null);
                        }
                    });
                }
            });
            // While a finger is on the map the enclosing scroll view stops scrolling, so drags pan
            // the map instead of the form; lifting the finger restores scrolling.
            mapFragment.setTouchListener(new TouchInterceptLayout.TouchListener() {
                @Override
                public void onTouchDown() {
                    scrollView.setScrollingEnabled(false);
                }

                @Override
                public void onTouchUp() {
                    scrollView.setScrollingEnabled(true);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Detaches an already parented root view so it can be returned and attached again, and rewires
     * the map for it.
     */
    private void recreateViewIfAttached() {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                // Reinitialize our GMap as the fragment has been recreated
                initMap();
            }
        }
    }

    /**
     * Centres on latLng at zoom level 15, animated over 3000 ms when smoothMove is set; a null
     * latLng does nothing. While map is null the call is queued through getMapAsync and re-run
     * with the same arguments once the map is ready.
     */
    public void moveCamera(final LatLng latLng, final boolean smoothMove) {
        if (map == null) {
            ((TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.bike_creator_map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap readyMap) {
                    map = readyMap;
                    moveCamera(latLng, smoothMove);
                }
            });
            return;
        }

        if (latLng != null) {
            if (smoothMove)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), 3000, null);
            else
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    /**
     * Replaces any existing pin with one draggable 120 by 120 pin at the point and records it as
     * selectedLocation. With neither addressName nor bounds, the point is reverse-geocoded first
     * and the geocoded position, address and bounds are used; if geocoding fails nothing changes.
     * Otherwise the passed values are used directly, so search results skip a second lookup. A
     * null latLng does nothing.
     */
    public void selectLocation(final LatLng latLng, final String addressName, final LatLngBounds bounds) {
        if (map == null) {
            ((TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.bike_creator_map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap readyMap) {
                    map = readyMap;
                    selectLocation(latLng, addressName, bounds);
                }
            });
            return;
        }

        if (latLng != null) {
            if (addressName == null && bounds == null) {
                new GeocodeTask(getActivity(), latLng, false, new GeocodeTask.GeocodeCallback() {
                    @Override
                    public void onGeocoded(LatLng position, LatLngBounds latLngBounds, String address, String area, String partialAddress) {
                        // Clearing first keeps at most one pin on the map.
                        map.clear();
                        searchEditText.setText(address);
                        fitBounds(latLngBounds);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .snippet("HERE")
                                .title("I AM")
                                .icon(BitmapDescriptorFactory.fromBitmap(photoManagement.drawableToBitmap(
                                        photoManagement.scaleDrawable(getActivity(), getActivity().getResources().getDrawable(R.drawable.pin), 120, 120)
                                ))).anchor(0.5f, 0.5f).draggable(true);
                        markerOptions.position(position);
                        map.addMarker(markerOptions);
                        selectedLocation = position;
                    }

                    @Override
                    public void onGeocodeFailed() {
                    }
                });
            } else {
                map.clear();
                searchEditText.setText(addressName);
                fitBounds(bounds);
                map.addMarker(new MarkerOptions().snippet("HERE").title("I AM").icon(BitmapDescriptorFactory.fromBitmap(photoManagement.drawableToBitmap(
                        photoManagement.scaleDrawable(getActivity(), getActivity().getResources().getDrawable(R.drawable.pin), 120, 120)
                ))).anchor(0.5f, 0.5f).draggable(true).position(latLng));
                selectedLocation = latLng;
            }

            // Installed on every selection; the map holds one drag listener, so each call replaces
            // the previous one.
            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    scrollView.setScrollingEnabled(false);
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 20 milliseconds
                    v.vibrate(20);
                }

                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(final Marker marker) {
                    scrollView.setScrollingEnabled(true);
                    // The dropped point is reverse-geocoded and the pin snaps to the geocoded
                    // position; selectedLocation changes only on success, so after a failed lookup
                    // it keeps the previous point while the marker stays where it was dropped.
                    new GeocodeTask(getActivity(), marker.getPosition(), true, new GeocodeTask.GeocodeCallback() {
                        @Override
                        public void onGeocoded(LatLng position, LatLngBounds latLngBounds, String address, String area, String partialAddress) {
                            searchEditText.setText(address);
                            fitBounds(latLngBounds);
                            marker.setPosition(position);
                            selectedLocation = position;
                        }

                        @Override
                        public void onGeocodeFailed() {
                        }
                    });
                }
            });
        }

    }

    /**
     * Animates the camera to show the bounds with zero padding; null bounds are ignored, and a
     * null map defers the call as in moveCamera.
     */
    public void fitBounds(final LatLngBounds latLngBounds) {
        if (map == null) {
            ((TouchableMapFragment) getChildFragmentManager().findFragmentById(R.id.bike_creator_map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap readyMap) {
                    map = readyMap;
                    fitBounds(latLngBounds);
                }
            });
            return;
        }

        if (latLngBounds != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
        }
    }

    private void setupSearch() {
        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.bike_creator_location_search_button);
        // This local view shadows the field, so the callbacks read the query from it but write the
        // result through BikeCreatorTwoFragment.this; both are found by the same id.
        final EditText searchEditText = (EditText) rootView.findViewById(R.id.bike_creator_location_search_text);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward-geocodes the typed text; on success the address and bounds go to
                // selectLocation, which then pins the point without reverse-geocoding it again. A
                // failed search leaves everything as it was.
                new GeocodeTask(getActivity(), searchEditText.getText().toString() ,true,new GeocodeTask.GeocodeCallback() {
                    @Override
                    public void onGeocoded(LatLng position, LatLngBounds latLngBounds, String address, String area, String partialAddress) {
                        fitBounds(latLngBounds);
                        BikeCreatorTwoFragment.this.searchEditText.setText(address);

                        selectLocation(position, address, latLngBounds);

                    }

                    @Override
                    public void onGeocodeFailed() {

                    }
                });
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter is consumed on both key-down and key-up, but only key-down starts a
                    // search, so one press runs one lookup; other keys return false and reach the
                    // text field normally.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    new GeocodeTask(getActivity(), searchEditText.getText().toString() ,true,new GeocodeTask.GeocodeCallback() {
                        @Override
                        public void onGeocoded(LatLng position, LatLngBounds latLngBounds, String address, String area, String partialAddress) {
                            fitBounds(latLngBounds);
                            BikeCreatorTwoFragment.this.searchEditText.setText(address);

                            selectLocation(position, address, latLngBounds);

                        }

                        @Override
                        public void onGeocodeFailed() {

                        }
                    });
                    return true;
                }
                else
                    return false;
            }
        });
    }

    /**
     * Checks availability first and the pick-up point second, reporting only the first failure, so
     * each call reaches exactly one listener method. Example: blank promotion and accessories,
     * availability "weekends" and a picked point give onLocationSubmitted with EMPTY_TEXT,
     * "weekends", the point and EMPTY_TEXT.
     */
    public void submitForm(LocationSubmitListener listener) {
        String promotionText = promotionEditText.getText().toString();
        String availabilityText = availabilityEditText.getText().toString();
        String accessoriesText = accessoriesEditText.getText().toString();
        if(promotionText.isEmpty()) promotionText = EMPTY_TEXT;
        if(accessoriesText.isEmpty()) accessoriesText = EMPTY_TEXT;
        if(availabilityText.isEmpty()){
            listener.onValidationError("Rental Availability is Empty", "Enter your availability to conduct your rental in the field provided.");
        }else if(selectedLocation == null){
            listener.onValidationError("Pick-up Location is Empty", "Search for your pick-up location or tap it on the map.");
        }else {
            listener.onLocationSubmitted(
                    promotionText,
                    availabilityText,
                    selectedLocation,
                    accessoriesText
            );
        }
    }

    /**
     * Receives the outcome of submitForm: either the four collected values or a title and message
     * naming the missing field.
     */
    public interface LocationSubmitListener {

        public void onLocationSubmitted(String promotionText, String availabilityText, LatLng latLng, String accessoriesText);

        public void onValidationError(String title, String message);
    }
}
