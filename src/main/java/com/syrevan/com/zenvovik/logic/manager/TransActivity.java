/*
 * Hosting activity for gift-box dialogs. launchTreasureDialog starts it from the application
 * context with target 2 to show a result, and onCreate also accepts target 1 to show the gift box
 * itself. Each dialog finishes the activity when dismissed. A HomeReceiver built with this
 * activity as its listener is registered on the application context while the activity is resumed
 * and unregistered on pause. Home-key events received by onHomeKey are forwarded to the dialogs
 * recorded in dialogRefs.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.HomeReceiver;
import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗中转Activity, 弹窗关闭时finish掉本Activity
 */
public class TransActivity extends Activity implements HomeReceiver.HomeKeyListener{
    private HomeReceiver homeReceiver;

    /**
     * Keyed by the dialog's hashCode; the weak references let a dismissed dialog be collected
     * without its entry being removed.
     */
    private HashMap<Integer, WeakReference<HomeReceiver.HomeKeyListener>> dialogRefs = new HashMap<>();

    /**
     * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start the activity. The
     * target-2 branch of onCreate reads only the code, message, new-coin and total extras put
     * here.
     */
    public static void launchTreasureDialog(int newCoin, int total, int boxCount, int rewardVideoNum, int nativeAdCount, boolean isNewbie, int code, String msg) {
        Context context = GameSdk.getInstance().appContext;

        Intent intent = new Intent(context, TransActivity.class);
        intent.putExtra("target", 2);
        intent.putExtra("treasure_coin_newcoin", newCoin);
        intent.putExtra("treasure_coin_total", total);
        intent.putExtra("treasure_box_num", boxCount);
        intent.putExtra("treasure_reward_ads", rewardVideoNum);
        intent.putExtra("treasure_native_ads", nativeAdCount);
        intent.putExtra("gifts_is_newbie", isNewbie);
        intent.putExtra("treasure_code", code);
        intent.putExtra("treasure_msg", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Forwards the event only to listeners that are still alive and whose shouldIntercept returns
     * true; null entries and cleared references are skipped.
     */
    @Override public void onHomeKey() {
        for (Map.Entry<Integer, WeakReference<HomeReceiver.HomeKeyListener>> entry : dialogRefs
                .entrySet()) {
            WeakReference<HomeReceiver.HomeKeyListener> ref = entry.getValue();
            if (ref == null) {
                continue;
            }
            HomeReceiver.HomeKeyListener listener = ref.get();
            if (listener != null && listener.shouldIntercept()) {
                listener.onHomeKey();
            }
        }
    }

    /**
     * Always true, so any holder that checks this before delivering the home key will deliver it.
     */
    @Override public boolean shouldIntercept() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();

        // Target 1 shows the gift box, target 2 the outcome of opening it; other values go
        // straight to receiver setup.
        int target = in.getIntExtra("target", 0);
        switch (target) {
            case 1:
                int gift = in.getIntExtra("gifts", 0);
                int jili = in.getIntExtra("gifts_jili", 0);
                int ad = in.getIntExtra("gifts_adver", 0);
                boolean isNewbie = in.getBooleanExtra("gifts_is_newbie", false);

                // A zero or negative gift count logs the rejected value and finishes at once
                // without a dialog.
                if (gift <= 0) {
                    AppLog.logToFile(
                            "_gift",
                            "TARGET_TREASURE_DIALOG reject: gift=" + gift);
                    finish();
                    return;
                }

                // The decor view's window token is handed to TreasureManager, which returns the
                // dialog; its dismiss listener finishes this activity.
                Dialog treasureDialog = TreasureManager.getInstance().showGiftBoxDialog(this,
                                                                                        getWindow().getDecorView().getWindowToken(),
                                                                                        gift,
                                                                                        jili,ad,
                        isNewbie,
                                                                                        new DialogInterface.OnDismissListener() {
                                                                                            @Override
                                                                                            public void onDismiss(
                                                                                                    DialogInterface dialog) {
                                                                                                finish();
                                                                                                AppLog.logToFile(
                                                                                                        "_gift",
                                                                                                        "BoxDialog dismiss>finish TransActivity");
                                                                                            }
                                                                                        });

                // The cast requires the returned dialog to implement HomeKeyListener; otherwise a
                // ClassCastException is thrown here.
                dialogRefs.put(treasureDialog.hashCode(),
                               new WeakReference<HomeReceiver.HomeKeyListener>((HomeReceiver.HomeKeyListener)treasureDialog));
                break;
            case 2:
                // Outcome of opening a gift box: code 0 shows the coins granted over the new
                // total, any other code shows the server's message.
                int code = in.getIntExtra("treasure_code", 0);
                if (code != 0) {
                    String msg = in.getStringExtra("treasure_msg");
                    // An empty message falls back to the net_error string, and the activity
                    // finishes right after the toast.
                    Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                int newCoin = in.getIntExtra("treasure_coin_newcoin", 0);
                int total = in.getIntExtra("treasure_coin_total", 0);
                // The dialog gets the balance before and after the grant: newCoin 50 with total
                // 300 gives 250 and 300.
                CoinResultDialog resultDialog = new CoinResultDialog(this, total - newCoin, total);
                resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                resultDialog.show();
                break;
        }

        // Created after the switch. The early-return branches have already called finish, and
        // Android then goes straight to onDestroy without calling onResume or onPause, which
        // dereference this receiver.
        homeReceiver = new HomeReceiver(this);
    }

    @Override protected void onResume() {
        super.onResume();
        HomeReceiver receiver = homeReceiver;
        // The registered flag keeps onResume from registering twice; a failed registration is
        // printed and leaves the flag false.
        if (!receiver.registered) {
            Context context = GameSdk.getInstance().appContext;
            if (context != null) {
                try {
                    context.registerReceiver(receiver, receiver.closeDialogFilter);
                    receiver.registered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        HomeReceiver receiver = homeReceiver;
        if (receiver.registered) {
            Context context = GameSdk.getInstance().appContext;
            try {
                // The flag is cleared before unregistering, so a failing unregister still lets the
                // next onResume register again.
                receiver.registered = false;
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Logs which target the activity was started with when it is destroyed.
        Intent in = getIntent();
        AppLog.logToFile("TransActivity",
                         "onDestroy: target=" + (in == null ? "null" : in.getIntExtra("target", 0)));
    }
}
