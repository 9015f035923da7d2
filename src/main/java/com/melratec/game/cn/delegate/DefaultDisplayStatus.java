/*
 * AdDisplayStatus stub that always reports not visible, not playing and status 0, whatever the
 * ad's real state.
 */
package com.melratec.game.cn.delegate;

import com.cmcm.ad.engine.ad.view.AdDisplayStatus;

/**
 * 
 * 默认状态
 * 
 */
public class DefaultDisplayStatus implements AdDisplayStatus {
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getStatus() {
        return 0;
    }
}
