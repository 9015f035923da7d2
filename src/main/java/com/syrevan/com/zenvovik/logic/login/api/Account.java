/*
 * Holds the profile of a signed-in user, built from the login reply and written to disk by
 * AccountStore. Every field is a plain value except the session id, which setSSID encrypts on the
 * way in and getSSID decrypts on the way out.
 */
package com.syrevan.com.zenvovik.logic.login.api;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;

@Keep
public class Account {

    /**
     * Package-private, unlike the other fields, so code in the same package can set it directly.
     */
    int loginType;

    private String mailName;

    private String nickName;

    private String uuid;

    private String ssid;

    private String avatar;

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setMailName(String mailName) {
        this.mailName = mailName;
    }

    public String getMailName() {
        return mailName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    // The session id is kept encrypted in memory and on disk.
    public void setSSID(String ssid) {
        this.ssid = AesBase64Codec.encrypt("YOUR_ACCOUNT_SSID_KEY", ssid);
    }

    public String getSSID() {
        // An unset or empty field returns "" without calling decrypt.
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        return AesBase64Codec.decrypt("YOUR_ACCOUNT_SSID_KEY", ssid);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }
}
