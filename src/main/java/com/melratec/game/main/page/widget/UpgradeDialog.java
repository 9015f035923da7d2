/*
 * Upgrade prompt showing the new version in its title and the given text as its message. OK calls
 * listener.onConfirm; both OK and close then record in GlobalPref that the dialog was shown and
 * when, raise the show count for automatic checks, and dismiss. listener must be set before OK is
 * tapped.
 */
package com.melratec.game.main.page.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.upgrade.UpgradeChecker;

public final class UpgradeDialog extends Dialog implements View.OnClickListener {
    public OnConfirmListener listener;
    private Activity activity;
    private int upgradeType;
    private TextView titleText;
    private TextView messageText;
    private String message;
    private String version;
    private Button okButton;
    private ImageView closeButton;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public UpgradeDialog(Activity activity, int upgradeType, String content, String version) {
        super(activity);
        this.activity = activity;
        this.message = content;
        this.version = version;
        this.upgradeType = upgradeType;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        setCanceledOnTouchOutside(true);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        okButton = (Button) findViewById(R.id.ok_btn);
        closeButton = (ImageView) findViewById(R.id.quit_btn);
        titleText = (TextView) findViewById(R.id.upgrade_title);
        // The version string is appended right after the fixed prefix, with no separator.
        titleText.setText("发现新版本" + version);
        messageText = (TextView) findViewById(R.id.update_msg_text);
        messageText.setText(message);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            // The listener runs first, before the preferences are written and the dialog is
            // dismissed.
            listener.onConfirm();
            GlobalPref.getInstance(0)
                    .setUpgradeDialogShown(true);
            GlobalPref.getInstance(0)
                    .setLastShowedTime(System.currentTimeMillis());
            int times = GlobalPref.getInstance(0)
                    .getUpgradeDialogShowTimes();
            // The count only grows for automatic checks and stops at 4: a stored 3 becomes 4, and
            // a stored 4 stays 4; manual checks leave it unchanged.
            if (times < 4 && upgradeType == UpgradeChecker.AUTO_CHECK) {
                GlobalPref.getInstance(0)
                        .setUpgradeDialogShowTimes(times + 1);
            }
            dismiss();
        } else if (v.getId() == R.id.quit_btn) {
            GlobalPref.getInstance(0)
                    .setUpgradeDialogShown(true);
            GlobalPref.getInstance(0)
                    .setLastShowedTime(System.currentTimeMillis());
            int times = GlobalPref.getInstance(0)
                    .getUpgradeDialogShowTimes();
            if (times < 4 && upgradeType == UpgradeChecker.AUTO_CHECK) {
                GlobalPref.getInstance(0)
                        .setUpgradeDialogShowTimes(times + 1);
            }
            dismiss();
        }
    }
}
