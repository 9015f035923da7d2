/*
 * Deletes the game's tmp backup once the update has unzipped. With the backup gone,
 * CocosFileInstaller returns early, so a later failure restores nothing.
 */
package com.melratec.game.main.game.resmanager;

import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class TmpFileCleaner implements Consumer<Object> {

    private final GameResourceManager manager;

    @Override public void accept(Object o) {
        GameBean bean = (GameBean) o;
        File file = new File(manager.paths.getTmpPath(bean));
        FileUtils.deleteFile(file);
    }

    TmpFileCleaner(GameResourceManager manager) {this.manager = manager;}
}
