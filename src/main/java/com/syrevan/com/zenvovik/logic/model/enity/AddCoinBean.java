/*
 * Holds the server's reply to a coin award. Gson fills it from JSON by the SerializedName keys,
 * and as a Parcelable it can be passed between Android components. The parcel constructor reads
 * code, msg, coin and total_coin in exactly the order writeToParcel writes them, so adding or
 * reordering a field means changing both together.
 */
package com.syrevan.com.zenvovik.logic.model.enity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 添加金币数的返回信息
 */
@Keep
public class AddCoinBean implements Parcelable {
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
     * 当前获取的金币数
     */
    @SerializedName(value = "coin")
    public String coin;
    /**
     * 奖励之后总的金币数
     */
    @SerializedName(value = "total_coin")
    public String total_coin;

    public AddCoinBean() {
    }

    protected AddCoinBean(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.coin = in.readString();
        this.total_coin = in.readString();
    }

    public static final Creator<AddCoinBean> CREATOR = new Creator<AddCoinBean>() {
        @Override
        public AddCoinBean createFromParcel(Parcel in) {
            return new AddCoinBean(in);
        }

        @Override
        public AddCoinBean[] newArray(int size) {
            return new AddCoinBean[size];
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
        dest.writeString(this.total_coin);
    }

    @Override
    public String toString() {
        // Joins the four fields with "|": code 0, msg "ok", coin "10" and total_coin "110" print
        // as 0|ok|10|110, and a null string prints as "null".
        return this.code + "|" + this.msg + "|" + this.coin + "|" + this.total_coin;
    }
}
