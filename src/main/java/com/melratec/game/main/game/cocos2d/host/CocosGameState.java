/*
 * Groups what a running Cocos game screen needs to reach: the result listener, the result page,
 * the game info, a game manager and the owning Activity, which is held only through a weak
 * reference.
 */
package com.melratec.game.main.game.cocos2d.host;

import android.app.Activity;

import com.melratec.game.main.manager.GameManager;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.page.gameresult.GameResultPage2;

import java.lang.ref.WeakReference;

/**
 * CocosGame的状态对象
 */
public final class CocosGameState {
    public GameResultMgr.OnGameResultBean resultListener;
    public GameResultPage2 resultPage;
    public WeakReference<Activity> activityRef;
    public PlayGameInfoBean gameInfo;

    public GameManager gameHelper;

    public CocosGameState(Activity activity) {
        // The weak reference lets the Activity be collected even while this state object stays
        // reachable; readers must handle a null get().
        activityRef = new WeakReference<>(activity);
    }
}
