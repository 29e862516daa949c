/*
 * Shows saved collections and geometries as list rows, each with a name, a kind-specific subtitle
 * and a tinted icon. setItems appends items and records selectedId. When selectedId is -1 every
 * row shows a checkbox bound to the item's selected flag, and otherwise checkboxes are hidden.
 * removeItem and updateItem find the first row that matches both kind and itemId, then refresh the
 * list.
 */
package com.ralrovex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MapItemAdapter extends ArrayAdapter<PoiSearchDialog2.SearchItem> {
    private Context context;
    /**
     * -1 switches on checkbox mode in getView, and any other id hides the checkboxes.
     */
    private long selectedId = -1;
    private Drawable collectionIcon;
    private Bitmap routeIcon, polygonIcon;

    public MapItemAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.collectionIcon = context.getResources().getDrawable(R.drawable.collection_icon);
        routeIcon = RalrovexApplication.getInstance().loadBitmap(R.drawable.route_icon);
        polygonIcon = RalrovexApplication.getInstance().loadBitmap(R.drawable.polygon_icon);
    }

    /**
     * Does not clear existing rows. Calling it twice with the same list shows each item twice.
     */
    public void setItems(List<PoiSearchDialog2.SearchItem> items, long itemId) {
        selectedId = itemId;
        if (null != items) {
            for (PoiSearchDialog2.SearchItem item : items) {
                this.add(item);
            }
        }
        this.notifyDataSetChanged();
    }

    public void removeItem(PoiSearchDialog2.SearchItem.ItemKind kind, long itemId) {
        // Returns right after removing the first match, so the index shift caused by remove is
        // never seen by the loop.
        for (int x = 0; x < getCount(); x++) {
            PoiSearchDialog2.SearchItem item = getItem(x);
            if (item.kind == kind
                    && 
                    item.itemId == itemId) {
                remove(item);
                notifyDataSetChanged();
                return;
                }
        }
    }

    /**
     * Changes the name and color in the held object itself. The color is skipped for items without
     * a geometry, such as collections. The list is refreshed even when nothing matched.
     */
    public void updateItem(PoiSearchDialog2.SearchItem.ItemKind kind, long itemId, String newName, int newColor) {
        for (int x = 0; x < getCount(); x++) {
            PoiSearchDialog2.SearchItem item = getItem(x);
            if (item.kind == kind
                    &&
                            item.itemId == itemId) {
                item.name = newName;
                if (null != item.poi) {
                    item.poi.color = newColor;
                }

                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        // Recycled rows are reused, so every branch below must reset the icon, the filter and the
        // subtitle it uses.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_row, null);
        }
        PoiSearchDialog2.SearchItem item = getItem(position);
        if (item != null) {
            {
                TextView tt = (TextView) v.findViewById(R.id.title);
                tt.setText(item.name);
            }
            TextView bt = (TextView) v.findViewById(R.id.subtitle);
            ImageView iv = (ImageView) v.findViewById(R.id.icon);
            // The color filter is cleared for collections because a recycled row may still carry a
            // geometry's tint. Non-collection items must have a non-null poi.
            if (PoiSearchDialog2.SearchItem.ItemKind.Collection == item.kind) {
                bt.setText(context.getString(R.string.collection_label));
                iv.clearColorFilter();
                iv.setImageDrawable(collectionIcon);
            } else {
                GpxModel.Geometry poi = item.poi;
                if (GpxModel.GeometryType.Point == poi.type) {
                    iv.setImageBitmap(RalrovexApplication.getInstance().getFrame(14));
                    // The subtitle reads like "N <lat>  E <lon>", with each value formatted as
                    // degrees and minutes.
                    bt.setText(context.getString(R.string.point_label) + " N " + GeoUtils.formatDmsMinutes(poi.lat) + "  E " + GeoUtils.formatDmsMinutes(poi.lon));
                } else if (GpxModel.GeometryType.Route == poi.type) {
                    iv.setImageBitmap(routeIcon);
                    bt.setText(context.getString(R.string.route_label) + " " + GeoUtils.formatDistanceMetric(poi.distance));
                } else if (GpxModel.GeometryType.Track == poi.type) {
                    iv.setImageBitmap(routeIcon);
                    bt.setText(context.getString(R.string.track_label) + " " + GeoUtils.formatDistanceMetric(poi.distance));
                } else if (GpxModel.GeometryType.Polygon == poi.type) {
                    iv.setImageBitmap(polygonIcon);
                    // Polygons keep their area in the distance field, which is formatted as an
                    // area here.
                    bt.setText(context.getString(R.string.area_label) + " " + GeoUtils.formatArea(poi.distance));
                }
                // Tints the icon with the geometry's color, its alpha replaced by 100, in multiply
                // mode.
                iv.setColorFilter(GeoUtils.withAlpha(poi.color, 100), PorterDuff.Mode.MULTIPLY);
            }
            CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
            if (this.selectedId == -1) {
                cb.setVisibility(View.VISIBLE);

                cb.setChecked(item.selected);
            } else {
                cb.setVisibility(View.GONE);
            }

        }
        return v;

    }
}
