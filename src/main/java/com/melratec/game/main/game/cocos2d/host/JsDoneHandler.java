/*
 * Bridges a JavaScript bridge handler call to a DoneCallback, so script code can signal completion
 * to native code.
 */
package com.melratec.game.main.game.cocos2d.host;

import com.melratec.game.jsbridge.JavaHandler;
import com.drarivik.log.AppLog;

public final class JsDoneHandler implements JavaHandler.HandlerCallback {
    final CocosGameController controller;
    final CocosGameController.DoneCallback doneCallback;

    public JsDoneHandler(CocosGameController controller, final CocosGameController.DoneCallback cb) {
        this.controller = controller;
        this.doneCallback = cb;
    }

    @Override
    public void onHandle() {
        AppLog.isDebug();
        // A null callback makes the handler a no-op instead of failing.
        if (doneCallback != null) {
            doneCallback.onDone();
        }
    }
}
