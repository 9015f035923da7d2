/*
 * Click listener for the earn-coin dialog's close button; it reaches the dialog through the
 * manager held by the given DialogHolder.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.view.View;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.stats.CoinAlertStat;

/**
 * 赚金币弹窗关闭按钮点击监听
 */
final class CloseDialogClickListener implements View.OnClickListener {
    /**
     * Read on each click, so it sees whatever dialog the manager holds at that moment.
     */
    final ZenvoVikManager.DialogHolder holder;

    CloseDialogClickListener(ZenvoVikManager.DialogHolder holder) {
        this.holder = holder;
    }

    /**
     * Dismisses first, then reports OP_8 and coins-details action 2. holder.manager.dialog
     * must be non-null.
     */
    @Override public void onClick(View v) {
        holder.manager.dialog.dismiss();
        new CoinAlertStat(CoinAlertStat.OP_8, CoinAlertStat.SOURCE_DEFAULT).report();
        CashCenter.getInstance().reportCoinsDetails((byte) 2);
    }
}
