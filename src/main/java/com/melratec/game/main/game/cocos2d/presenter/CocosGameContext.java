/*
 * Bundles what a game's result flow needs: the activity, result presenter, session info, result
 * bean and router, all as public fields that callers set.
 */
package com.melratec.game.main.game.cocos2d.presenter;

import android.app.Activity;

import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.page.gameresult.GameResultPresenter;
import com.melratec.game.main.router.Router;

import java.lang.ref.WeakReference;

public final class CocosGameContext{

    /**
     * Weak so the activity can still be collected; get() may return null once it is gone.
     */
    public WeakReference<Activity> activityRef;
    public GameResultPresenter resultPage;
    public PlayGameInfoBean gameInfo;
    public GameResultMgr.OnGameResultBean resultBean;
    public Router router;

    public CocosGameContext(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
