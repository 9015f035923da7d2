package com.melratec.game.main.game.resmanager;

import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class CocosFileInstaller implements Consumer<Object> {

    private final GameBean bean;

    private final GameResourceManager manager;

    /**
     * Uses the bean given at construction and ignores the argument. The install directory is
     * deleted before the temp copy is copied into its place; without a temp copy (the zip failed its
     * check before the backup was made) the installed files stay.
     */
    @Override public void accept(Object o) throws Exception {
        File from = new File(manager.paths.getTmpPath(bean));
        File to = new File(manager.paths.getCocosPath(bean));
        if (!from.exists()) {
            return;
        }
        FileUtils.deleteFile(to);
        FileUtils.copyFile(from, to);
    }

    CocosFileInstaller(GameResourceManager manager, GameBean bean) {
        this.manager = manager;
        this.bean = bean;
    }
}
