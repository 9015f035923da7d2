package com.melratec.game.main.game.resmanager;

import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import d.b.d.d_2;

import java.io.File;

final class TmpFileCleaner implements d_2 {

    private final GameResourceManager manager;

    /**
     * Deletes the per-game temp copy at <filesDir>/game/cocos/tmp/<gameid>.
     */
    @Override public void a(Object o) {
        GameBean bean = (GameBean) o;
        File file = new File(manager.paths.getTmpPath(bean));
        FileUtils.deleteFile(file);
    }

    TmpFileCleaner(GameResourceManager manager) {this.manager = manager;}
}
