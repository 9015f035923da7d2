/*
 * Converts between byte arrays and lowercase hex strings that use two characters per byte.
 */
package com.cmcm.ad.data.dataProvider.adlogic.device;

/**
 * 整数和字节相互转换
 *
 */
public final class HexUtils {
    /**
     * 将字节数组转换成十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String toHex(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder("");
        if (null != bytes && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a signed byte into 0..255, so -1 becomes ff rather than
                // ffffffff; 5 gives 5, which is padded to 05.
                final String temp = Integer.toHexString(bytes[i] & 0xff);
                if (temp.length() < 2) {
                    hex.append(0);
                }

                hex.append(temp);
            }
            return hex.toString();
        }

        // Null or empty input gives null, not an empty string.
        return null;
    }

    /**
     * 将十六进制字符串转换为byte数组
     *
     * @param hexstring 十六进制字符串
     * @return 字节数组
     */
    public static byte[] fromHex(final String hexstring) {
        // Each byte takes two characters, so an odd length drops the last one; 1f gives the single
        // byte 31. A null string throws.
        final byte[] bytes = new byte[hexstring.length() / 2];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            final char highdit = hexstring.charAt(j++);
            final char lowdit = hexstring.charAt(j++);
            bytes[i] = (byte) (hexCharToInt(highdit) << 4 | hexCharToInt(lowdit));
        }

        return bytes;
    }

    /**
     * 将十六进制的字符转换成整数
     *
     * @param ch 十六进制的字符
     * @return 对应的整数
     */
    private static int hexCharToInt(final char ch) {
        // Letters are checked from the top down, and masking to four bits keeps every result in
        // 0..15, even for characters that are not hex digits.
        if (ch >= 'a') {
            return (ch - 'a' + 10) & 0xf;
        } else {
            if (ch >= 'A') {
                return (ch - 'A' + 10) & 0xf;
            } else {
                return (ch - '0') & 0xf;
            }
        }
    }
}
