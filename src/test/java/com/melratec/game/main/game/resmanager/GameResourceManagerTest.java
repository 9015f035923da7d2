package com.melratec.game.main.game.resmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.standin.GameApis;
import com.melratec.game.standin.StandInServer;

import io.reactivex.Observable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Installing a downloaded game zip (GameResourceManager.download, as the home list's and the chat's
 * download callbacks call it): the MD5 check, the unzip, the kept version and the rollback of an
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class GameResourceManagerTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void anUpdateWithABadMd5IsRefusedAndTheInstalledFilesStay() throws Exception {
        GameResourceManager manager = GameResourceManager.getInstance();
        byte[] v1 = GameApis.zip("main.js", "// version 1");
        GameBean first = downloaded(3101, 1, v1, md5(v1));
        assertTrue(GameResourceManager.shouldUseCocos(first));
        File installed = install(first).get();
        assertEquals("// version 1", read(new File(installed, "main.js")));
        assertTrue(manager.isDownloaded(first));
        assertFalse(manager.needsUpdate(first));

        // Version 2 arrives damaged: it is refused, and the game keeps its version 1 files.
        byte[] v2 = GameApis.zip("main.js", "// version 2");
        GameBean damaged = downloaded(3101, 2, v2, md5("other".getBytes(StandardCharsets.UTF_8)));
        assertTrue(manager.needsUpdate(damaged));
        File kept = install(damaged).get();
        assertEquals("// version 1", read(new File(kept, "main.js")));
        assertEquals("1", manager.metas.get("3101").getVersion());
        assertTrue(manager.needsUpdate(damaged));

        // A good version 2 replaces the files; the backup is gone and the state file knows it.
        GameBean good = downloaded(3101, 2, v2, md5(v2));
        File updated = install(good).get();
        assertEquals("// version 2", read(new File(updated, "main.js")));
        assertFalse(manager.needsUpdate(good));
        assertFalse(new File(manager.paths.getTmpPath(good)).exists());
        assertTrue(read(manager.getStateFile()).contains("\"version\":\"2\""));
    }

    @Test
    public void aFirstInstallWithABadMd5IsRefused() throws Exception {
        byte[] zip = GameApis.zip("main.js", "// game");
        GameBean bean = downloaded(3102, 1, zip, md5("other".getBytes(StandardCharsets.UTF_8)));
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<File> arrived = install(bean, error);
        assertNull(arrived.get());
        assertEquals("Game file md5 error ", error.get().getMessage());
        assertFalse(GameResourceManager.getInstance().isDownloaded(bean));
        assertFalse(GameResourceManager.getInstance().getCocosFile(bean).exists());
    }

    @Test
    public void anEmptyStateFileLoadsAsNoGameInstalledAndAnInstallStillCompletes() throws Exception {
        GameResourceManager manager = GameResourceManager.getInstance();
        // The state file is there but empty (a save cut short); the metas load as the app's
        // start loads them.
        File state = manager.getStateFile();
        new FileOutputStream(state).close();
        AtomicReference<Throwable> loadError = new AtomicReference<>();
        Observable.just(state).flatMap(new GameMetaLoader(manager))
                .subscribe(new GameMetaSetter(manager), loadError::set);
        assertNull(String.valueOf(loadError.get()), loadError.get());
        assertTrue(manager.metas.isEmpty());

        // A game installs, and the state file records it.
        byte[] zip = GameApis.zip("main.js", "// game");
        GameBean bean = downloaded(3103, 1, zip, md5(zip));
        install(bean);
        assertTrue(manager.isDownloaded(bean));
        assertTrue(read(state).contains("\"3103\""));
    }

    /** A Cocos game bean whose zip the download has left at its download path. */
    private static GameBean downloaded(int gameId, int version, byte[] zip, String md5) throws Exception {
        GameBean bean = new GameBean();
        bean.setGameid(gameId);
        bean.setTitle("Game " + gameId);
        bean.setGame_type(GameBean.GAME_TYPE_NATIVE);
        bean.getGame_data().setSub_game_type(GameBean.COCOS_GAME_SINGLE);
        bean.getGame_data().setLocation(server.url("/games/" + gameId + ".zip"));
        bean.getGame_data().setMd5(md5);
        bean.setVersion(version);
        File file = new File(bean.getDownloadPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(zip);
        }
        return bean;
    }

    private static AtomicReference<File> install(GameBean bean) throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<File> arrived = install(bean, error);
        assertNull(error.get());
        assertNotNull(arrived.get());
        return arrived;
    }

    private static AtomicReference<File> install(GameBean bean, AtomicReference<Throwable> error) throws Exception {
        AtomicReference<File> arrived = new AtomicReference<>();
        GameResourceManager.getInstance().download(bean, arrived::set, error::set);
        long end = System.currentTimeMillis() + 10000;
        while (arrived.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return arrived;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
