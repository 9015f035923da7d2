/*
 * Checks the zip before a fresh install: it fails with one message when the file is absent and
 * another when its MD5 differs from getResMd5. The error handlers in download match these exact
 * messages.
 */
package com.melratec.game.main.game.resmanager;

import com.alterel.security.util.Md5Utils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class GameZipVerifier implements Consumer<Object> {

    private final GameResourceManager manager;

    @Override public void accept(Object o) throws Exception {
        GameBean _bean = (GameBean) o;
        String zip = _bean.getDownloadPath();
        File file = new File(zip);
        if (!file.exists()) {
            throw new Exception("Game zip file is empty");
        }
        String md5 = Md5Utils.md5(file);
        // A null expected checksum makes equals return false, so it fails as an MD5 mismatch.
        if (!md5.equals(_bean.getResMd5())) {
            throw new Exception("Game file md5 error ");
        }
    }

    GameZipVerifier(GameResourceManager manager) {this.manager = manager;}
}
