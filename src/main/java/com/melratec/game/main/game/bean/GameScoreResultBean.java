/*
 * Holds a game's score outcome, coins and next-level targets. Gson can fill it from JSON, where
 * the key "type" lands in mode. It crosses component or process bounds as a Parcelable through
 * CREATOR and writeToParcel, and those two must keep the same field order.
 */
package com.melratec.game.main.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;
import com.google.gson.annotations.SerializedName;

public class GameScoreResultBean implements Parcelable{
    public String next_coin;
    public int next_level;
    public int next_score;
    public String unit;
    public String coin;

    public String gameId;
    
    @SerializedName("type")
    public int mode;

    public int status;
    public ScoreBean mScoreBean;
    public String totalcoin;
    public int can_double;
    
    public GameScoreResultBean(){
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with unit. mScoreBean
     * is not read, so a bean rebuilt from a parcel has it null.
     */
    protected GameScoreResultBean(Parcel in) {
        unit = in.readString();
        next_coin = in.readString();
        next_level = in.readInt();
        next_score = in.readInt();
        coin = in.readString();
        mode = in.readInt();
        status = in.readInt();
        gameId = in.readString();
        totalcoin = in.readString();
        can_double = in.readInt();
    }

    public static final Creator<GameScoreResultBean> CREATOR = new Creator<GameScoreResultBean>() {
        @Override
        public GameScoreResultBean createFromParcel(Parcel in) {
            return new GameScoreResultBean(in);
        }

        @Override
        public GameScoreResultBean[] newArray(int size) {
            return new GameScoreResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * True only when can_double equals 1; 0, 2 or any other value gives false.
     */
    public boolean canDouble(){
        return can_double == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit);
        dest.writeString(next_coin);
        dest.writeInt(next_level);
        dest.writeInt(next_score);
        dest.writeString(coin);
        dest.writeInt(mode);
        dest.writeInt(status);
        dest.writeString(gameId);
        dest.writeString(totalcoin);
        dest.writeInt(can_double);
    }
}
