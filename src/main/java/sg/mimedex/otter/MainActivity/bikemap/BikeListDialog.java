/*
 * Dialog that lists the bikes of one map cluster and opens a bike's details when its row is
 * tapped. newInstance stores the bikes in the fragment arguments. onCreateDialog reads them back,
 * wires a BikeInfoAdapter into a vertical RecyclerView and starts a geocode of the first bike's
 * pick-up location. That geocode sets the title to the area name or, on failure, to the bike
 * count.
 */
package sg.mimedex.otter.MainActivity.bikemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import sg.mimedex.otter.BikeDetails.BikeDetailsActivity;
import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.GeocodeTask;
import sg.mimedex.otter.Utilities.MyLinearLayoutManager;

public class BikeListDialog extends DialogFragment{
    private RecyclerView recyclerView;
    private ArrayList<OtterBicycle> bicycles;
    private BikeInfoAdapter adapter;
    private TextView titleView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Passing the list through arguments lets the framework restore it if the dialog is recreated;
     * the cast-free putParcelableArrayList call requires OtterBicycle to be Parcelable.
     */
    public static BikeListDialog newInstance(ArrayList<OtterBicycle> bicycles) {
        BikeListDialog frag = new BikeListDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("BIKE_LIST", bicycles);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key must match the one written in newInstance.
        bicycles = getArguments().getParcelableArrayList("BIKE_LIST");
        final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_bike_on_map_info_recycler, null);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.bike_info_recycle_view);
        titleView = (TextView) dialogView.findViewById(R.id.bike_info_frag_title);
        // Rows stack vertically from top to bottom, because reverseLayout is false.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new BikeInfoAdapter(getActivity(), bicycles);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The position from the adapter indexes the same list the adapter shows.
                BikeDetailsActivity.start(getActivity(), bicycles.get(position));
            }
        });

        // bicycles.get(0) needs a non-empty list; the map fragment opens this dialog only for
        // clusters of two or more bikes.
        new GeocodeTask(getActivity(), bicycles.get(0).getPickUpLocation(), false, new GeocodeTask.GeocodeCallback() {
            @Override
            public void onGeocoded(LatLng latLng, LatLngBounds latLngBounds, String fullAddress, String region, String neighborhood) {
                // The title keeps its layout text until the geocode returns.
                titleView.setText(region.toUpperCase());
            }

            @Override
            public void onGeocodeFailed() {
                // For three bikes the title reads "3 BICYCLES".
                titleView.setText(Integer.toString(bicycles.size())+" BICYCLES");
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }

}
