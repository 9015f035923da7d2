/*
 * Builds an exit confirmation dialog: its cancel button only closes it, and its quit button closes
 * it and finishes the running CocosGameActivity. The constructor reads the current game title from
 * the GameState singleton, holds the activity weakly and sets up the dialog without a title.
 * ShowDialogTask later shows the dialog, but only after checking the weak reference, so nothing is
 * shown over a collected or finishing activity.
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

/**
 * Exit confirmation dialog. It is built in the constructor and shown only through ShowDialogTask on
 * the main-thread handler.
 */
public class ExitPopup {
    public static final String TAG = "a";

    /**
     * Held weakly so the popup does not keep the activity alive.
     */
    WeakReference<Activity> activityRef;
    public SimpleAlertDialog dialog = null;
    public Handler handler = new Handler(Looper.getMainLooper());
    private static String gameTitle;

    public ExitPopup(Activity activity) {
        GameState session = GameState.InstanceHolder.getInstance();
        PlayGameInfoBean gameInfo = session.gameInfo;
        // Falls back to an empty title when the session has no game info.
        gameTitle = gameInfo != null ? gameInfo.getGameTitle() : "";
        activityRef = new WeakReference<>(activity);
        dismiss();
        dialog = new SimpleAlertDialog(activityRef.get());
        dialog.setContent(R.string.game_pop_up);
        dialog.showContent();
        dialog.setTitleVisibility(View.GONE);
        dialog.setCancelButton(R.string.game_pop_cancel, new View.OnClickListener() {
            @Override public final void onClick(View view) {
                ExitPopup.this.dismiss();
            }
        });
        dialog.setLogoutButton(R.string.game_pop_quit, new View.OnClickListener() {
            @Override public final void onClick(View v) {
                ExitPopup.this.dismiss();
                // The activity to finish comes from the static context, not activityRef, and the
                // cast throws if that context is not a CocosGameActivity.
                CocosGameActivity activity = (CocosGameActivity) CocosGameActivity.getContext();
                if (!activity.isFinishing()) {
                    activity.finishSelf();
                }
            }
        });
    }

    public final void dismiss() {
        // Does nothing when no dialog exists yet or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    static final class ShowDialogTask implements Runnable {
        final ExitPopup popup;

        public ShowDialogTask(ExitPopup popup) {
            this.popup = popup;
        }

        @Override public final void run() {
            if (this.popup.activityRef.get() != null && !this.popup.activityRef.get().isFinishing() && this.popup.dialog != null) this.popup.dialog.show();
        }
    }
}
