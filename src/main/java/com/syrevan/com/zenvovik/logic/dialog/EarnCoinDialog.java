package com.syrevan.com.zenvovik.logic.dialog;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.util.MoneyFormatter;

/**
 * Reward dialog of the earn-coin flow: a loading state while the apply and add requests run,
 * then the coins granted with the new total (and its value in yuan), or a message with an action
 * button when the grant failed.
 */
public class EarnCoinDialog extends BaseWindowDialog implements View.OnClickListener {

    public int rewardType;
    public boolean doubleEnabled = true;
    public boolean isDoubleError;
    public boolean needLogin;

    public TextView titleView;
    public View coinView;
    public TextView rewardView;
    public View totalCoinLayout;
    public ImageView totalCoinIcon;
    public TextView totalCoinText;
    public TextView messageText;
    public TextView tipsText;
    public TextView countdownText;
    public ImageView closeIcon;
    public TextView actionButton;
    public View adContainer;
    public TextView doubleButton;
    private ProgressBar loadingView;

    public EarnCoinDialog(Context context, IBinder windowToken) {
        super(context, windowToken);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.dialog_earn_coin);
        titleView = (TextView) findViewById(R.id.earn_coin_title);
        coinView = findViewById(R.id.earn_coin_icon);
        rewardView = (TextView) findViewById(R.id.earn_coin_reward);
        totalCoinLayout = findViewById(R.id.earn_coin_total_layout);
        totalCoinIcon = (ImageView) findViewById(R.id.earn_coin_total_icon);
        totalCoinText = (TextView) findViewById(R.id.earn_coin_total);
        messageText = (TextView) findViewById(R.id.earn_coin_message);
        tipsText = (TextView) findViewById(R.id.earn_coin_tips);
        countdownText = (TextView) findViewById(R.id.earn_coin_countdown);
        closeIcon = (ImageView) findViewById(R.id.earn_coin_close);
        actionButton = (TextView) findViewById(R.id.earn_coin_action);
        adContainer = findViewById(R.id.earn_coin_ad_container);
        doubleButton = (TextView) findViewById(R.id.earn_coin_double);
        loadingView = (ProgressBar) findViewById(R.id.earn_coin_loading);
        closeIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        rewardView.setVisibility(loading ? View.GONE : View.VISIBLE);
        closeIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
        doubleButton.setVisibility(loading || !doubleEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows coin as granted and total as the new balance; a coinRate above 0 is the number of coins
     * to one yuan and adds the total's value in yuan.
     */
    public void showReward(int coin, int total, int coinRate) {
        rewardView.setText("+" + coin);
        String totalText = String.valueOf(total);
        if (coinRate > 0) {
            totalText += " ≈ " + MoneyFormatter.format(total / (float) coinRate) + "元";
        }
        totalCoinText.setText(totalText);
        totalCoinLayout.setVisibility(View.VISIBLE);
        totalCoinIcon.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
