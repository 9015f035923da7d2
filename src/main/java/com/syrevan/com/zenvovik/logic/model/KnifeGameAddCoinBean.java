/*
 * Reply body for the knife game's add-coin call. Gson fills the fields by their serialized names,
 * and Parcelable lets an instance travel in Intents or Bundles.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KnifeGameAddCoinBean implements Parcelable {

    /**
     * Android looks for this public static field named CREATOR to rebuild instances.
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<KnifeGameAddCoinBean> CREATOR;

    static {
        CREATOR = new Creator<KnifeGameAddCoinBean>() {
            @Override
            public final KnifeGameAddCoinBean[] newArray(final int size) {
                return new KnifeGameAddCoinBean[size];
            }


            @Override
            public final KnifeGameAddCoinBean createFromParcel(final Parcel source) {
                return new KnifeGameAddCoinBean(source);
            }
        };
    }

    @SerializedName("code")
    public int code;
    @SerializedName("coin")
    public int coin;
    @SerializedName("msg")
    public String message;
    @SerializedName("next_stage_coin")
    public int nextStageCoin;
    @SerializedName("next_stage_score")
    public int nextStageScore;

    @SerializedName("stage")
    public int stage;

    /**
     * Reads in exactly the order writeToParcel writes: code, message, next stage score, next stage
     * coin, coin, stage. Changing one side without the other shifts every later value.
     */
    public KnifeGameAddCoinBean(final Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.nextStageScore = in.readInt();
        this.nextStageCoin = in.readInt();
        this.coin = in.readInt();
        this.stage = in.readInt();
    }


    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeInt(nextStageScore);
        dest.writeInt(nextStageCoin);
        dest.writeInt(coin);
        dest.writeInt(stage);
    }

    @Override
    public String toString() {
        // Joins the values with no separators. For example, code 0, msg "ok", next stage score 10,
        // next stage coin 5, coin 3 and stage 2 give "0ok10532".
        return code + message + nextStageScore + nextStageCoin + coin + stage;
    }
}
