/*
 * Holds the code and msg of a response: a null object gives null, a missing code becomes -100001,
 * and a missing msg becomes "0".
 */
package com.cmcm.cn.loginsdk.theme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ThemeResult {
    public int code;
    private String message;

    public static ThemeResult parse(JsonObject json) {
        if (json == null) {
            return null;
        }
        ThemeResult themeResult = new ThemeResult();
        JsonElement codeElement = json.get("code");
        int code = codeElement == null ? -100001 : codeElement.getAsInt();
        JsonElement msgElement = json.get("msg");
        String message = msgElement == null ? "0" : msgElement.getAsString();
        themeResult.code = code;
        themeResult.message = message;
        return themeResult;
    }
}
