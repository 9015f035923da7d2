/*
 * Shows the wallet header with total coins, today's coins and a withdraw button. A tap on the
 * withdraw button opens WithdrawCashActivity if LoginSDK reports a phone or WeChat login;
 * otherwise it opens LoginChooseActivity with the argument "2".
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.activity.LoginChooseActivity;
import com.syrevan.com.zenvovik.logic.activity.WithdrawCashActivity;
import com.cmcm.cn.loginsdk.LoginSDK;

public final class WalletHeaderView extends RelativeLayout implements View.OnClickListener {

    private final TaskCenterPage host;
    private TextView totalCoinView;
    private TextView todayCoinView;
    private TextView withdrawView;
    private RelativeLayout walletContainer;
    private Context context;

    public WalletHeaderView(Context context, TaskCenterPage host) {
        super(context, null, 0);

        this.context = context;
        this.host = host;

        View v = LayoutInflater.from(context).inflate(R.layout.layout_wallet_header, this);

        totalCoinView = (TextView) v.findViewById(R.id.tv_total_coin);
        todayCoinView = (TextView) v.findViewById(R.id.tv_today_coin);
        withdrawView = (TextView) v.findViewById(R.id.coin_withdraw);
        walletContainer = (RelativeLayout) v.findViewById(R.id.layout_wallet_container);
        // The withdraw button is the only view given this listener, and onClick also checks its
        // id.
        this.withdrawView.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.coin_withdraw) {
            // Either login type is enough; with neither, the user is sent to the login chooser and
            // no withdraw screen is opened.
            if (LoginSDK.isPhoneLoginSP() || LoginSDK.isWeChatLoginSP()) {
                Intent intent = new Intent(v.getContext(), WithdrawCashActivity.class);
                v.getContext().startActivity(intent);
            } else {
                LoginChooseActivity.startFromContext(v.getContext(),"2");
            }
        }
    }
}
