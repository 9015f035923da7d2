/*
 * Shows a dialog that cannot be cancelled, asking the user to bind a phone. Its submit button
 * closes the dialog, finishes the host activity and opens the login screen. The host activity
 * passed in is kept for string resources and for that navigation.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.cn.loginsdk.LoginActivity;

public final class BindPhoneDialog extends Dialog {
    Activity activity;
    private ImageView iconView;
    private ImageView closeView;

    private TextView titleView;
    private TextView subtitleView;

    private Button submitButton;
    /**
     * Set false by the constructor, so onCreate fills the title and subtitle from string resources
     * unless this changes first.
     */
    private boolean titleHidden;

    public BindPhoneDialog(Activity sourceActivity) {
        super(sourceActivity);
        this.activity = sourceActivity;
        this.titleHidden = false;
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // setLayout takes pixels, so the width is the smaller of the screen width value and 328. A
        // wider screen still gets 328, a narrower one gets its full width, and the height wraps
        // the content.
        getWindow().setLayout(Math.min(ScreenUtil.getScreenWidth(), 328), WindowManager.LayoutParams.WRAP_CONTENT);
        this.setContentView(R.layout.dialog_account_bind_phone);
        // With both cancel routes turned off, back presses and outside touches leave the dialog
        // open, so the submit button is the exit wired here.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        iconView = (ImageView) findViewById(R.id.id_account_bind_phone_icon);
        closeView = (ImageView) findViewById(R.id.id_account_bind_phone_close);
        titleView = (TextView) findViewById(R.id.id_account_bind_phone_text_title);
        subtitleView = (TextView) findViewById(R.id.id_account_bind_phone_text_title_sub);
        submitButton = (Button) findViewById(R.id.id_account_bind_phone_btn_submit);

        if (!titleHidden) {
            titleView.setText(activity.getResources().getString(R.string.account_bind_title));
            subtitleView.setText(activity.getResources().getString(R.string.account_bind_title_subtitle));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismissing before finishing keeps the dialog window from outliving the activity.
                // The finishing activity is still used as the context to start login with the
                // argument "7".
                BindPhoneDialog.this.dismiss();
                activity.finish();
                LoginActivity.start(activity, "7");
            }
        });

    }

    /**
     * Only delegates to Dialog and adds no behavior.
     */
    @Override
    public final void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        super.setOnCancelListener(cancelListener);
    }
}
