/*
 * Runs the popup menu entries built by ItemMenuRunnable, with ids 1, 2 and 4, for the long-pressed
 * search result. Id 1 adds the item as a point through selectItem, with navigation started. Id 4
 * opens a fastest route and closes the dialog. Id 2 exports the item as a one-point GPX geometry.
 */
package com.ralrovex.common;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Date;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ItemMenuRunnable runnable;

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case 1: {
                // Add
                runnable.listener.dialog.selectItem(runnable.item, true);
                // Repeats selectItem's area check, so the keyboard is hidden only when the point
                // was actually added.
                if (GeoUtils.inFinland(runnable.item.x, runnable.item.y)) {
                    InputMethodManager imm = (InputMethodManager)
                            runnable.listener.dialog.owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(runnable.listener.dialog.searchInput.getWindowToken(), 0);
                }
                break;
            }
            case 4: {
                MainControl owner = runnable.listener.dialog.owner;
                PictureInfo item = runnable.item;
                GeoUtils.PlanePoint pp = new GeoUtils.PlanePoint(item.x, item.y);
                owner.openRoute(pp,
                        runnable.listener.dialog.describeItem(runnable.item),
                        BaseMapActivity.RouteType.Fastest);
                // cancel closes the dialog without saveState, so the stored search term and
                // position stay as they were.
                runnable.listener.dialog.cancel();
                break;
            }
            case 2: {
                GpxModel.Geometry poi = new GpxModel.Geometry();
                poi.description = runnable.listener.dialog.describeItem(runnable.item);
                // The converted point's x is stored as latitude and its y as longitude.
                GeoUtils.PlanePoint pp = GeoUtils.fromFinnishCoords(runnable.item.x, runnable.item.y);
                poi.lat = pp.x;
                poi.lon = pp.y;
                // A point has no duration, so its end time is set to its start time, the current
                // time.
                poi.startTime = new Date(System.currentTimeMillis());
                poi.endTime = poi.startTime;
                poi.type = GpxModel.GeometryType.Point;

                ArrayList<GpxModel.Geometry> f1 = new ArrayList<>();
                f1.add(poi);
                // The list holds this single geometry, and the export runs as an asynchronous task
                // owned by the main control.
                GpxExportTask egt = new GpxExportTask(runnable.listener.dialog.owner);
                egt.execute(f1);
                break;
            }
        }
        return false;
    }

    ItemMenuClickListener(ItemMenuRunnable itemMenuRunnable) {
        this.runnable = itemMenuRunnable;
    }
}
