package com.alterel.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Content hashes: the lowercase hex MD5 of a file or a stream. Equal content, equal hash.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * MD5 of the stream's remaining bytes; the stream is read to its end, not closed. Null when
     * reading fails.
     */
    public static String md5(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * MD5 of the file's content; null when it cannot be read.
     */
    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return md5(in);
        } catch (IOException e) {
            return null;
        }
    }
}
