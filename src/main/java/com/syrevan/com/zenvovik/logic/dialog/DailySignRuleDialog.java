/*
 * Shows the daily sign-in rules in a dialog that the OK button, the close icon or a touch outside
 * can close. onCreate sets a transparent window, caps the width, inflates the layout and fills the
 * message with the rule text. In that text, two highlight strings from resources are coloured with
 * 0xfffee94d.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;

public final class DailySignRuleDialog extends Dialog implements View.OnClickListener {

    public DailySignRuleDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(
                com.syrevan.com.zenvovik.R.color.transparent);
        // setLayout takes pixels, so 326 is used as pixels; the width is the smaller of it and the
        // screen width, e.g. 326 on a 1080 px screen.
        getWindow().setLayout(Math.min(ScreenUtil.getScreenWidth(), 326), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(com.syrevan.com.zenvovik.R.layout.dialog_daily_sign_rule);
        setCanceledOnTouchOutside(true);

        findViewById(com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_ok).setOnClickListener(this);
        findViewById(com.syrevan.com.zenvovik.R.id.iv_daily_sign_dialog_close).setOnClickListener(this);
        ((TextView) findViewById(com.syrevan.com.zenvovik.R.id.tv_daily_sign_dialog_msg))
                .setText(buildRuleText());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_ok || v.getId() == com.syrevan.com.zenvovik.R.id.iv_daily_sign_dialog_close) {
            dismiss();
        }
    }

    /**
     * Each highlight covers the first place its string appears in the full text. If the first
     * string is absent, indexOf gives -1 and setSpan throws, so the second highlight is skipped
     * too, and the text is returned with no highlight.
     */
    private CharSequence buildRuleText() {
        String strFull = getContext().getResources().getString(com.syrevan.com.zenvovik.R.string.daily_sign_rule_detail);
        String strHL1 = getContext().getResources().getString(com.syrevan.com.zenvovik.R.string.daily_sign_rule_detail_highlight1);
        String strHL2 = getContext().getResources().getString(com.syrevan.com.zenvovik.R.string.daily_sign_rule_detail_highlight2);
        SpannableString spannable = new SpannableString(strFull);
        try {
            spannable.setSpan(new ForegroundColorSpan(0xfffee94d),
                    strFull.indexOf(strHL1),
                    strFull.indexOf(strHL1) + strHL1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(0xfffee94d),
                    strFull.indexOf(strHL2),
                    strFull.indexOf(strHL2) + strHL2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // 如果找不到要高亮的字符串, 就不高亮
        }
        return spannable;
    }
}
