/*
 * Builds and shows the popup for one row of an open collection, anchored on the row's view and run
 * on the UI thread by showItemMenu. It passes itself to ItemPopupMenuListener, which reads dialog
 * and item from it.
 */
package com.ralrovex.common;

import android.view.View;
import android.widget.PopupMenu;

class ItemPopupRunnable implements Runnable {
    final PoiSearchDialog2 dialog;
    final View anchor;
    final PoiSearchDialog2.SearchItem item;

    ItemPopupRunnable(PoiSearchDialog2 dialog, View anchor, PoiSearchDialog2.SearchItem item) {
        this.dialog = dialog;
        this.anchor = anchor;
        this.item = item;
    }

    @Override
    public void run()
    {
        ItemPopupMenuListener menuClickListener = new ItemPopupMenuListener(this);

        PopupMenu popupMenu = new PopupMenu(dialog.host.getContext(), anchor);
        // Ids 9, 10, 1 and 2 must match the cases in ItemPopupMenuListener.
        popupMenu.getMenu().add(0, 9, 0, dialog.host.getContext().getString(R.string.open_on_map));
        popupMenu.getMenu().add(0, 10, 0, dialog.host.getContext().getString(R.string.rename));
        popupMenu.getMenu().add(0, 1, 0, dialog.host.getContext().getString(R.string.export));
        popupMenu.getMenu().add(0, 2, 0, dialog.host.getContext().getString(R.string.remove_from_collection));

        popupMenu.setOnMenuItemClickListener(menuClickListener);
        popupMenu.show();
    }
}
