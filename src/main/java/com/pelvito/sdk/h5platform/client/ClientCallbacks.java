package com.pelvito.sdk.h5platform.client;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

/**
 * Description : client callbacks for the game page.
 */
public interface ClientCallbacks {

    void onNewIntent(Intent intent);

    /**
     * May return null, in which case no ad view is added.
     */
    View createRewardVideoAdView();

    /**
     * Receives only down and move events; the web view still handles each touch.
     */
    void onUserTouch(MotionEvent event);

    void onShare(String content);

    /**
     * Game session
     */
    void onGameSessionStart();

    void onGameStart();

    void onGamePause();

    void onGameResume();

    void onGameOver();

    void onGameLoaded();

    /**
     * Keys: KEY_PLAYTIME in milliseconds, KEY_GAMETITLE, KEY_GAMEID and KEY_SOURCE.
     */
    void onGameEnd(Map<String, Object> params);

    /**
     * Page session
     */
    void onPageResume();

    void onPagePause();

    void onBackPressed();

    void onLogEvent(String action, String label, boolean isUnique);

    /**
     * Layout related
     */
    void applyLayout(int height, int width, int offset, boolean isLandscape);

    void updateLayout(int height, int width, int offset, boolean isLandscape);


    /**
     * be deprecated
     *
     * @return params
     */
    @Deprecated
    Map<String, Object> getParams();
}
