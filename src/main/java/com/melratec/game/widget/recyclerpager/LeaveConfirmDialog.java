/*
 * Builds, without showing, a confirmation dialog for leaving the current page; callers show it
 * through the public dialog field. The cancel button only dismisses it. The leave button runs the
 * optional leaveCallback first, then releases the room widgets tied to the activity, dismisses the
 * dialog and finally navigates back through the router.
 */
package com.melratec.game.widget.recyclerpager;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.room.widget.RoomWidgetManager;
import com.melratec.game.main.router.Router;

import java.lang.ref.WeakReference;

import ks.cm.antivirus.common.ui.SimpleAlertDialog;

public final class LeaveConfirmDialog {
    public SimpleAlertDialog dialog = null;
    private WeakReference<Activity> activityRef;
    public CancelCallback leaveCallback;
    Activity activity;

    public LeaveConfirmDialog(Activity activity) {
        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
        dismissDialog();
        dialog = new SimpleAlertDialog(activityRef.get());
        dialog.setTitle(R.string.melratec_cancel_leave);
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setContent(R.string.melratec_cancel_tip);
        dialog.showContent();
        dialog.setCancelButton(R.string.melratec_edit_cancel, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismissDialog();
            }
        });
        // Cancelling by other means triggers no extra action here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {

            }
        });
        dialog.setLogoutButton(R.string.melratec_cancel_leave, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Runs before the widgets are released and the page is left, and is skipped if
                // never set.
                if (leaveCallback != null) {
                    leaveCallback.onLeave();
                }
                RoomWidgetManager.getInstance().release(LeaveConfirmDialog.this.activity);
                dismissDialog();
                Router.getInstance().goBack();
            }
        });
    }

    /**
     * Does nothing when the dialog is null or not showing, so it can be called repeatedly.
     */
    final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface CancelCallback {
        void onLeave();
    }
}
