package com.cmcm.ad.data.dataProvider.adlogic.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 names and signatures: the lowercase hex MD5 of a string's UTF-8 bytes.
 */
public final class FileNameUtil {

    /**
     * A file or directory name for the content at url.
     */
    public static String getFileName(String url) {
        return digest(url);
    }

    /**
     * The signature of a parameter string; "" for null.
     */
    public static String digest(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String hex = HexUtils.toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
            return hex == null ? "" : hex;
        } catch (Exception e) {
            return "";
        }
    }

    public static String hash(String text) {
        return digest(text);
    }
}
