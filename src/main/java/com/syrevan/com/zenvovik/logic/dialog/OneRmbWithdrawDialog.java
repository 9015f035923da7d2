/*
 * Simple message dialog with a title, some content and an OK button that dismisses it; a touch
 * outside also closes it. The package-private title and content fields are read only in onCreate,
 * so they must be set before the dialog is first created. A null or empty value leaves the
 * layout's own text in place.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public final class OneRmbWithdrawDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Activity activity;

    String title;
    String content;

    private Button okButton;

    private TextView titleText;
    private TextView contentText;


    public OneRmbWithdrawDialog(Context context, Activity activity) {
        super(context);

        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.syrevan.com.zenvovik.R.layout.one_rmb_withdraw_dialog);
        setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        okButton = findViewById(com.syrevan.com.zenvovik.R.id.ok_btn);
        titleText = findViewById(com.syrevan.com.zenvovik.R.id.cash_title);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        contentText = findViewById(com.syrevan.com.zenvovik.R.id.cash_content);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }


        okButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrevan.com.zenvovik.R.id.ok_btn) {
            dismiss();
        }
    }
}
