/*
 * Prompts the user to log in for a coin reward. The constructor builds the whole view. The
 * description is an HTML resource formatted with twice the coin value and 2, and an image span
 * puts a coin drawable over one character. show() sizes and centres the window after super.show().
 * The button opens LoginChooseActivity with "2" and closes the dialog; the icon only closes it.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.com.zenvovik.logic.activity.LoginChooseActivity;

/**
 * 登陆的引导对话框
 */
public final class LoginGuideDialog extends Dialog implements View.OnClickListener{
    public LoginGuideDialog(Context context, int coin) {
        super(context, com.syrevan.com.zenvovik.R.style.custom_dialog_style);

        View view = LayoutInflater.from(context).inflate(com.syrevan.com.zenvovik.R.layout.login_guide_dialog, null);
        ImageView closeIcon = view.findViewById(com.syrevan.com.zenvovik.R.id.iv_close);
        TextView title = view.findViewById(com.syrevan.com.zenvovik.R.id.tv_des);
        TextView button = view.findViewById(com.syrevan.com.zenvovik.R.id.tv_button);
        String content = context.getResources().getString(com.syrevan.com.zenvovik.R.string.login_guide_dialog_des);
        // The cast relies on Html.fromHtml returning a SpannableStringBuilder. For example, coin
        // 50 fills the format with 100 and 2.
        SpannableStringBuilder spannable = (SpannableStringBuilder) Html.fromHtml(String.format(content, coin * 2, 2));
        // The image covers the character at index 5 of the parsed text, so adding or removing text
        // before that index in the resource moves the image onto a different character.
        spannable.setSpan(new ImageSpan(context, com.syrevan.com.zenvovik.R.drawable.login_dialog_guide_coin, DynamicDrawableSpan.ALIGN_BOTTOM), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(spannable);

        closeIcon.setOnClickListener(this);
        button.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void show() {
        Window window = getWindow();
        // With no window the method returns before super.show(), so the dialog is not shown at
        // all.
        if (window == null) {
            return;
        }
        super.show();
        // The attributes are set after super.show() so that content-wrapping size and centre
        // gravity are what the shown window ends up with.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrevan.com.zenvovik.R.id.iv_close) {
            dismiss();
        } else if (v.getId() == com.syrevan.com.zenvovik.R.id.tv_button) {
            LoginChooseActivity.startFromContext(getContext(), "2");
            dismiss();
        }
    }
}
