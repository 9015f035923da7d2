/*
 * Routes cash-center calls through a static delegate that is set from outside. getInstance hands
 * back that delegate itself, and each instance method forwards straight to it with the same
 * arguments and result. The delegate must therefore be assigned before any of these calls are
 * made.
 */
package com.syrevan.com.zenvovik;

public final class CashCenter implements CashCenterApi {
    /**
     * Starts as null and nothing in this class assigns it, so the owner of the real implementation
     * has to set it.
     */
    public static CashCenterApi delegate = null;

    public static CashCenterApi getInstance() {
        // When no delegate is set, the exception is thrown and caught at once just to print a
        // stack trace, and null is still returned to the caller.
        if (delegate == null) {
            try {
                throw new Exception("cash center library not init!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return delegate;
    }

    @Override
    public final void refreshBalance() {
        delegate.refreshBalance();
    }

    @Override
    public final void setAvatar(final String avatarUrl) {
        delegate.setAvatar(avatarUrl);
    }

    @Override
    public final void reportGameTab() {
        delegate.reportGameTab();
    }

    @Override
    public final void reportKnifeGameTime(final long seconds) {
        delegate.reportKnifeGameTime(seconds);
    }

    @Override
    public final void reportCoinsDetails(final byte action) {
        delegate.reportCoinsDetails(action);
    }

    @Override
    public final boolean isWithdrawEnabled() {
        return delegate.isWithdrawEnabled();
    }

    @Override
    public final boolean isTreasureNewbie() {
        return delegate.isTreasureNewbie();
    }

    @Override
    public final void setTreasureNewbie(final boolean newbie) {
        delegate.setTreasureNewbie(newbie);
    }

    @Override
    public final void setNeedTreasureGuide(final boolean need) {
        delegate.setNeedTreasureGuide(need);
    }

    @Override
    public final String getSmDeviceId() {
        return delegate.getSmDeviceId();
    }


    @Override
    public final void completeWithdrawNewerTask() {
        delegate.completeWithdrawNewerTask();
    }
}
