package com.melratec.game.main.game.share.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melratec.game.main.game.bean.ShareInfoBean;

import java.lang.ref.WeakReference;

/**
 * Shares an H5 game's result: a dialog with the share text, whose button hands the text and link
 * to the system share sheet. One helper is kept per game session; only its share info changes.
 */
public final class ShareHelper {

    public WeakReference<Activity> activityRef;
    public ShareInfoBean shareInfo;
    public final Handler handler = new Handler(Looper.getMainLooper());
    AlertDialog dialog;

    public ShareHelper(WeakReference<Activity> activityRef, ShareInfoBean shareInfo) {
        this.activityRef = activityRef;
        this.shareInfo = shareInfo;
    }

    /**
     * Shows the share dialog on the activity, replacing one still showing. Nothing is shown once
     * the activity is gone or finishing.
     */
    final void show() {
        final Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return;
        }
        dismiss();
        final String text = shareText(shareInfo);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("分享")
                .setMessage(text)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, text);
                        activity.startActivity(Intent.createChooser(send, "分享"));
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    static String shareText(ShareInfoBean info) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(info.musicName)) {
            sb.append(info.musicName).append(' ');
        }
        if (!TextUtils.isEmpty(info.bestScore)) {
            sb.append("最高分 ").append(info.bestScore).append(' ');
        }
        sb.append(info.link);
        return sb.toString();
    }

    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
