/*
 * Answers the SDK's process questions by delegating to ProcessType, so its answers are right only
 * after ProcessType.initialize has run.
 */
package com.melratec.game.main.app.init;

import app.sdk.config.ModelRegistry;

import com.melratec.game.main.app.ProcessType;

final class ProcessModelRegistry implements ModelRegistry {

    final SdkInitializer initializer;

    ProcessModelRegistry(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public final String getProcessName() {
        // Full process name for the main process, a suffix such as :dog otherwise, or null for an
        // unknown process.
        return ProcessType.getProcessSuffix();
    }

    @Override
    public final boolean isDogProcess() {
        return ProcessType.isDogProcess();
    }
}
