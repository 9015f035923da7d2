/*
 * Bundles one game result so it can be handed between Android components as a Parcelable: game
 * type, type, level id, score, difficulty, pass flag and double-time flag. It has no Gson keys.
 * The parcel constructor reads the seven fields in the same order writeToParcel writes them (two
 * ints, one string, then four ints), and changing one side alone would misread every field after
 * the change.
 */
package com.syrevan.com.zenvovik.logic.model.enity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * 用于临时封装游戏分数数据
 */
@Keep
public class ScoreBean implements Parcelable {
    /**
     * 游戏类型
     */
    public int    gameType;
    /**
     * 类型
     */
    public int    type;
    /**
     * 关卡id
     */
    public String gameid;
    /**
     * 分数
     */
    public int score;
    /**
     * 难度等级
     */
    public int    level;

    /**
     * 表示关卡是否通过 0:未通过，1：已通过
     */
    public int ispass;

    /**
     * 标记是否为双倍时间奖励,0为不是，1为是。
     */
    public int times = 0;

    public ScoreBean() {
    }

    protected ScoreBean(Parcel in) {
        this.gameType = in.readInt();
        this.type = in.readInt();
        this.gameid = in.readString();
        this.score = in.readInt();
        this.level = in.readInt();
        this.ispass = in.readInt();
        this.times = in.readInt();
    }

    public static final Creator<ScoreBean> CREATOR = new Creator<ScoreBean>() {
        @Override
        public ScoreBean createFromParcel(Parcel in) {
            return new ScoreBean(in);
        }

        @Override
        public ScoreBean[] newArray(int size) {
            return new ScoreBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameType);
        dest.writeInt(this.type);
        dest.writeString(this.gameid);
        dest.writeInt(this.score);
        dest.writeInt(this.level);
        dest.writeInt(this.ispass);
        dest.writeInt(this.times);
    }

    /**
     * These constants match the documented values of ispass (0 not passed, 1 passed) and times (0
     * normal, 1 double). A ScoreBean built with the empty constructor starts with times at
     * TIMES_NORMAL.
     */
    public static final int PASS_NO  = 0;
    public static final int PASS_YES = 1;
    public static final int TIMES_NORMAL=0;
    public static final int TIMES_DOUBLE=1;
}
