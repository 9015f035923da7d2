/*
 * Moves the current install aside before an update unzips: it copies game/cocos/<gameid> into the
 * tmp path, then deletes the install directory.
 */
package com.melratec.game.main.game.resmanager;

import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class TmpFileMover implements Consumer<Object> {

    private final GameResourceManager manager;

    @Override public void accept(Object o) throws Exception {
        GameBean _bean = (GameBean) o;
        File from = new File(manager.paths.getTmpPath(_bean));
        File to = new File(manager.paths.getCocosPath(_bean));
        // The install path goes first and the tmp path second, the reverse of CocosFileInstaller,
        // which copies the backup back into place.
        FileUtils.copyFile(to, from);
        FileUtils.deleteFile(to);
    }

    TmpFileMover(GameResourceManager manager) {this.manager = manager;}
}
