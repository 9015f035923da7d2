/*
 * Handles a failed update in GameResourceManager.download. It reports unexpected errors to the
 * crash handler, then passes the game's install directory to the success callback, so the caller
 * receives a directory even after a failure.
 */
package com.melratec.game.main.game.resmanager;

import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class ExtractErrorHandler implements Consumer<Object> {

    private final Consumer<File> callback;

    private final GameBean bean;

    private final GameResourceManager manager;

    @Override public void accept(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        // String.valueOf turns a null message into "null", so the switch cannot throw. The two
        // cases must match the verifiers' messages exactly, including the trailing space.
        switch (String.valueOf(throwable.getMessage())) {
            case "Game file md5 error ":
            case "Game zip file is empty":
                break;
            default:
                MyCrashHandler.getInstance().reportCustomException(throwable, "Extract Failed");
        }
        // Falls back to the already installed game files
        callback.accept(manager.getCocosFile(bean));
        throwable.printStackTrace();
    }

    ExtractErrorHandler(GameResourceManager manager, Consumer<File> callback, GameBean bean) {
        this.manager = manager;
        this.callback = callback;
        this.bean = bean;
    }
}
