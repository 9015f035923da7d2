package com.syrevan.com.zenvovik;

/**
 * The operations CashCenter forwards one to one to its delegate.
 */
public interface CashCenterApi {
    void setMode(final byte mode);

    void setTimeout(final long timeout);

    void setChannel(final String channel);

    void setDebug(final boolean debug);

    void start();

    void setEnabled(final boolean enabled);

    void stop();

    boolean isReady();

    boolean isLoggedIn();

    String getVersion();

    void release();
}
