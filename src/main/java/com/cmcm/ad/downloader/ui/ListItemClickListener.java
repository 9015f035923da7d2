/*
 * Forwards a list row click to params.itemClickListener, passing the row position as the which
 * argument, then dismisses the dialog unless the params mark it as multi-choice.
 */
package com.cmcm.ad.downloader.ui;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadAlertController.AlertParams params;
    final DownloadAlertController controller;

    ListItemClickListener(DownloadAlertController.AlertParams alertParams, DownloadAlertController alertController) {
        this.params = alertParams;
        this.controller = alertController;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // itemClickListener must be set, or every click throws NullPointerException before any
        // dismissal.
        this.params.itemClickListener.onClick(this.controller.dialog, i);
        if (!this.params.multiChoiceDialog) {
            this.controller.dialog.dismiss();
        }
    }
}
