package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.WithdrawParams;
import com.syrevan.com.zenvovik.logic.model.Refreshable;
import com.syrevan.com.zenvovik.util.MoneyFormatter;

/**
 * Shows the withdraw option picked (WithdrawParams, its amount in fen) in yuan for confirmation;
 * on confirm the withdraw page reloads its balance and options. (The payout request itself is not
 * part of this code.)
 */
public class WithdrawConfirmDialog extends AlertDialog {

    public WithdrawConfirmDialog(Activity activity, final Refreshable refreshable) {
        super(activity);
        setMessage(activity.getString(R.string.with_draw_confirm_format,
                MoneyFormatter.format(Float.parseFloat(WithdrawParams.amount) / 100)));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (refreshable != null) {
                    refreshable.refresh();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
