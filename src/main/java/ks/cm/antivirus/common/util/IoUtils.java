/*
 * Stream and archive helpers. closeQuietly closes any Closeable and swallows failures.
 * readStreamToString drains a stream into a String using the platform default charset. unzip
 * extracts a zip file into a directory. Both readStreamToString and unzip hand their cleanup to
 * closeQuietly in finally blocks, and unzip reports IO failures without declaring them by
 * rethrowing through sneakyThrow.
 */
package ks.cm.antivirus.common.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class IoUtils {

    public static void closeQuietly(final Closeable inParam) {
        try {
            if (inParam != null ) {
                inParam.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readStreamToString(InputStream ins) throws IOException {
      BufferedInputStream bis = null;
      InputStreamReader isr = null;
      try {
        bis = new BufferedInputStream(ins);
        isr = new InputStreamReader(bis);

        StringBuilder sb = new StringBuilder();
        char[] buf = new char[2048];
        int len = 0;
        while ((len = isr.read(buf)) != -1) {
          sb.append(buf, 0, len);
        }
        return sb.toString();

      } finally {
        // Closing bis also closes the caller's stream ins, so the stream cannot be reused after
        // this method returns.
        IoUtils.closeQuietly(bis);
        IoUtils.closeQuietly(isr);
      }
    }

    public static void unzip(
            final File zipFile,
            final File targetDir) {
      ZipInputStream zis = null;
      try {
        zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        if (!targetDir.exists()) {
          targetDir.mkdirs();
        }
        // The trailing separator keeps the prefix check exact: with target /data/out, an entry
        // that resolves to /data/output/x would otherwise pass startsWith.
        String targetPath = targetDir.getCanonicalPath() + File.separator;

        ZipEntry zei = null;
        while ((zei = zis.getNextEntry()) != null) {
          File entry = new File(targetDir, zei.getName());
          // Skip entries that would be written outside the target directory
          if (!entry.getCanonicalPath().startsWith(targetPath)) {
            continue;
          }
          if (zei.isDirectory()) {
            // A plain file standing where a directory entry belongs is deleted first, because
            // mkdirs cannot create a directory over it.
            if (entry.exists() && !entry.isDirectory()) {
              entry.delete();
            }
            entry.mkdirs();
            continue;
          }

          // zis reports -1 at the end of the current entry, so each file receives only its own
          // entry's bytes, and files are written one at a time in archive order.
          FileOutputStream fileOut = new FileOutputStream(entry);
          try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = zis.read(buf)) != -1) {
              fileOut.write(buf, 0, len);
            }
          } finally {
            fileOut.close();
          }
        }
        zis.close();
      } catch (IOException e) {
        // sneakyThrow always throws, so this throw statement is never reached; it only ends the
        // branch for the compiler while the IOException reaches callers undeclared.
        throw IoUtils.<RuntimeException>sneakyThrow(e);
      } finally {
        IoUtils.closeQuietly(zis);
      }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    @SuppressWarnings("serial")
    public static final class UnzipException extends Exception { }

}
