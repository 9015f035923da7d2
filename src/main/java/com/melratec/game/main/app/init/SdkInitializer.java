/*
 * Initialises GameSdk and wires its fields. The storage, client, config, login and crash objects
 * come from CoreModule's static getters. ProcessModelRegistry and AppContextSource supply the
 * process and context answers.
 */
package com.melratec.game.main.app.init;

import app.sdk.GameSdk;

import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.module.CoreModule;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkInitializer {

    static AtomicBoolean initDone = new AtomicBoolean(false);

    GameSdk sdk;

    public static void init() {
        // initDone is set both on success and when GameSdk.init throws, so a failed SDK start is
        // not retried. An Exception during wiring leaves it false, so a later call tries again.
        if (initDone.get()) {
            return;
        }
        try {
            SdkInitializer self = new SdkInitializer();
            try {
                GameSdk.init(MelraTecApplication.getInstance());
                self.sdk = GameSdk.getInstance();
            } catch (Throwable e) {
                initDone.set(true);
                return;
            }
            self.sdk.requestManager = CoreModule.getSpStorage();
            self.sdk.glideConfig = CoreModule.getClient();
            self.sdk.moduleRegistry = CoreModule.getCubeConfig();
            self.sdk.modelFactory = CoreModule.getLoginHandler();
            self.sdk.moduleConfig = CoreModule.getCrashHandler();
            ProcessModelRegistry model = new ProcessModelRegistry(self);
            self.sdk.modelRegistry = model;
            AppContextSource appContext = new AppContextSource(self);
            self.sdk.options = appContext;
            initDone.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
