package com.syrevan.com.zenvovik.crypto;

import org.json.JSONObject;

/**
 * Encodes a text as a JSON string literal (quoted and escaped), so it can be spliced into a JSON
 * body as a value.
 */
public final class PayloadCodec {

    private PayloadCodec() {
    }

    public static String encode(String text) {
        return JSONObject.quote(text);
    }
}
