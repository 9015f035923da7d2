/*
 * Click handler for the confirm button of the network warning dialog: it dismisses the dialog
 * first, then starts the reward video on the page.
 */
package com.zenvovik.logic.widget;

import android.view.View;

import com.syrevan.com.zenvovik.logic.dialog.NetWarnDialog;

final class DialogCloseClickListener implements View.OnClickListener {

    final TaskCenterPage page;
    final NetWarnDialog  dialog;

    DialogCloseClickListener(TaskCenterPage page, NetWarnDialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        page.showRewardVideo();
    }

}
