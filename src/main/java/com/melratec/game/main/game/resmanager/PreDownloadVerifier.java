/*
 * Runs first in the update chain, with the same zip-present and MD5 checks as GameZipVerifier. A
 * failure here comes before TmpFileMover, so the installed files stay untouched and no backup is
 * made.
 */
package com.melratec.game.main.game.resmanager;

import com.alterel.security.util.Md5Utils;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import io.reactivex.functions.Consumer;

import java.io.File;

final class PreDownloadVerifier implements Consumer<Object> {

    private final GameResourceManager manager;

    @Override public void accept(Object o) throws Exception {
        GameBean _bean = (GameBean) o;
        String zip = _bean.getDownloadPath();
        File file = new File(zip);
        if (!file.exists()) {
            throw new Exception("Game zip file is empty");
        }
        String md5 = Md5Utils.md5(file);
        if (!md5.equals(_bean.getResMd5())) {
            throw new Exception("Game file md5 error ");
        }
    }

    PreDownloadVerifier(GameResourceManager manager) {this.manager = manager;}
}
