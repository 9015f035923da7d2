/*
 * Stand-in for the GDT (Tencent) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder reward video and bills nothing.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
