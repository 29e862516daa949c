/*
 * Handles the popup for a row inside an open collection, acting on the ids that ItemPopupRunnable
 * adds: open on map, rename, export the one geometry, or take it out of the open collection. It
 * reaches the dialog and the row through the runnable it was built with.
 */
package com.ralrovex.common;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;

class ItemPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ItemPopupRunnable runnable;
    ItemPopupMenuListener(ItemPopupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case 1:  // export
                ArrayList<GpxModel.Geometry> selected = new ArrayList<>();
                selected.add(runnable.item.poi);
                new GpxExportTask(runnable.dialog.host).execute(selected);
                break;
            case 2:  // remove from collection
                // Removal takes two map steps. First addPoi with the row's id must return more
                // than -1. Then the geometry is removed from openCollectionId. Either failure
                // consumes the click and leaves the list unchanged.
                if (-1 >= runnable.dialog.host.getMap().addPoi(runnable.item.itemId, false)) {
                    return true;
                }

                if (!runnable.dialog.host.getMap().removeGeometryFromCollection(runnable.dialog.openCollectionId, runnable.item.itemId)) {
                    return true;
                }

                // Drops the first entry whose kind and geometry id both match, from items and from
                // the adapter. The break ends the loop right after the removal, so the shifted
                // indexes are never walked.
                for (int i = 0; i < runnable.dialog.items.size(); i++) {
                    PoiSearchDialog2.SearchItem item = runnable.dialog.items.get(i);

                    if (runnable.item.kind == item.kind && runnable.item.poi.id == item.poi.id) {
                        runnable.dialog.items.remove(i);
                        runnable.dialog.resultAdapter.removeItem(item.kind, item.itemId);
                        break;
                    }
                }
                break;

            case 9: // open
                runnable.dialog.openItemOnMap(runnable.item);
                break;
            case 10: // rename
                runnable.dialog.showRenameDialog(runnable.item, runnable.item.name, runnable.item.poi.color);
                break;

            default:
                // Unknown ids are left unhandled so the menu can process them.
                return false;
        }

        return true;
    }
}
