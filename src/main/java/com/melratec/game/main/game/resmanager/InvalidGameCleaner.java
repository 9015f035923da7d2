/*
 * Runs when the fresh-install chain fails, using the bean given at construction rather than the
 * argument. Only a bean that fails isValidBean loses its meta entry and its install directory; a
 * valid bean is left untouched.
 */
package com.melratec.game.main.game.resmanager;

import com.melratec.game.common.base.util.FileUtils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class InvalidGameCleaner implements Consumer<Object> {

    private final GameResourceManager manager;
    private final GameBean bean;

    @Override public void accept(Object o) {
        GameBean _bean = bean;
        // In debug builds a dirty bean makes isValidBean throw an Error here instead of returning
        // false.
        if (!GameResourceManager.isValidBean(_bean)) {
            manager.removeMeta(String.valueOf(_bean.getGameid()));
            File cocos = manager.getCocosFile(_bean);
            if (cocos.exists()) {
                FileUtils.deleteFile(cocos);
            }
        }
    }

    InvalidGameCleaner(GameResourceManager manager, GameBean bean) {
        this.manager = manager;
        this.bean = bean;
    }
}
