package com.melratec.game.main.game.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player of a game session: self or the matched opponent. Gson signs it inside PostDataModel,
 * so the field names are the ones the game server reads.
 */
public class PlayerModel implements Parcelable {

    public static final Creator<PlayerModel> CREATOR = new Creator<PlayerModel>() {
        @Override
        public PlayerModel createFromParcel(Parcel source) {
            return new PlayerModel(source);
        }

        @Override
        public PlayerModel[] newArray(int size) {
            return new PlayerModel[size];
        }
    };

    private String uid;

    private String name;

    private String avatarurl;

    public PlayerModel() {
    }

    private PlayerModel(Parcel in) {
        uid = in.readString();
        name = in.readString();
        avatarurl = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(uid);
        parcel.writeString(name);
        parcel.writeString(avatarurl);
    }

    @Override
    public String toString() {
        return "PlayerModel{uid=" + uid + ", name=" + name + ", avatarurl=" + avatarurl + '}';
    }
}
