/*
 * Receives the result of a Java-to-JavaScript call through the bridge, writes it to the log file
 * and then notifies the optional return callback.
 */
package com.melratec.game.main.game.cocos2d.presenter;

import com.melratec.game.jsbridge.JavaHandler;
import com.drarivik.log.AppLog;

public final class JsReturnHandler implements JavaHandler.Callback2 {
    final CocosGamePresenter presenter;
    final CocosGamePresenter.ReturnCallback callback;

    public JsReturnHandler(CocosGamePresenter presenter,CocosGamePresenter.ReturnCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void invoke(String result) {
        AppLog.logToFile("CocosGamePresenter","java call js And JsReturn:result:"+result);
        // With a null callback the result is only logged.
        if(callback != null){
            callback.onReturn();
        }
    }

}
