package com.cmcm.ad.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melratec.game.cn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The HTML5 splash ad's zip is unpacked in place; an entry that climbs out of the folder is skipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the app's own Application is not in the build yet
public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipWritesEntriesAndSkipsOnesOutsideTheFolder() throws Exception {
        File zip = tmp.newFile("ad.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("h5/index.html"));
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("../escape.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File dst = new File(tmp.getRoot(), "out");

        ZipUtils.unzip(zip.getPath(), dst.getPath());

        assertEquals("<html/>", new String(Files.readAllBytes(new File(dst, "h5/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        assertEquals("MelraTec Games", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
