/*
 * Opens a row's long-press popup: the collection-item menu inside an open collection, otherwise
 * the full row menu with a starting colour, which is blue for collections and the POI's own colour
 * for POIs.
 */
package com.ralrovex.common;

import android.view.View;
import android.widget.AdapterView;

class ResultLongClickListener implements AdapterView.OnItemLongClickListener {
    final PoiSearchDialog2 dialog;

    ResultLongClickListener(PoiSearchDialog2 panel) {
        dialog = panel;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (dialog.openCollectionId > -1) {
            dialog.showItemMenu(adapterView, view, i, l);
            return true;
        }
        final PoiSearchDialog2.SearchItem item = dialog.resultAdapter.getItem(i);

        int color = (PoiSearchDialog2.SearchItem.ItemKind.Collection == item.kind)
                ? GeoUtils.rgbColor(0, 0, 255)
                : item.poi.color;

        dialog.host.getActivity().runOnUiThread(new ResultPopupRunnable(this, view, item, color));
        // Returning true consumes the long press, so no tap is reported for it.
        return true;
    }
}
