/*
 * Carries the server's reply to a request to add coins: a result code, a message and a uuid,
 * mapped from JSON by Gson and parcelable for passing between components. writeToParcel and the
 * protected parcel constructor must keep the same field order: int code first, then msg, then
 * uuid.
 */
package com.syrevan.com.zenvovik.logic.model.enity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * @Package Name : com.syrevan.com.zenvovik.logic.model.enity
 * @Description : 申请添加金币时服务器给返回的信息
 */
@Keep
public class ApplyAddCoinBean implements Parcelable {
    /**
     * 返回码
     */
    @SerializedName(value = "code")
    public int    code;
    /**
     * 返回信息
     */
    @SerializedName(value = "msg")
    public String msg;
    /**
     * uuid
     */
    @SerializedName(value = "uuid")
    public String uuid;

    public ApplyAddCoinBean() {
    }

    protected ApplyAddCoinBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.uuid = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ApplyAddCoinBean> CREATOR = new Creator<ApplyAddCoinBean>() {
        @Override
        public ApplyAddCoinBean createFromParcel(Parcel in) {
            return new ApplyAddCoinBean(in);
        }

        @Override
        public ApplyAddCoinBean[] newArray(int size) {
            return new ApplyAddCoinBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        dest.writeString(this.uuid);
    }

    @Override
    public String toString() {
        // Fields are separated by "|", for example 0|ok|abc, and a null msg or uuid prints as
        // "null".
        return code + "|" + msg + "|" + uuid;
    }
}
