/*
 * Extracts a zip archive file into a destination directory and creates the directory and any
 * subfolders as needed. Each entry name is checked first to make sure its resolved path stays
 * inside the destination, and entries that fail the check are skipped silently. Any exception is
 * printed and swallowed, so the caller gets no signal and may be left with a partly extracted
 * tree.
 */
package com.cmcm.ad.ui.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Title: com.cmcm.ad.ui.util
 * Description: zip的工具类
 */
public final class ZipUtils {
    public static void unzip(String srcFilePath, String dstDirPath) {
        // Creating the destination first gives the canonical-path check and the later file writes
        // an existing root.
        ensureDirectory(dstDirPath);
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(srcFilePath);
            zis = new ZipInputStream(fis);

            ZipEntry zentry = null;
            // getNextEntry positions the stream at the start of the next entry's data, so the read
            // loop below consumes exactly that entry.
            while ((zentry = zis.getNextEntry()) != null) {
                String entryName = zentry.getName();

                // Both tests must pass: the string test rejects names containing "../", and
                // isInsideDirectory judges the fully resolved path; for example, with destination
                // "/d", entry "sub/f.txt" resolves to "/d/sub/f.txt" and passes.
                if (!entryName.contains("../") && isInsideDirectory(dstDirPath, entryName)) {
                    if (zentry.isDirectory()) {
                        String dstFileDir = dstDirPath + File.separator + entryName;
                        ensureDirectory(dstFileDir);
                    } else {
                        // Parent folders are created only when the name contains the platform
                        // separator, which on Android is "/", the separator zip entry names use.
                        if (entryName.contains(File.separator)) {
                            String fileParent = new File(entryName).getParent();
                            File fileCreateIfNeeded = new File(dstDirPath + File.separator + fileParent);
                            if (!fileCreateIfNeeded.exists()) {
                                fileCreateIfNeeded.mkdirs();
                            }
                        }

                        String distFileName = dstDirPath + File.separator + entryName;
                        // An existing file at this path is overwritten.
                        FileOutputStream fos = new FileOutputStream(distFileName);
                        try {
                            BufferedOutputStream dest = new BufferedOutputStream(fos);
                            int count = 0;
                            byte data[] = new byte[1024];
                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive, so each file gets only its own bytes, copied 1024 at a
                            // time.
                            while ((count = zis.read(data)) != -1) {
                                dest.write(data, 0, count);
                            }

                            dest.flush();
                            // Closing the buffered stream also closes fos; the close in finally
                            // covers a failure before this point, and a second close on a file
                            // stream does nothing.
                            dest.close();

                            zis.closeEntry();
                        } finally {
                            fos.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ZipInputStream also closes the wrapped FileInputStream, so fis is
                // closed directly only when the wrapping never happened.
                if (zis != null) {
                    zis.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Compares canonical paths so ".." segments and symbolic links are resolved before the prefix
     * test. The prefix ends in a separator so that "/d" does not accept a sibling such as
     * "/dx/file". An I/O failure while resolving either path propagates and ends the whole unzip.
     */
    private static boolean isInsideDirectory(String dstDirPath, String entryName) throws IOException {
        String basePath = new File(dstDirPath + File.separator).getCanonicalPath();
        String targetPath = new File(dstDirPath + File.separator + entryName).getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    /**
     * Does nothing when the path is already a directory; otherwise it creates the directory with
     * any missing parents.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
