/*
 * Process-wide singleton where the host app stores its SDK components in public fields before the
 * game activity starts. WebClientHelper reads the callbacks, listener and availability checker
 * from it, and getActivityRef exposes the latest game activity.
 */
package com.pelvito.sdk.h5platform.client;

import android.app.Activity;
import android.content.Context;

import com.pelvito.sdk.availability.AvailabilityChecker;
import com.pelvito.sdk.marker.Marker;
import com.pelvito.sdk.params.ParamSource;
import com.pelvito.sdk.support.SupportChecker;

import java.lang.ref.WeakReference;

/**
 * Description : holds the client components registered with the sdk
 */
public class SdkRegistry {
    private static volatile SdkRegistry instance;
    public Context context;
    public ParamSource paramSource;
    public AvailabilityChecker availabilityChecker;
    public SupportChecker supportChecker;
    public ClientListener clientListener;
    public ClientCallbacks clientCallbacks;
    public Marker marker;

    private SdkRegistry() {
    }

    /**
     * Double-checked locking: the volatile field ensures a thread that sees a non-null instance
     * also sees it fully constructed.
     */
    public static SdkRegistry getInstance() {
        if (instance == null) {
            synchronized (SdkRegistry.class) {
                if (instance == null) {
                    instance = new SdkRegistry();
                }
            }
        }
        return instance;
    }

    public static WeakReference<Activity> getActivityRef() {
        return PelviToWebViewActivity.activityRef;
    }
}
