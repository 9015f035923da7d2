package com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.settings;

import android.content.SharedPreferences;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.prefs.SdkPrefsStore;

/**
 * Loads the aggregator's stored settings.
 */
public final class SettingsProvider {

    public static SharedPreferences load() {
        return SdkPrefsStore.getPrefs();
    }
}
