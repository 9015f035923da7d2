package com.cmcm.cn.loginsdk.theme;

import com.google.gson.j;
import com.google.gson.m;

public final class ThemeResult {
    public int code;
    private String message;

    /**
     * Returns null for null json. An absent "code" becomes -100001 and an absent "msg" becomes
     * "0".
     */
    public static ThemeResult parse(m json) {
        if (json == null) {
            return null;
        }
        ThemeResult themeResult = new ThemeResult();
        j codeElement = json.b("code");
        int code = codeElement == null ? -100001 : codeElement.f();
        j msgElement = json.b("msg");
        String message = msgElement == null ? "0" : msgElement.c();
        themeResult.code = code;
        themeResult.message = message;
        return themeResult;
    }
}
