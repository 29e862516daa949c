/*
 * Turns each Poi into a list row with its description as the title, a frame bitmap as the icon and
 * a subtitle chosen by type. A unit uses its order value as the frame id. Its subtitle becomes a
 * warning when its position, converted to Finnish plane coordinates, falls outside Finland. Every
 * other type shares one frame and gets a localized label for point, route, track or area.
 */
package com.ralrovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PoiListAdapter extends ArrayAdapter<PoiDatabaseHelper.Poi> {
    private Context context;
    /**
     * Records the time of construction in epoch milliseconds.
     */
    final long createdAt;

    public PoiListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
        createdAt=System.currentTimeMillis();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every field set below overwrites what an
        // earlier item left.
        if (itemView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = vi.inflate(R.layout.list_row, null);
        }

        // A null item returns the row unchanged, with whatever content it held before.
        PoiDatabaseHelper.Poi poi = getItem(position);
        if (poi != null){
            TextView title=(TextView) itemView.findViewById(R.id.title);
            title.setText(poi.description);

            TextView subtitle=(TextView) itemView.findViewById(R.id.subtitle);
            GeoUtils.PlanePoint finnishCoords=GeoUtils.toFinnishCoords(poi.x, poi.y);
            ImageView icon=(ImageView) itemView.findViewById(R.id.icon);

			// Unit
            if (PoiDatabaseHelper.PoiType.Unit==poi.type){
                // For units the order field chooses the frame bitmap.
                int frameId = poi.order;
                Bitmap frame = RalrovexApplication.getInstance().getFrame(frameId);
                icon.setImageBitmap(frame);

                // check if inside Finland and make subtitle a warning too
                finnishCoords=GeoUtils.toFinnishCoords(poi.x, poi.y);
                // Shows the warning when the unit has no usable position; clearing the subtitle
                // otherwise removes a warning left on a recycled row.
                if(!GeoUtils.inFinland(finnishCoords.x, finnishCoords.y)){
                    subtitle.setText("Ei paikkatietoa!");
                }else{
                    subtitle.setText("");
                }

            }else{
                int frameId = 14;// frame is same for all 
                Bitmap frame = RalrovexApplication.getInstance().getFrame(frameId);
                icon.setImageBitmap(frame);

                // set nice subtitle for icons
                if(PoiDatabaseHelper.PoiType.Point==poi.type){
                    subtitle.setText(context.getString(R.string.point_label));

                }else if(PoiDatabaseHelper.PoiType.Route==poi.type){
                    subtitle.setText(context.getString(R.string.route_label));

                }else if(PoiDatabaseHelper.PoiType.Track==poi.type){
                    subtitle.setText(context.getString(R.string.track_label));

                }else if(PoiDatabaseHelper.PoiType.Area==poi.type){
                    subtitle.setText(context.getString(R.string.area_label));
                }
            }

        }

        return itemView;
    }


}
