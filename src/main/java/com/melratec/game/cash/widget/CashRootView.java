/*
 * Wraps the energy meter with a tip label whose timers run on the main thread's handler. The first
 * construction ever, judged by a stored preference, shows a guide tip for 10 seconds and records
 * that it was shown. Later, the meter's tip callback shows the coins-full tip at most once ever.
 * Each shown tip hides itself after a delay, and a later call replaces that delay.
 */
package com.melratec.game.cash.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.sp.GlobalPref;

public class CashRootView extends RelativeLayout {
    public TextView tipView;
    private View rootView;
    private CashEnergyContainer energyContainer;
    private boolean tipShowing = false;
    private Context context;
    /**
     * Shared by all tip timers; hideTipDelayed clears everything on it, so only the latest hide is
     * pending.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public CashRootView(Context context) {
        this(context, null);
    }

    public CashRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CashRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cash_energy_view_container, this);
        energyContainer = (CashEnergyContainer) rootView.findViewById(R.id.cash_container);
        tipView = (TextView) rootView.findViewById(R.id.tip_tv);
        tipView.setVisibility(GONE);

        // 新手引导
        if (!GlobalPref.getInstance(0).getBoolean("game_new_user_guide", false)) {
            showTip("点击这里领取金币");
            GlobalPref.getInstance(0).putBoolean("game_new_user_guide", true);
            tipShowing = true;
            // Called after showTip, so it replaces showTip's 5-second hide and the guide tip stays
            // for 10 seconds.
            hideTipDelayed(10 * 1000);
        }

        energyContainer.setOnTipChangeListener(new CashEnergyContainer.OnTipChangeListener() {
            @Override public void onTipChange() {
                GlobalPref.getInstance(0).putBoolean("game_new_user_guide", true);
                // game_full_coins keeps the coins-full tip to one showing across launches; the
                // guide flag is set too, so the first-run tip no longer appears.
                if (!GlobalPref.getInstance(0).getBoolean("game_full_coins", false)){
                    showTip("金币已满，点击领取！");
                    GlobalPref.getInstance(0).putBoolean("game_full_coins", true);
                }
            }
        });
    }
    private void hideTipDelayed(long delayMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override public void run(){
                hideTip();
            }
        }, delayMillis);
    }

    public final void hideTip() {
        // Outside an Activity context, or once the Activity is finishing, the tip is left as it
        // is.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            tipView.setVisibility(GONE);
        }
    }

    public final void showTip(String tip) {
        hideTipDelayed(5 * 1000);
        tipView.setVisibility(VISIBLE);
        tipView.setText(tip);
        tipShowing = false;
    }
}
