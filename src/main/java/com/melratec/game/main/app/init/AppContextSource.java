/*
 * Supplies the SDK with Android contexts by reading MelraTecApplication's singleton on every call
 * rather than caching it.
 */
package com.melratec.game.main.app.init;

import android.content.Context;

import app.sdk.config.SdkOptions;

import com.melratec.game.main.app.MelraTecApplication;

final class AppContextSource implements SdkOptions {

    final SdkInitializer initializer;

    AppContextSource(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public final Context getAppContext() {
        return MelraTecApplication.getInstance();
    }

    @Override
    public final Context getBaseAppContext() {
        return MelraTecApplication.getInstance().getBaseContext();
    }

}
