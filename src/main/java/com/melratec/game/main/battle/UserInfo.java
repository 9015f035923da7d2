/*
 * Gson model of one player in a match, also Serializable. JSON keys come from the SerializedName
 * annotations, and Gson fills the package-private fields as well as the public ones.
 */
package com.melratec.game.main.battle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {

    @SerializedName("uuid")
    public String uuid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatarUrl;
    @SerializedName("sex")
    public int sex;
    @SerializedName("type")
    int type;
    @SerializedName("gameinfo")
    String gameInfo;
    @SerializedName("platform_type")
    public int platform;
    @SerializedName("platform_uuid")
    String platformUuid;
    @SerializedName("ailevel")
    public int aiLevel;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("address")
    public String address;

    /**
     * Leaves out aiLevel, birthday and address.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avaterUrl='" + avatarUrl + '\'' +
                ", sex='" + sex + '\'' +
                ", type='" + type + '\'' +
                ", gameInfo='" + gameInfo + '\'' +
                ", platform='" + platform + '\'' +
                ", platformUuid='" + platformUuid + '\'' +
                '}';
    }

    /**
     * A type of 2 marks a robot. Any other value returns false, including the default 0 when the
     * JSON has no type key.
     */
    public final boolean isRobot() {
        return type == 2;
    }
}
