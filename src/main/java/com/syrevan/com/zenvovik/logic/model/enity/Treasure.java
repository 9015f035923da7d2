/*
 * Describes one treasure won by the player as counts of reward and native ads plus a newbie flag.
 * Static helpers sum those counts or look for a newbie treasure across a list. Each helper returns
 * 0 or false for a null or empty list and skips null entries. The class is neither Parcelable nor
 * annotated for Gson.
 */
package com.syrevan.com.zenvovik.logic.model.enity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * @Package Name : com.syrevan.com.zenvovik.logic.model.enity
 * @Description : 返回的宝藏（可抽广告奖励）的基类
 */
@Keep
public class Treasure {
    /**
     * 展现数量
     */
    public int     rewardAds = 0;
    /**
     * 悬浮窗数量
     */
    public int     nativeAds = 0;
    /**
     * 是否是新人宝藏
     */
    public boolean isNewbie  = false;

    public Treasure(int rewardAds, int nativeAds, boolean newbie) {
        this.rewardAds = rewardAds;
        this.nativeAds = nativeAds;
        this.isNewbie = newbie;
    }


    /**
     * 统计所有的展现类型广告的数量
     *
     * @param treasures 点击获取的宝藏信息
     * @return 统计之后的数目
     */
    public static int getTotalRewardAds(List<Treasure> treasures) {
        if (null == treasures || treasures.size() == 0) {
            return 0;
        }
        int total = 0;
        // Null entries are skipped rather than counted: [{rewardAds 2}, null, {rewardAds 3}] gives
        // 5.
        for (Treasure treasure : treasures) {
            if (null != treasure) {
                total += treasure.rewardAds;
            }
        }
        return total;
    }


    /**
     * 统计所有悬浮窗类型广告的数量
     *
     * @param treasures 点击获取的宝藏信息集合
     * @return 悬浮窗信息统计数目
     */
    public static int getTotalNativeAds(List<Treasure> treasures) {
        if (null == treasures || treasures.size() == 0) {
            return 0;
        }
        int total = 0;
        for (Treasure treasure : treasures) {
            if (null != treasure) {
                total += treasure.nativeAds;
            }
        }
        return total;
    }

    /**
     * 统计所有广告类型的数量
     * 广告类型包含 rewardAds and  nativeAds
     *
     * @param treasures 点击获取的宝藏信息
     * @return 统计之后的数目
     */
    public static int getTotalAds(List<Treasure> treasures) {
        // Walks the list twice, once per count. With treasures {rewardAds 2, nativeAds 1} and {3,
        // 0} the result is 5 + 1 = 6.
        return getTotalRewardAds(treasures) + getTotalNativeAds(treasures);
    }


    /**
     * 判断是否有新人宝藏
     *
     * @return 是否点击到了新人宝藏
     */
    public static boolean hasNewbieTreasure(List<Treasure> treasures) {

        if (null == treasures || treasures.size() == 0) {
            return false;
        }

        // Returns on the first non-null entry with isNewbie set, so later entries are not
        // examined.
        for (Treasure treasure : treasures) {
            if (null != treasure && treasure.isNewbie) {
                return true;
            }

        }

        return false;
    }


}
