package com.cmcm.cn.loginsdk.util.codec;

/**
 * Reversible obfuscation of the account columns (token, account id, sid, sig, access token ...)
 * kept in the user table and shared through the account provider: ROT47 over the printable ASCII
 * characters, others kept. The transform is its own inverse, so encode and decode are the same
 * operation and applying either twice gives the value back. Null and "" pass through.
 */
public final class TokenCodec {

    private TokenCodec() {
    }

    public static String encode(String value) {
        return rot47(value);
    }

    public static String decode(String value) {
        return rot47(value);
    }

    private static String rot47(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '!' && c <= '~') {
                chars[i] = (char) ('!' + (c - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }
}
