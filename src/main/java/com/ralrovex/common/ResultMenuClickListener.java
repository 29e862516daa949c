/*
 * Carries out the choice made in the top-level row popup for one POI or collection. It reaches the
 * dialog through the runnable's listener, and most cases end by reloading, closing the dialog or
 * opening another dialog.
 */
package com.ralrovex.common;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;

class ResultMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ResultPopupRunnable runnable;

    ResultMenuClickListener(ResultPopupRunnable runnable) {
        this.runnable = runnable;
    }
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case 1: // export
                ArrayList<GpxModel.Geometry> selected = new ArrayList<>();
                // Exporting a collection sends all its member geometries; a POI sends only itself.
                if (runnable.item.kind == PoiSearchDialog2.SearchItem.ItemKind.Collection) {
                    for (GpxModel.Geometry feature : runnable.listener.dialog.host.getMap().getGeometriesInCollection(runnable.item.itemId)) {
                        selected.add(feature);
                    }
                }
                else {
                    selected.add(runnable.item.poi);
                }
                new GpxExportTask(runnable.listener.dialog.host).execute(selected);
                break;
            case 2:  // delete

                if (runnable.item.kind == PoiSearchDialog2.SearchItem.ItemKind.Collection) {
                    // Collections are deleted by the row's itemId and POIs by poi.poiId; the
                    // reload then rebuilds items from the map.
                    runnable.listener.dialog.host.getMap().deleteCollection(runnable.item.itemId);
                } else {
                    runnable.listener.dialog.host.getMap().deletePoi(runnable.item.poi.poiId);
                }

                runnable.listener.dialog.reload();
                break;
            case 3:
                break;

            case 4:
                // Only POIs receive this entry from the menu. The dialog is cancelled without
                // saving the search settings.
                runnable.listener.dialog.host.centerOnGeometry(runnable.item.poi);
                runnable.listener.dialog.cancel();
                break;

            case 5:
                // Only POIs get a route, but the settings are saved and the dialog closed for
                // either kind.
                if (runnable.item.kind == PoiSearchDialog2.SearchItem.ItemKind.Poi) {
                    GeoUtils.PlanePoint coords = GeoUtils.toFinnishCoords(runnable.item.poi.lat, runnable.item.poi.lon);
                    runnable.listener.dialog.host.openRoute(coords, runnable.item.name, BaseMapActivity.RouteType.Fastest);
                }

                runnable.listener.dialog.saveSettings();
                runnable.listener.dialog.dismiss();
                break;


            case 9: // open
                runnable.listener.dialog.openItemOnMap(runnable.item);
                break;
            case 10: // open a user collection, otherwise rename
                // A user collection is opened instead of renamed. openCollectionId is set before
                // the reload, so loadItems lists only its members, and clearing the box refilters
                // with an empty term.
                if (PoiSearchDialog2.SearchItem.ItemKind.Collection == runnable.item.kind && runnable.item.collection.type == GpxModel.CollectionType.User) {
                    runnable.listener.dialog.openCollectionId = runnable.item.itemId;
                    runnable.listener.dialog.query = "";
                    runnable.listener.dialog.searchBox.setText("");

                    runnable.listener.dialog.updateButtonText();
                    runnable.listener.dialog.reload();
                }
                else {
                    // Other rows are renamed. A collection takes its colour from its first member,
                    // and keeps the long-press colour when it has no members.
                    int color = runnable.color;

                    if (PoiSearchDialog2.SearchItem.ItemKind.Collection == runnable.item.kind) {
                        ArrayList<GpxModel.Geometry> features = runnable.listener.dialog.host.getMap().getGeometriesInCollection(runnable.item.collection.id);
                        if (features.size() > 0) {
                            color = features.get(0).color;
                        }
                    }
                    runnable.listener.dialog.showRenameDialog(runnable.item, runnable.item.name, color);
                }
                break;

            case 14:
                // selected is the variable declared in case 1, and its initializer runs only on
                // that path, so it is assigned here. The menu offers this entry for POIs only.
                selected = new ArrayList<>(Arrays.asList(runnable.item.poi));
                runnable.listener.dialog.showCollectionPicker(selected);
                break;
            default:
                return false;
        }

        return true;
    }
}
