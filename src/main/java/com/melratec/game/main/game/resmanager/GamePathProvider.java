/*
 * Builds each game's directories under the app's files dir: installed files go to
 * game/cocos/<gameid> and a temporary backup to game/cocos/tmp/<gameid>. The constructor creates
 * the cocos directory once, while getTmpPath recreates the tmp directory whenever it is missing.
 */
package com.melratec.game.main.game.resmanager;

import app.sdk.GameSdk;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import java.io.File;

public final class GamePathProvider {

    public File cocosDir = new File(GameSdk.getInstance().appContext.getFilesDir().getPath(), "game/cocos");

    private File tmpDir;

    public GamePathProvider() {
        if (!cocosDir.exists()) {
            cocosDir.mkdirs();
        }
        tmpDir = new File(GameSdk.getInstance().appContext.getFilesDir().getPath(), "game/cocos/tmp");
    }

    final String getCocosPath(GameBean _bean) {
        return new File(cocosDir, String.valueOf(_bean.getGameid())).toString();
    }

    final String getTmpPath(GameBean _bean) {
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return new File(tmpDir, String.valueOf(_bean.getGameid())).toString();
    }
}
