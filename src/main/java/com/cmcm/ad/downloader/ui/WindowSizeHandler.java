/*
 * Resizes a dialog window passed as message.obj so its height stays at most message.arg1, keeping
 * the parentPanel's width. Messages without a window, or windows lacking parentPanel, are ignored.
 */
package com.cmcm.ad.downloader.ui;

import android.os.Message;
import android.view.View;
import android.view.Window;

import com.cmcm.ad.R;

final class WindowSizeHandler extends DownloadAlertController.EmptyHandler {
    final DownloadAlertController controller;

    WindowSizeHandler(DownloadAlertController controller) {
        super((byte) 0);
        this.controller = controller;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (message.obj != null) {
            Window window = (Window) message.obj;
            View parentPanel = window.findViewById(R.id.parentPanel);
            if (parentPanel != null) {
                // For example, with arg1 600, a 900 px panel sets the window to 600 px. A 400 px
                // panel instead sets it to the panel's measured height.
                if (parentPanel.getHeight() > message.arg1) {
                    window.setLayout(parentPanel.getWidth(), message.arg1);
                } else {
                    window.setLayout(parentPanel.getWidth(), parentPanel.getMeasuredHeight());
                }
            }
        }
    }
}
