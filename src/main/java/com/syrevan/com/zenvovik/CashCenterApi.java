/*
 * Lists the operations that CashCenter forwards to its delegate, which any delegate must
 * implement; no behaviour is defined here.
 */
package com.syrevan.com.zenvovik;

public interface CashCenterApi {
    void reportCoinsDetails(final byte action);

    void reportKnifeGameTime(final long seconds);

    void setAvatar(final String avatarUrl);

    void setTreasureNewbie(final boolean newbie);

    void refreshBalance();

    void setNeedTreasureGuide(final boolean need);

    void reportGameTab();

    boolean isWithdrawEnabled();

    boolean isTreasureNewbie();

    String getSmDeviceId();

    void completeWithdrawNewerTask();
}
