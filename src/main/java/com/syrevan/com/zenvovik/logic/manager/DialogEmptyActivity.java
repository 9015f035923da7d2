/*
 * Activity used only to host a dialog. With extra dialog_target 1 it shows a CoinResultDialog
 * built from total_coin and add_coin, and it finishes itself when that dialog is dismissed.
 * Missing extras or any other target return early with nothing shown.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;

/**
 * 空壳Activity, 仅用于承载Dialog, Dialog关闭时finish掉本Activity
 */
public class DialogEmptyActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        int dialogTarget = bundle.getInt("dialog_target", -1);
        if (dialogTarget == -1) {
            return;
        }

        if(dialogTarget == 1)
        {
            final int total = intent.getIntExtra("total_coin", 0);
            final int add = intent.getIntExtra("add_coin", 0);

            // Passes the balance before and after the grant: total 300 with add 50 gives 250 and
            // 300.
            CoinResultDialog  mCoinResultDialog = new CoinResultDialog(this, total - add,total);

            mCoinResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            mCoinResultDialog.show();
        }
    }

    @Override protected void onPause() {
        // Zero animations here make the activity leave without a transition animation.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
