/*
 * On each row click, copies the list's checked state for that row into params.checkedItems when
 * that array exists. It then reports the row and its state to params.multiChoiceListener and
 * leaves the dialog open.
 */
package com.cmcm.ad.downloader.ui;

import android.view.View;
import android.widget.AdapterView;

final class MultiChoiceClickListener implements AdapterView.OnItemClickListener {
    final DownloadAlertController.AlertParams params;
    final DownloadAlertController.RecycleListView listView;
    final DownloadAlertController controller;

    MultiChoiceClickListener(DownloadAlertController.AlertParams alertParams, DownloadAlertController.RecycleListView recycleListView, DownloadAlertController alertController) {
        this.params = alertParams;
        this.listView = recycleListView;
        this.controller = alertController;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        if (this.params.checkedItems != null) {
            // In a choice mode, AbsListView toggles the row before calling onItemClick, so
            // isItemChecked already gives the state after the click.
            this.params.checkedItems[i] = this.listView.isItemChecked(i);
        }
        this.params.multiChoiceListener.onClick(this.controller.dialog, i, this.listView.isItemChecked(i));
    }
}
