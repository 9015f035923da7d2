/*
 * Array-backed adapter for a dialog list that, each time a row view is produced, copies the
 * matching entry of the params' checkedItems array onto the RecycleListView's checked state.
 */
package com.cmcm.ad.downloader.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

final class CheckedArrayAdapter extends ArrayAdapter<CharSequence> {
    final DownloadAlertController.AlertParams params;
    final DownloadAlertController.RecycleListView listView;

    CheckedArrayAdapter(DownloadAlertController.AlertParams params, Context context, int resource,
                        int textViewResourceId, CharSequence[] items, DownloadAlertController.RecycleListView recycleListView) {
        super(context, resource, textViewResourceId, items);
        this.params = params;
        this.listView = recycleListView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter, android.widget.BaseAdapter
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = super.getView(i, convertView, viewGroup);
        // Rows are only ever set to checked, never unchecked, and a null checkedItems leaves the
        // list untouched. Position i must be inside checkedItems, or
        // ArrayIndexOutOfBoundsException is thrown.
        if (this.params.checkedItems != null) {
            if (this.params.checkedItems[i]) {
                this.listView.setItemChecked(i, true);
            }
        }
        return view;
    }
}
