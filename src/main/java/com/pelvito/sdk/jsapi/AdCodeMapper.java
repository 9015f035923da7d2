package com.pelvito.sdk.jsapi;

/**
 * Maps internal ad result codes to JS-visible result strings.
 */
public final class AdCodeMapper {

    public static String toResultCode(int code) {
        // Only 1001 and 1002 pass through unchanged; any other code, such as 7, becomes "1000".
        switch (code) {
            case 1001: return "1001";
            case 1002: return "1002";
            default:   return "1000";
        }
    }
}
