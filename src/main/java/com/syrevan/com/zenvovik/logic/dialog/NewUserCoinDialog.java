/*
 * Announces that a new-user coin reward has arrived. Construction goes through BaseWindowDialog:
 * initContent inflates the layout, stores its views and sets the intro line, whose wording depends
 * on AdHelper.isCenterReady. The constructor then makes the dialog non-cancelable and moves it 30
 * dp up. showCoinReceived shows the dialog, fills the tip with the comma-formatted coin count,
 * builds the total with a yuan value when rate is positive, and sends a CoinAlertStat show report.
 */
package com.syrevan.com.zenvovik.logic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.com.zenvovik.AdHelper;
import com.syrevan.com.zenvovik.logic.stats.CoinAlertStat;
import com.alterel.security.util.NumberFormatter;
import com.alterel.security.util.ScreenUtil;

/**
 * 显示新用户奖励领取到账的弹窗
 */
public final class NewUserCoinDialog extends BaseWindowDialog implements View.OnClickListener {
    public Button okButton;

    private TextView tipText;
    private ImageView coinImage;
    private TextView introText;

    public NewUserCoinDialog(Context context) {
        super(context, null);

        // Neither back nor a touch outside closes this dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Replaces the y offset set by the base constructor with 30 dp upward.
        windowParams.y = -ScreenUtil.dpToPx(30);
        getWindow().setAttributes(windowParams);
    }

    @Override
    protected void initContent() {

        View mask = LayoutInflater.from(getContext()).inflate(com.syrevan.com.zenvovik.R.layout.
                dialog_input_new_user_coin, null);
        setContentView(mask);

        tipText = (TextView) mask.findViewById(com.syrevan.com.zenvovik.R.id.tv_input_present_tip);
        okButton = (Button) mask.findViewById(com.syrevan.com.zenvovik.R.id.btn_input_present_ok);
        coinImage = (ImageView) mask.findViewById(com.syrevan.com.zenvovik.R.id.cash_to_money_img);
        introText = (TextView) mask.findViewById(com.syrevan.com.zenvovik.R.id.tv_input_present_intro);

        SpannableStringBuilder builder;
        if (AdHelper.isCenterReady()) {
            builder = new SpannableStringBuilder("金币可以到我的金币页面提现哦");
        } else {
            builder = new SpannableStringBuilder("金币可以到我的金币页面查看哦");
        }
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
        // Both texts differ only at indexes 11 and 12, so span 5 to 9 colours the same four
        // characters, 我的金币, in either one.
        builder.setSpan(whiteSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        introText.setText(builder);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public int getDialogWidth() {
        Context context = getContext();
        return Math.min(
                context.getResources().getDisplayMetrics().widthPixels, ScreenUtil.dpToPx(340));
    }

    /**
     * 显示报道到账的弹窗.
     *
     * @param coin  当前到账的收入
     * @param total 总的收入
     * @param rate  分转元的比例
     */
    public void showCoinReceived(int coin, int total, int rate) {
        try {
            // Showing, formatting and reporting all sit inside the try, so any exception is only
            // printed and the steps after it, including the report, are skipped.
            super.show();
            String tip = getContext().getString(com.syrevan.com.zenvovik.R.string.type_guide_earncoin_received_text);
            // String.replace swaps every "%s" in the resource for the formatted coin count, not
            // just the first.
            tip = tip.replace("%s", NumberFormatter.formatWithCommas(String.valueOf(coin)));
            tipText.setText(tip);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(NumberFormatter.formatWithCommas(String.valueOf(total)));
            // When rate is 0 or less, or formatYuan returns null, the builder holds only the
            // comma-formatted total.
            if (rate > 0) {
                String cash = NumberFormatter.formatYuan(total, rate);
                if (cash != null) {
                    builder.append(" = ");
                    SpannableString yuanString = new SpannableString(cash);
                    // The whole yuan text is coloured #FFFF00.
                    yuanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF00")), 0, yuanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.append(yuanString);
                }
            }

            // 报道弹窗显示统计上报
            CoinAlertStat report = new CoinAlertStat(CoinAlertStat.ACTION_NEW_USER_SHOW, CoinAlertStat.SOURCE_DEFAULT);
            report.report();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
