/*
 * Feeds a grid with one cell per bicycle in the given list, showing whole-dollar hourly and daily
 * rental rates and the bicycle's master photo. getView inflates the shared bike cell layout only
 * when no recycled view is offered. It then looks up that cell's status text, image and spinner
 * and fills them from the bicycle at that position. The constructor's context is handed to the
 * bicycle's rate and photo loaders.
 */
package sg.mimedex.otter.MainActivity.UserManagementFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;

public class BikeListAdapter extends BaseAdapter {
    /**
     * These three fields are overwritten on every getView call, so they refer only to the row
     * bound most recently.
     */
    private TextView statusView;
    private ImageView photoView;
    private ProgressBar spinner;
    private List<OtterBicycle> bicycles;
    private Context context;

    public BikeListAdapter(Context context, List<OtterBicycle> bicycles) {
        this.bicycles = bicycles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bicycles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { // if it's not recycled, inflate a new row
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.user_profile_bike_list_cell, parent, false);
        }

        // This row's views, recycled or not
        statusView = (TextView) convertView.findViewById(R.id.bike_list_cell_status_field);
        photoView = (ImageView) convertView.findViewById(R.id.bike_list_cell_main_image);
        spinner = (ProgressBar) convertView.findViewById(R.id.bike_list_cell_main_image_spinner);

        OtterBicycle bicycle = bicycles.get(position);
        // true gives the figure printed with /H and false the one printed with /D; %.0f rounds to
        // whole dollars, so rates of 12.6 and 40 show as "~  $13/H   $40/D".
        double hourlyRate = bicycle.getRentalRates(context, true, null);
        double dailyRate = bicycle.getRentalRates(context, false, null);
        String hourlyRateString = String.format("$%.0f/H", hourlyRate);
        String dailyRateString = String.format("$%.0f/D",dailyRate);
        statusView.setText("~  " + hourlyRateString + "   " + dailyRateString);
        bicycle.getMasterPhoto(context,false,null,spinner,photoView,null);

        return convertView;
    }

}
