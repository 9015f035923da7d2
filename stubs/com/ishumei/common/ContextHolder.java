/*
 * Stand-in for a member of the Shumei anti-fraud SDK (device fingerprint service, not served):
 * plain code that lets the app and the in-tree fragment of that SDK (com.ishumei.sensor) run.
 */
package com.ishumei.common;

import android.content.Context;

/**
 * The application context the SDK works with; SmAntiFraud.create sets it.
 */
public final class ContextHolder {

    public static Context appContext;

    private ContextHolder() {
    }
}
