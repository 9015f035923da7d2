/*
 * Owns one RewardVideoAD from the com.qq.e SDK and receives all its callbacks, split by phase:
 * load and cache go to loadListener; show, click, completion and close go to fullListener; errors
 * follow the stage field. Channels set stage 0 and loadListener before loading; GdtRewardAd sets
 * stage 1 before showing and installs fullListener through setListener.
 */
package com.cmcm.ad.g.a.reward;

import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 *
 * @ClassName: RewardVideoAdHolder
 */
public final class RewardVideoAdHolder implements RewardVideoADListener {
    public RewardVideoAD rewardVideoAd;
    public int stage = 0; // 0 为加载阶段，1 为展示阶段
    public LoadListener loadListener;
    FullScreenListener fullListener;

    public RewardVideoAdHolder(Context context, String parameterId) {
        String[] splitOut = null;
        // The id must be two parts joined by one underscore, e.g. "p_a" gives placement "p" and ad
        // id "a"; "p_a_b" or "pa" leaves rewardVideoAd null.
        if (parameterId.contains("_")) {
            splitOut = parameterId.split("_");
        }
        if (splitOut != null && splitOut.length == 2) {
            String placementId = splitOut[0];
            String adId = splitOut[1];
            rewardVideoAd = new RewardVideoAD(context, placementId, adId, this);
        }
    }

    @Override
    public void onADLoad() {
        if (loadListener != null) {
            loadListener.onLoad();
        }
    }

    @Override
    public void onVideoCached() {
        if (loadListener != null) {
            loadListener.onCache();
        }
    }

    @Override
    public void onADShow() {
        if (fullListener != null) {
            fullListener.onShow();
        }
    }

    /**
     * Exposure is ignored; only onADShow drives the show event.
     */
    @Override
    public void onADExpose() {

    }

    /**
     * The SDK's reward event is dropped, so no onRewardVerify reaches the caller for ads from this
     * holder.
     */
    @Override
    public void onReward() {

    }

    @Override
    public void onADClick() {
        if (fullListener != null) {
            fullListener.onClick();
        }
    }

    @Override
    public void onVideoComplete() {
        if (fullListener != null) {
            fullListener.onComplete();
        }
    }

    @Override
    public void onADClose() {
        if (fullListener != null) {
            fullListener.onClose();
        }
    }

    @Override
    public void onError(AdError adError) {
        if (adError == null) {
            return;
        }
        // In stage 1 fullListener is called without a null check; any stage other than 0 or 1
        // drops the error.
        if (stage == 0 && loadListener != null) {
            loadListener.onError(adError.getErrorCode(), adError.getErrorMsg());
        } else if (stage == 1) {
            fullListener.onError(adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    public interface LoadListener {
        void onLoad();

        void onCache();

        void onError(int code, String msg);
    }

    public interface FullScreenListener {
        void onShow();

        void onClick();

        void onComplete();

        void onClose();

        void onError(int errorCode, String msg);
    }

}
