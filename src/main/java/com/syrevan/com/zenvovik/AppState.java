package com.syrevan.com.zenvovik;

/**
 * App-wide state of the coin features: whether they are on (the cash center is ready, that is
 * withdrawing is enabled), and when a gift box was last opened.
 */
public final class AppState {

    private static final AppState INSTANCE = new AppState();

    public long lastGiftBoxOpenTime;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AdHelper.isCenterReady();
    }

    public boolean isTreasureEnabled() {
        return isEnabled();
    }

    public boolean isCashEnabled() {
        return isEnabled();
    }

    public void onGiftBoxOpen() {
        lastGiftBoxOpenTime = System.currentTimeMillis();
    }
}
