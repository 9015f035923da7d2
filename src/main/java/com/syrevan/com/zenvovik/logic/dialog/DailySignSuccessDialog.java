/*
 * Confirms a sign-in reward by showing a message with the coin count highlighted and reporting the
 * count through CoinsScenesReport. setCoinCount may be called before or after the dialog is
 * created. Before creation it only stores the value, and onCreate later applies it to the text,
 * with replayingCoinCount set so the value is not reported twice. Each of the three buttons only
 * dismisses the dialog.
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
import com.melratec.game.cn.report.CoinsScenesReport;

public final class DailySignSuccessDialog extends Dialog implements View.OnClickListener {
    private TextView msgText;
    private int coinCount;
    /**
     * True only during the replay in onCreate, so a count set before creation is reported by its
     * own call and not again by the replay.
     */
    private boolean replayingCoinCount;

    public DailySignSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(
                com.syrevan.com.zenvovik.R.color.transparent);
        // 326 is used as pixels here too, so the width is at most 326 px.
        getWindow().setLayout(Math.min(ScreenUtil.getScreenWidth(), 326), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(com.syrevan.com.zenvovik.R.layout.dialog_daily_sign_succ);
        setCanceledOnTouchOutside(true);

        findViewById(com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_ok).setOnClickListener(this);
        findViewById(com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_more_task).setOnClickListener(this);
        findViewById(com.syrevan.com.zenvovik.R.id.iv_daily_sign_dialog_close).setOnClickListener(this);
        msgText = (TextView) findViewById(com.syrevan.com.zenvovik.R.id.tv_daily_sign_dialog_msg);
        // Replays the value set before creation, or 0 if none was set. The report below is not
        // run for this replay.
        replayingCoinCount = true;
        setCoinCount(coinCount);
        replayingCoinCount = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_ok || v.getId() == com.syrevan.com.zenvovik.R.id.iv_daily_sign_dialog_close ||
                v.getId() == com.syrevan.com.zenvovik.R.id.btn_daily_sign_dialog_more_task) {
            dismiss();
        }
    }

    /**
     * The text updates only once msgText exists. The report runs on every call except the
     * replay from onCreate, so each value set is reported once.
     */
    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
        if (msgText != null) {
            String coinCountStr = String.valueOf(coinCount);
            // The span starts where the digits first appear in the formatted text; with count 30
            // and the text "Got 30 coins", characters 4 to 6 are coloured.
            String strFull = String.format(getContext().getResources().getString(com.syrevan.com.zenvovik.R.string.daily_sign_got_coin_format), coinCount);
            SpannableString spannable = new SpannableString(strFull);
            spannable.setSpan(new ForegroundColorSpan(0xfffee94d),
                    strFull.indexOf(coinCountStr),
                    strFull.indexOf(coinCountStr) + coinCountStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgText.setText(spannable);
        }

        if (!replayingCoinCount) {
            CoinsScenesReport.report(" ", (byte) 5, coinCount);
        }
    }
}
