package com.syrevan.com.zenvovik.logic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrevan.com.zenvovik.R;

/**
 * Tells the user that the coins held do not cover the withdraw option picked.
 */
public class CashNotEnoughDialog extends AlertDialog {

    public CashNotEnoughDialog(Context context, Activity activity) {
        super(context);
        setOwnerActivity(activity);
        setMessage(context.getString(R.string.with_draw_amount_not_enough));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
