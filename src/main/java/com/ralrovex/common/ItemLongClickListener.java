/*
 * Handles long presses on the search result list. It looks up the pressed PictureInfo in the
 * dialog's adapter and posts an ItemMenuRunnable on the UI thread. Returning true consumes the
 * press.
 */
package com.ralrovex.common;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SearchDialog dialog;

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
        final PictureInfo item = dialog.resultAdapter.getItem(position);

        dialog.owner.getActivity().runOnUiThread(new ItemMenuRunnable(this, view, item));
        return true;
    }

    ItemLongClickListener(SearchDialog searchDialog) {
        this.dialog = searchDialog;
    }
}
