/*
 * Reply body for the knife game's start call, carrying a code, a message and a uuid. Gson fills it
 * by serialized name, and it can be parcelled.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KnifeGameStartBean implements Parcelable {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("uuid")
    public String uuid;

    /**
     * The read order must stay code, message, uuid, the same order writeToParcel writes.
     */
    public KnifeGameStartBean(final Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.uuid = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeString(this.uuid);
    }


    /**
     * No separators: code 0, msg "ok" and uuid "a1" give "0oka1".
     */
    @Override
    public String toString() {
        return code + message + uuid;
    }


    /**
     * Android finds the Parcelable factory by the name CREATOR. newArray only allocates an array
     * whose slots are null.
     */
    public static final Creator<KnifeGameStartBean> CREATOR = new Creator<KnifeGameStartBean>() {
        @Override
        public KnifeGameStartBean createFromParcel(final Parcel source) {
            return new KnifeGameStartBean(source);
        }


        @Override
        public KnifeGameStartBean[] newArray(final int size) {
            return new KnifeGameStartBean[size];
        }
    };
}
