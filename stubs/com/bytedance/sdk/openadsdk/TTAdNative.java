/*
 * Stand-in for the Pangle (TT) ad SDK class of the same name: a plain replacement with only the
 * members the app calls. It serves one placeholder ad and bills nothing.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    /**
     * Answers on the main thread with one placeholder ad per requested count (an empty code id
     * fails with 40006).
     */
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(40006, "code id is empty");
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<TTFeedAd>();
                for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                    ads.add(new TTFeedAd(slot.getCodeId(), i, slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight()));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /**
     * Answers on the main thread with one placeholder reward video, then reports it cached.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(40006, "code id is empty");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }
}
