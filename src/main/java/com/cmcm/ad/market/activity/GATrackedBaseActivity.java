/*
 * Adds time-on-screen accounting to BaseActivity. Each onStart stamps startTime, and each onStop
 * turns the time since that stamp into whole seconds and credits them to an AppUsageTracker bucket
 * chosen by the suffix of the runtime class name. isFinishing also reports true once onDestroy has
 * begun.
 */
package com.cmcm.ad.market.activity;

import android.os.Bundle;

import com.cmcm.ad.utils.AppUsageTracker;
import com.cmcm.ad.utils.NetworkUtils;

public class GATrackedBaseActivity extends BaseActivity {
    private long startTime = 0;
    private boolean destroyed = false;
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!reported) {

            NetworkUtils.isAdEnvironmentReady(this);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        long endTime = System.currentTimeMillis();
        // Milliseconds are truncated to whole seconds, so 2999 ms counts as 2; startTime moves to
        // endTime so that a stop without a new start does not count the same span twice.
        int seconds = (int) ((endTime - startTime) / 1000);
        startTime = endTime;
        String className = this.getClass().getName();
        // Class names are matched by suffix, so any subclass whose name ends in one of these gets
        // that bucket; a name matching none is not counted.
        if (className.endsWith("MainActivity")) {
            AppUsageTracker.getInstance().mainSeconds += seconds;
        } else if (className.endsWith("PrivacyCleanActivity")) {
            AppUsageTracker.getInstance().addSeconds(seconds);
        } else if (className.endsWith("CallLogGroupManagerActivity")) {
            AppUsageTracker.getInstance().addSeconds(seconds);
        } else if (className.endsWith("SmsGroupManagerActivity")) {
            AppUsageTracker.getInstance().addSeconds(seconds);
        } else if (className.endsWith("SmsItemManagerActivity")) {
            AppUsageTracker.getInstance().addSeconds(seconds);
        } else if (className.endsWith("ProcessManagerSettingsActivity")) {
            AppUsageTracker.getInstance().addProcessSeconds(seconds);
        } else if (className.endsWith("ProcessManagerActivity")) {
            AppUsageTracker.getInstance().addProcessSeconds(seconds);
        } else if (className.endsWith("WidgetGuideActivity")) {
            AppUsageTracker.getInstance().addProcessSeconds(seconds);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Final, so subclasses keep the rule: true if the framework says the activity is finishing, or
     * once onDestroy has set destroyed.
     */
    @Override
    public final boolean isFinishing() {
        if (super.isFinishing()) {
            return true;
        }
        return destroyed;
    }

}
