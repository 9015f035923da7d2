package com.drarivik.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alterel.security.async.AsyncThread;
import com.melratec.game.standin.StandInServer;

import ks.cm.antivirus.common.util.PathUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's file log (AppLog.logToFile): lines are appended to the process's log file until it
 * passes its size limit; then it is moved aside with its time in the name, the oldest archives go
 * so that two remain, and the new line starts a fresh file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Test
    public void fullLogIsMovedAsideAndOnlyTheTwoNewestArchivesStay() throws Exception {
        File live = liveFile();
        File dir = live.getParentFile();
        String prefix = live.getName().substring(0, live.getName().lastIndexOf('.'));
        File older = new File(dir, prefix + ".1000.txt");
        File newer = new File(dir, prefix + ".2000.txt");
        Files.write(older.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Files.write(newer.toPath(), "newer".getBytes(StandardCharsets.UTF_8));
        byte[] full = new byte[(int) FileLog.MAX_FILE_SIZE + 1];
        Arrays.fill(full, (byte) 'x');
        Files.write(live.toPath(), full);

        AppLog.logToFile("OEMConfig", "ads: oem cfg disable");
        awaitWrites();

        // A fresh file (the app's own lines may come along on the same thread).
        String text = new String(Files.readAllBytes(live.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[OEMConfig] ads: oem cfg disable\r\n") && !text.contains("xxxxxxxxxx"));
        assertTrue(!older.exists() && newer.exists());
        File[] archives = dir.listFiles((d, name) -> name.startsWith(prefix + ".") && !name.equals(live.getName())
                && !name.equals(newer.getName()));
        assertEquals(1, archives.length);
        assertArrayEquals(full, Files.readAllBytes(archives[0].toPath()));
    }

    @Test
    public void smallLogIsAppendedAndAFullOneWithALockHeldDropsTheLine() throws Exception {
        File live = liveFile();
        long before = live.length();
        AppLog.logToFile("App", "second line");
        awaitWrites();
        String text = new String(Files.readAllBytes(live.toPath()), StandardCharsets.UTF_8);
        assertTrue(live.length() > before);
        assertTrue(text, text.contains("[App] second line\r\n"));

        // Another writer is rotating this log: the line is dropped and nothing is moved.
        byte[] full = new byte[(int) FileLog.MAX_FILE_SIZE + 1];
        Files.write(live.toPath(), full);
        File lock = new File(live.getParentFile(), "lock-" + live.getName() + ".lock");
        assertTrue(lock.createNewFile());
        int files = live.getParentFile().list().length;
        AppLog.logToFile("App", "dropped");
        awaitWrites();
        assertEquals(full.length, live.length());
        assertEquals(files, live.getParentFile().list().length);
        lock.delete();
    }

    /** The process's log file, after a first line has made it. */
    private static File liveFile() throws Exception {
        AppLog.logToFile("App", "first line");
        awaitWrites();
        File dir = new File(PathUtil.getExternalDirPath("logs"));
        File[] logs = dir.listFiles((d, name) -> name.endsWith("_logcat.txt"));
        assertEquals(1, logs.length);
        return logs[0];
    }

    /** Lines are written on the file-log thread, in order. */
    private static void awaitWrites() throws InterruptedException {
        CountDownLatch written = new CountDownLatch(1);
        AsyncThread.getFileLog().post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));
    }
}
