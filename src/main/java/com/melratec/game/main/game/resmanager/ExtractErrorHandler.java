package com.melratec.game.main.game.resmanager;

import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import d.b.d.d_2;

final class ExtractErrorHandler implements d_2 {

    private final d_2 callback;

    private final GameBean bean;

    private final GameResourceManager manager;

    /**
     * The two verifier failures are expected, so only other errors go to crash reporting. Either
     * way the caller still gets a file.
     */
    @Override public void a(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        switch (throwable.getMessage()) {
            case "Game file md5 error ":
            case "Game zip file is empty":
                break;
            default:
                MyCrashHandler.getInstance().reportCustomException(throwable, "Extract Failed");
        }
        // Falls back to the already installed game files
        callback.a(manager.getCocosFile(bean));
        throwable.printStackTrace();
    }

    ExtractErrorHandler(GameResourceManager manager, d_2 callback, GameBean bean) {
        this.manager = manager;
        this.callback = callback;
        this.bean = bean;
    }
}
