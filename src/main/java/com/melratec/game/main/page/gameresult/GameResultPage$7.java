package com.melratec.game.main.page.gameresult;

import android.view.View;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.security.NetworkUtils;

/**
 * Opens the opponent's record only when the network is available; otherwise it shows the
 * network-unavailable popup instead.
 */
final class GameResultPage$7 implements View.OnClickListener {
    final GameResultPage page;

    GameResultPage$7(GameResultPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            NetworkUtils.showNetworkUnavailablePopup(page.activity);
            return;
        }
        page.pageHost.actionListener.showOpponentRecord();
    }
}
