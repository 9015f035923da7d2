package com.syrevan.com.zenvovik;

/**
 * Every method forwards to the static delegate, so delegate must be assigned before any call.
 * Until then each call throws NullPointerException.
 */
public final class CashCenter implements CashCenterApi {
    public static CashCenterApi delegate = null;

    public static CashCenterApi getInstance() {
        // An unset delegate is only reported through the printed stack trace. The method still
        // returns the null delegate.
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
    public final void start() {
        delegate.start();
    }

    @Override
    public final void setChannel(final String channel) {
        delegate.setChannel(channel);
    }

    @Override
    public final void stop() {
        delegate.stop();
    }

    @Override
    public final void setTimeout(final long timeout) {
        delegate.setTimeout(timeout);
    }

    @Override
    public final void setMode(final byte mode) {
        delegate.setMode(mode);
    }

    @Override
    public final boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public final boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }

    @Override
    public final void setDebug(final boolean debug) {
        delegate.setDebug(debug);
    }

    @Override
    public final void setEnabled(final boolean enabled) {
        delegate.setEnabled(enabled);
    }

    @Override
    public final String getVersion() {
        return delegate.getVersion();
    }


    @Override
    public final void release() {
        delegate.release();
    }
}
