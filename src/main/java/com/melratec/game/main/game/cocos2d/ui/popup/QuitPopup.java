/*
 * Builds a two-button SimpleAlertDialog for the running game. Cancel only closes it, while quit
 * closes it and then finishes the CocosGameActivity returned by getContext, unless that activity
 * is already finishing. The game title is read from the shared GameState when the popup is
 * constructed.
 */
package com.melratec.game.main.game.cocos2d.ui.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melratec.game.cn.R;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.playing.server.GameState;

import java.lang.ref.WeakReference;

import ks.cm.antivirus.common.ui.SimpleAlertDialog;

public class QuitPopup {
    public static final String TAG = "a";

    public SimpleAlertDialog popup = null;
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so the popup does not keep a destroyed activity in memory; callers must check
     * get() for null.
     */
    WeakReference<Activity> activityRef;
    /**
     * Static, so each new QuitPopup overwrites it; it becomes the empty string when GameState
     * holds no game info.
     */
    private static String gameTitle;

    public final void dismiss() {
        // Safe to call repeatedly: it does nothing when no dialog exists or the dialog is already
        // hidden.
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    public QuitPopup(Activity activity) {
        PlayGameInfoBean gameInfo = GameState.InstanceHolder.getInstance().gameInfo;
        gameTitle = gameInfo != null ? gameInfo.getGameTitle() : "";

        activityRef = new WeakReference<Activity>(activity);

        dismiss();
        popup = new SimpleAlertDialog(activityRef.get());
        popup.setContent(R.string.game_pop_up);
        popup.showContent();
        popup.setTitleVisibility(View.GONE);
        popup.setCancelButton(R.string.game_pop_cancel, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        popup.setLogoutButton(R.string.game_pop_quit, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();

                // The cast throws ClassCastException if getContext returns anything other than a
                // CocosGameActivity.
                CocosGameActivity context = (CocosGameActivity) CocosGameActivity.getContext();
                if (!context.isFinishing()) {
                    context.finishSelf();
                }
            }
        });
    }
}
