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
    View createAdView();

    /**
     * Receives only down and move events; the web view still handles each touch.
     */
    void onTouch(MotionEvent event);

    void onShare(String content);

    /**
     * Game session
     */
    void onGameCreate();

    void onGameStart();

    void onGamePause();

    void onGameResume();

    void onGameOver();

    void onGameLoaded();

    void onGameStop();

    /**
     * Keys: KEY_PLAYTIME in milliseconds, KEY_GAMETITLE, KEY_GAMEID and KEY_SOURCE.
     */
    void onSessionEnd(Map<String, Object> params);

    /**
     * Page session
     */
    void onResumeActivity();

    void onPauseActivity();

    void onBackPressed();

    void onLogEvent(String action, String label, boolean isUnique);

    /**
     * Score upload: mode, score, level and whether the level was passed. applyViewport is the
     * normal upload, applyLayout the immediate one.
     */
    void applyViewport(int mode, int score, int level, boolean isPass);

    void applyLayout(int mode, int score, int level, boolean isPass);


    /**
     * be deprecated
     *
     * @return params
     */
    @Deprecated
    Map<String, Object> getParams();
}
