/*
 * Shows a list of bikes as RecyclerView rows, each inflated from the bike-on-map info layout. A
 * row shows the name, the upper-cased type, the hourly and daily rates and a master photo that
 * loads asynchronously. onCreateViewHolder and onBindViewHolder hand off to createBikeViewHolder
 * and bindBikeToHolder. Each holder passes row clicks to the listener given through
 * setOnItemClickListener.
 */
package sg.mimedex.otter.MainActivity.bikemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;

public class BikeInfoAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so later changes to the caller's list show up in getItemCount and in
     * binding.
     */
    private ArrayList<OtterBicycle> bicycles;
    /**
     * Stays null until setOnItemClickListener is called; clicks before then are dropped.
     */
    private AdapterView.OnItemClickListener clickListener;
    private Context context;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever creates BikeViewHolder
            // instances.
            bindBikeToHolder((BikeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBikeViewHolder(parent, viewType);
    }

    public BikeInfoAdapter(Context activity, ArrayList<OtterBicycle> bicycles) {
        this.bicycles = bicycles;
        this.context = activity;
    }

    // Allows click events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public BikeViewHolder createBikeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Create a new view
        View v = inflater.inflate(R.layout.info_window_bike_on_map,
                parent, false);
        // Attaching is left to the RecyclerView, since the inflate call passes false for
        // attachToRoot.
        BikeViewHolder holder = new BikeViewHolder(v);
        return holder;
    }


    public void bindBikeToHolder(final BikeViewHolder holder, int position) {
        // position comes from the RecyclerView and must lie within bicycles.
        final OtterBicycle bicycle = bicycles.get(position);

        holder.titleView.setText(bicycle.getBikeName());
        holder.bikeTypeView.setText(bicycle.getBikeType().toUpperCase());
        // With an hourly rate of 5 and a daily rate of 20, the text reads "$5/H $20/D".
        holder.ratesView.setText(
                "$"+bicycle.getRentalRates(context, true, null)+"/H"+
                        " $"+bicycle.getRentalRates(context, false, null)+"/D"
        );
        // The tag records which bike this holder currently shows, so the photo callback below can
        // tell if the holder was reused.
        holder.bikeImage.setTag(bicycle);
        bicycle.getMasterPhoto(context, false, null, null, null, new OtterBicycle.OnBicycleMasterPhotoLoadedFromParse() {
            @Override
            public void onBicycleMasterPhotoLoaded(ParseObject object, Bitmap masterPhotoBitmap) {
                // A recycled holder may already be bound to another bike when a slow photo
                // arrives; a late bitmap is dropped so the wrong picture never appears.
                if(holder.bikeImage.getTag() == bicycle) { // still showing this bike
                    holder.bikeImage.setImageBitmap(masterPhotoBitmap);
                }
            }

            @Override
            public void somethingWentWrong() {

            }
        });
    }

    @Override
    public int getItemCount() {
        return bicycles.size();
    }

    /**
     * Not static, so onClick can reach the adapter's clickListener.
     */
    public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Stores views
        private TextView titleView;
        private TextView bikeTypeView;
        private TextView ratesView;
        private ImageView bikeImage;
        BikeViewHolder(View itemView) {
            super(itemView);
            // Gets views
            bikeImage = (ImageView) itemView.findViewById(R.id.bike_on_map_image);
            titleView = (TextView) itemView.findViewById(R.id.bike_on_map_title);
            ratesView = (TextView) itemView.findViewById(R.id.bike_on_map_rates);
            bikeTypeView = (TextView) itemView.findViewById(R.id.bike_on_map_biketype);
            // The whole row, not just one child view, reacts to taps.
            itemView.setOnClickListener(this);
        }

        @Override // Registers clicks
        public void onClick(View v) {
            if (clickListener != null) {
                // The listener gets null for the AdapterView and 0 for the id, so a listener may
                // rely only on the position.
                clickListener.onItemClick(null, v, this.getPosition(), 0);
            }
        }

    }
}
