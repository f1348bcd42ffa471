/*
 * Binds bicycles to grid cells in a RecyclerView, with each row using a BikeViewHolder that caches
 * the cell's status text, photo and spinner. Active bicycles show whole-dollar hourly and daily
 * rates, and inactive ones show a title picked by their status code. Row taps are forwarded to an
 * AdapterView.OnItemClickListener supplied through setOnItemClickListener, so callers can use the
 * same listener type as with list-based views.
 */
package sg.mimedex.otter.MainActivity.UserManagementFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseObject;

import java.text.DecimalFormat;
import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;

public class BikeRecyclerAdapter extends RecyclerView.Adapter {
    private List<OtterBicycle> bicycles;
    private Context context;

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // The cast holds because onCreateViewHolder only ever returns BikeViewHolder instances.
        bindBikeViewHolder((BikeViewHolder) vh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createBikeViewHolder(parent, i);
    }

    public BikeRecyclerAdapter(Context context, List<OtterBicycle> bicycles) {
        super();
        this.bicycles = bicycles;
        this.context = context;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public BikeViewHolder createBikeViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_bike_list_cell, parent, false);
        return new BikeViewHolder(v);
    }

    public void bindBikeViewHolder(final BikeViewHolder holder, int i) {
        OtterBicycle bicycle = bicycles.get(i);
        if (bicycle.isBikeActive()) {
            // Pattern "#" prints no decimals and rounds half-even by default, so 12.5 becomes 12
            // and 13.5 becomes 14.
            DecimalFormat df = new DecimalFormat("#");
            holder.statusView.setText("~  $" + df.format(bicycle.getRentalRates(context, true, null)) + "/H   $" + df.format(bicycle.getRentalRates(context, false, null)) + "/D");
        } else {
            // Maps each status code to an index in getBSCTitle(): BSC_1 to 0, BSC_2 to 1, BSC_3 to
            // 2, BSC_5 to 4 and BSC_X to 5; a code outside these five sets no text.
            if (bicycle.getBikeStatusCode().equals("BSC_1")) {
                holder.statusView.setText(bicycle.getBSCTitle()[0]);
            } else if (bicycle.getBikeStatusCode().equals("BSC_2")) {
                holder.statusView.setText(bicycle.getBSCTitle()[1]);
            } else if (bicycle.getBikeStatusCode().equals("BSC_3")) {
                holder.statusView.setText(bicycle.getBSCTitle()[2]);
            } else  if (bicycle.getBikeStatusCode().equals("BSC_5")) {
                holder.statusView.setText(bicycle.getBSCTitle()[4]);
            } else if (bicycle.getBikeStatusCode().equals("BSC_X")) {
                holder.statusView.setText(bicycle.getBSCTitle()[5]);
            }
        }

        // The holder is final so the callback can reach it; on success the loaded bitmap is set
        // again on the same image view, and failures are ignored.
        bicycle.getMasterPhoto(context, false, null, holder.spinner, holder.photoView, new OtterBicycle.OnBicycleMasterPhotoLoadedFromParse() {
            @Override
            public void onBicycleMasterPhotoLoaded(ParseObject photoObject, Bitmap photoBitMap) {
                holder.photoView.setImageBitmap(photoBitMap);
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

    public class BikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar spinner;
        private final TextView statusView;
        private final ImageView photoView;

        BikeViewHolder(View v) {
            super(v);
            statusView = (TextView) v.findViewById(R.id.bike_list_cell_status_field);
            photoView = (ImageView) v.findViewById(R.id.bike_list_cell_main_image);
            spinner = (ProgressBar) v.findViewById(R.id.bike_list_cell_main_image_spinner);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The listener receives a null AdapterView and id 0, so it must work from the view
                // and position alone.
                itemClickListener.onItemClick(null, v, getPosition(), 0);
            }
        }
    }
}
