/*
 * Builds and shows the row popup used outside an open collection, anchored on the long-pressed row
 * and run on the UI thread. It keeps the listener, row and starting colour so
 * ResultMenuClickListener can read them when an entry is chosen.
 */
package com.ralrovex.common;

import android.view.View;
import android.widget.PopupMenu;

class ResultPopupRunnable implements Runnable {
    final ResultLongClickListener listener;
    final View anchor;
    final PoiSearchDialog2.SearchItem item;
    final int color;

    ResultPopupRunnable(ResultLongClickListener listener, View anchor, PoiSearchDialog2.SearchItem item, int color) {
        this.listener = listener;
        this.anchor = anchor;
        this.item = item;
        this.color = color;
    }

    @Override
    public void run()
    {
        ResultMenuClickListener menuClickListener = new ResultMenuClickListener(this);
        PopupMenu popupMenu = new PopupMenu(listener.dialog.host.getContext(), anchor);

        popupMenu.getMenu().add(0, 9, 0, listener.dialog.host.getContext().getString(R.string.open_on_map));
        popupMenu.getMenu().add(0, 10, 0, listener.dialog.host.getContext().getString(R.string.rename));

        // Add to collection is offered only for POIs, so case 14 in the handler always has a
        // geometry.
        if (PoiSearchDialog2.SearchItem.ItemKind.Poi == item.kind) {
            popupMenu.getMenu().add(0, 14, 0, listener.dialog.host.getContext().getString(R.string.add_to_collection));
        }

        popupMenu.getMenu().add(0, 1, 0, listener.dialog.host.getContext().getString(R.string.export));

        // The overlay entry needs a subscription and a POI whose type is point, route or polygon.
        // Tracks and collections never get it.
        if (listener.dialog.host.hasSubscription() && item.kind == PoiSearchDialog2.SearchItem.ItemKind.Poi && (item.poi.type == GpxModel.GeometryType.Point || item.poi.type == GpxModel.GeometryType.Route || item.poi.type == GpxModel.GeometryType.Polygon)) {
            popupMenu.getMenu().add(0, 4, 0, listener.dialog.host.getContext().getString(R.string.set_as_overlay));
        }

        popupMenu.getMenu().add(0, 2, 0, listener.dialog.host.getContext().getString(R.string.delete));

        popupMenu.setOnMenuItemClickListener(menuClickListener);
        popupMenu.show();
    }
}
