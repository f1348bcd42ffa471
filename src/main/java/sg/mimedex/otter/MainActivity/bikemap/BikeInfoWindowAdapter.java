/*
 * Builds the contents of a Google Maps info window for bike cluster markers, using the
 * marker-to-bikes map it receives. getInfoWindow returns null, so the map keeps its default frame
 * and asks getInfoContents for the inner view. That view shows the marker title, the type and
 * rates of the cluster's first bike and its master photo.
 */
package sg.mimedex.otter.MainActivity.bikemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.R;

public class BikeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    /**
     * Replaced by the constructor argument; the caller builds a new adapter whenever it swaps in a
     * new map.
     */
    private HashMap<Marker, List<OtterBicycle>> markerBikes = new HashMap<Marker, List<OtterBicycle>>();
    /**
     * Inflated again on every getInfoContents call rather than reused.
     */
    private View infoView = null;
    private LayoutInflater inflater = null;

    BikeInfoWindowAdapter(LayoutInflater inflater, HashMap<Marker, List<OtterBicycle>> markerBikes, Context context) {
        this.inflater = inflater;
        this.markerBikes = markerBikes;
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

      // Markers outside the map, such as a search-location marker, get null, and the map then
      // draws its default title-only contents.
      if (markerBikes.containsKey(marker)) {
          // Get the first bike of this marker
          OtterBicycle bicycle = markerBikes.get(marker).get(0);
          // Inflate info window and set fields
          infoView = inflater.inflate(R.layout.info_window_bike_on_map_single, null);
          TextView titleView = (TextView) infoView.findViewById(R.id.bike_on_map_title);
          TextView ratesView = (TextView) infoView.findViewById(R.id.bike_on_map_rates);
          TextView bikeTypeView = (TextView) infoView.findViewById(R.id.bike_on_map_biketype);
          final ImageView bikeImage = (ImageView) infoView.findViewById(R.id.bike_on_map_image);

          // The title comes from the marker, which the clustering code sets to the first bike's
          // name.
          titleView.setText(marker.getTitle());
          bikeTypeView.setText(bicycle.getBikeType().toUpperCase());
          // Same format as the list rows, for example "$5/H $20/D" for rates of 5 and 20.
          ratesView.setText(
                  "$"+bicycle.getRentalRates(context, true, null)+"/H"+
                          " $"+bicycle.getRentalRates(context, false, null)+"/D"
          );
          bicycle.getMasterPhoto(context, false, null, null, null, new OtterBicycle.OnBicycleMasterPhotoLoadedFromParse() {
              @Override
              public void onBicycleMasterPhotoLoaded(ParseObject object, Bitmap masterPhotoBitmap) {
                  // The bitmap is set on the view returned below, whenever the photo request
                  // finishes.
                  bikeImage.setImageBitmap(masterPhotoBitmap);
              }

              @Override
              public void somethingWentWrong() {

              }
          });
          return infoView;
      } else {
          return null;
      }

    }

}
