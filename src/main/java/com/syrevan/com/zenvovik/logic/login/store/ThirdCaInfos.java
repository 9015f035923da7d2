/*
 * Keeps one token per third-party account, keyed by name and login type, with each token held
 * encrypted inside a ThirdCaInfo. put updates the token of an existing entry or creates a new one,
 * and get looks an entry up again, returning null when none exists.
 */
package com.syrevan.com.zenvovik.logic.login.store;

import android.support.annotation.Keep;

import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;

import java.util.HashMap;
import java.util.Map;

@Keep
public final class ThirdCaInfos {

    private Map<String, ThirdCaInfo> infos = new HashMap<>();

    public final void put(String name, int loginType, String token) {
        String key = getKey(name, loginType);
        // Only the token is replaced for an existing key; the name and login type already match
        // because they form the key.
        if (infos.containsKey(key)) {
            infos.get(key).setToken(token);
        } else {
            ThirdCaInfo info = new ThirdCaInfo();
            info.setName(name);
            info.setLoginType(loginType);
            info.setToken(token);
            infos.put(key, info);
        }
    }

    public final ThirdCaInfo get(String name, int loginType) {
        String key = getKey(name, loginType);
        if (infos.containsKey(key)) {
            return infos.get(key);
        }
        return null;
    }

    private static String getKey(String name, int loginType) {
        // For example, name "google" with login type 2 gives "google_2", and a null name gives
        // "null_2".
        return String.format("%s_%d", name, loginType);
    }

    @Keep
    public static class ThirdCaInfo {

        private int caStoreVer = 1;

        public int getCaStoreVer() {
            return caStoreVer;
        }

        private int loginType;

        private String name;

        private String token;

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setToken(String token) {
            // The field holds only the encrypted text; getToken decrypts it on every call.
            this.token = AesBase64Codec.encrypt("YOUR_THIRD_PARTY_TOKEN_KEY", token);
        }

        public String getToken() {
            return AesBase64Codec.decrypt("YOUR_THIRD_PARTY_TOKEN_KEY", token);
        }
    }
}
