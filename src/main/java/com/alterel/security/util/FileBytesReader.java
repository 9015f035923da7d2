/*
 * Reads the whole of the file field into a byte array in 1024-byte chunks, printing the stack
 * trace and returning null when opening or reading fails.
 */
package com.alterel.security.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileBytesReader {
  public String label;
  public File file;

  public final byte[] readBytes() {
    FileInputStream fs;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    fs = null;
    try {
      final byte[] buff = new byte[1024];
      fs = new FileInputStream(file);
      // read returns -1 at end of file; only the i bytes actually filled are copied, so a short
      // final chunk adds no stale data.
      for (int i = 0; (i = fs.read(buff, 0, buff.length)) != -1;) {
        bos.write(buff, 0, i);
      }
      return bos.toByteArray();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // fs is still null if opening failed, so close is skipped; otherwise the stream is closed on
      // every path, including after a successful return.
      if (null != fs) {
        try {
          fs.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }
}
