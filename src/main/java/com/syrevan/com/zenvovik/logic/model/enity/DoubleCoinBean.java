/*
 * Server reply to a request for a doubled coin reward, with a result code, a message and a coin
 * amount kept as a string. Gson fills it by the SerializedName keys, and the Parcelable methods
 * write and read code, msg and coin in one fixed order that both sides must share.
 */
package com.syrevan.com.zenvovik.logic.model.enity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * @Package Name : com.syrevan.com.zenvovik.logic.model.enity
 * @Description : 申请双倍金币奖励时的返回信息
 */
@Keep
public class DoubleCoinBean implements Parcelable {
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
     * 金币数
     */
    @SerializedName(value = "coin")
    public String coin;

    public DoubleCoinBean() {
    }

    protected DoubleCoinBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.coin = in.readString();
    }

    public static final Creator<DoubleCoinBean> CREATOR = new Creator<DoubleCoinBean>() {
        @Override
        public DoubleCoinBean createFromParcel(Parcel in) {
            return new DoubleCoinBean(in);
        }

        @Override
        public DoubleCoinBean[] newArray(int size) {
            return new DoubleCoinBean[size];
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
        dest.writeString(this.coin);
    }

    @Override
    public String toString() {
        // There is no separator here: int plus String concatenates directly, so code 0, msg "ok"
        // and coin "20" give "0ok20".
        return this.code + this.msg + this.coin;
    }
}
