/*
 * Builds and shows the popup for a long-pressed search result, anchored on the pressed row view.
 * It always offers show-on-map (id 1) and export (id 2). It adds route (id 4) only when a GPS
 * source is defined and road routing data exists. ItemMenuClickListener acts on the chosen id
 * through this runnable's listener and item.
 */
package com.ralrovex.common;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

class ItemMenuRunnable implements Runnable {
    final ItemLongClickListener listener;
    final View anchor;
    final PictureInfo item;

    @Override
    public void run() {
        PopupMenu popup =
                new PopupMenu(
                        listener.dialog.owner.getContext(), anchor);

        popup.getMenu().add(Menu.NONE, 1, Menu.NONE,
                listener.dialog.owner.getContext().getString(R.string.show_on_map_label));
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE,
                listener.dialog.owner.getContext().getString(R.string.export_label));


        // The route entry appears only with a defined position source and road routing data.
        // Without that data, the progress indicator is hidden instead.
        if (null != listener.dialog.owner.getGpsSource() && BaseMapActivity.GpsSource.GPSSourceNotDefined != listener.dialog.owner.getGpsSource()) {
            if (!CApiBridge.hasRoutingData(CApiBridge.roadZone))
                listener.dialog.owner.hideProgress();
            if (CApiBridge.hasRoutingData(CApiBridge.roadZone)) {
                popup.getMenu().add(Menu.NONE, 4, Menu.NONE,
                        listener.dialog.owner.getContext().getString(R.string.route_to_label));
            }
        }

        // The click listener reaches the dialog and the item through this runnable, so both must
        // stay set while the popup is open.
        popup.setOnMenuItemClickListener(new ItemMenuClickListener(this));
        popup.show();

    }

    ItemMenuRunnable(ItemLongClickListener itemLongClickListener, View view, PictureInfo item) {
        this.listener = itemLongClickListener;
        this.anchor = view;
        this.item = item;
    }
}
