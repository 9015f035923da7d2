/*
 * Per-activity state holder for PelviToWebViewActivity. It copies the callbacks, ClientListener
 * and availability checker from SdkRegistry when built, and keeps the game id, title and play-time
 * counters that the activity updates and reports.
 */
package com.pelvito.sdk.h5platform.client;

import android.app.Activity;
import android.content.Intent;

import com.pelvito.sdk.availability.AvailabilityChecker;

import java.lang.ref.WeakReference;

/**
 * Description : mainly abstract activity logic, provide some common method logic.
 */
public class WebClientHelper {
    private static String TAG = "a";

    private final AvailabilityChecker checker;
    final ClientListener clientListener;
    final ClientCallbacks callbacks;
    WeakReference<Activity> activityRef;

    String appId;
    String title;

    /**
     * start of the current play period and the accumulated play time
     */
    long startTime;
    long playTime;

    /**
     * Registry values are read once here, so a component registered later is not seen, and a null
     * ClientListener makes construction throw.
     */
    public WebClientHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);

        callbacks = SdkRegistry.getInstance().clientCallbacks;

        clientListener = SdkRegistry.getInstance().clientListener;
        if (clientListener == null) {
            throw new RuntimeException("ClientListener don't allowed null.");
        }

        checker = SdkRegistry.getInstance().availabilityChecker;
    }

    final Intent getActivityIntent() {
        return activityRef.get() == null ? null : activityRef.get().getIntent();
    }
}
