/*
 * Models a response holding a status, a message, a timestamp and a list of PKBean entries. Each
 * PKBean tracks one game's room limits, status, rank and score, plus a countdown. The countdown
 * works from two values: sec, the seconds left as given, and cpuSec, the device's elapsedRealtime
 * taken when the bean was built. getLeftTimeMillis subtracts the time passed since then. PKBean
 * and its nested per-player PKDetailBean are Parcelable, and each writeToParcel is mirrored field
 * by field by a Parcel constructor.
 */
package com.melratec.game.main.page.main.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class PKBeans implements Serializable {

    private String status;
    private String msg;
    private long timestamp;
    /**
     * Stays null until set; no empty list is created by default.
     */
    private List<PKBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<PKBean> getData() {
        return data;
    }

    public void setData(List<PKBean> data) {
        this.data = data;
    }

    @Keep
    public static class PKBean implements Parcelable, Serializable {

        /**
         * Stamps cpuSec with SystemClock.elapsedRealtime, milliseconds since boot including deep
         * sleep. The countdown therefore runs from the moment this object was created, and
         * changing the wall clock does not move it.
         */
        public PKBean() {
            cpuSec = SystemClock.elapsedRealtime();
        }
        private int gameid;
        private int max_times;
        private int max_during;
        private int max_player_num;
        private int times;
        /**
         * Defaults to -1 when no value is set; the Parcel constructor overwrites it with the
         * written value.
         */
        private int room_status=-1;
        private String room_id;
        /**
         * Seconds left at the moment cpuSec was taken; getLeftTimeMillis combines the two.
         */
        private int sec;
        private long cpuSec;

        private int rank;
        private double score;
        private List<PKDetailBean> detail;

        public int getGameid() {
            return gameid;
        }

        public void setGameid(int gameid) {
            this.gameid = gameid;
        }

        public int getMax_times() {
            return max_times;
        }

        public void setMax_times(int max_times) {
            this.max_times = max_times;
        }

        public int getMax_during() {
            return max_during;
        }

        public void setMax_during(int max_during) {
            this.max_during = max_during;
        }

        public int getMax_player_num() {
            return max_player_num;
        }

        public void setMax_player_num(int max_player_num) {
            this.max_player_num = max_player_num;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public int getRoom_status() {
            return room_status;
        }

        public void setRoom_status(int room_status) {
            this.room_status = room_status;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public int getSec() {
            return sec;
        }

        public void setSec(int sec) {
            this.sec = sec;
        }

        public long getCpuSec() {
            return cpuSec;
        }

        public long getLeftTimeMillis(){
            // The result is sec in milliseconds minus the time elapsed since cpuSec: with sec 30,
            // cpuSec 100000 and now 112500 it returns 30000 - 12500 = 17500. It is not clamped, so
            // five seconds past zero it returns -5000.
            long curCpuSec = SystemClock.elapsedRealtime();
            // The 1000L literal makes the product long; in int arithmetic a sec of 3,000,000 would
            // give 3,000,000,000, beyond int's range.
            return sec*1000L-(curCpuSec-cpuSec);
        }

        /**
         * Setting this moves the countdown base; pass an elapsedRealtime value, since
         * getLeftTimeMillis compares it against that clock.
         */
        public void setCpuSec(long cpuSec) {
            this.cpuSec = cpuSec;
        }


        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public List<PKDetailBean> getDetail() {
            return detail;
        }

        public void setDetail(List<PKDetailBean> detail) {
            this.detail = detail;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here and in the Parcel constructor must match one for one.
            dest.writeInt(this.gameid);
            dest.writeInt(this.max_times);
            dest.writeInt(this.max_during);
            dest.writeInt(this.max_player_num);
            dest.writeInt(this.times);
            dest.writeInt(this.room_status);
            dest.writeString(this.room_id);
            dest.writeInt(this.sec);
            // cpuSec is carried as-is so the rebuilt bean continues the same countdown;
            // elapsedRealtime is device-wide, so the stamp stays comparable in another process
            // during the same boot.
            dest.writeLong(this.cpuSec);
            dest.writeInt(this.rank);
            dest.writeDouble(this.score);
            // writeTypedList writes -1 for a null list and createTypedArrayList turns that back
            // into null, so a missing detail list comes back as null rather than empty.
            dest.writeTypedList(this.detail);
        }

        /**
         * Does not call the no-arg constructor, so cpuSec comes only from the parcel and the
         * countdown is not restarted.
         */
        protected PKBean(Parcel in) {
            this.gameid = in.readInt();
            this.max_times = in.readInt();
            this.max_during = in.readInt();
            this.max_player_num = in.readInt();
            this.times = in.readInt();
            this.room_status = in.readInt();
            this.room_id = in.readString();
            this.sec = in.readInt();
            this.cpuSec = in.readLong();
            this.rank = in.readInt();
            this.score = in.readDouble();
            this.detail = in.createTypedArrayList(PKDetailBean.CREATOR);
        }

        public static final Parcelable.Creator<PKBean> CREATOR = new Parcelable.Creator<PKBean>() {
            @Override
            public PKBean createFromParcel(Parcel source) {
                return new PKBean(source);
            }

            @Override
            public PKBean[] newArray(int size) {
                return new PKBean[size];
            }
        };

        /**
         * One participant's identity strings with a rank and an integer score, unlike the double
         * score on PKBean.
         */
        @Keep
        public static class PKDetailBean implements Parcelable, Serializable {

            private String openid;
            private String nickname;
            private String avatar;

            private int rank;
            private int score;

            public String getOpenid() {
                return openid;
            }

            public void setOpenid(String openid) {
                this.openid = openid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Read back in this same order by the Parcel constructor below.
                dest.writeString(this.openid);
                dest.writeString(this.nickname);
                dest.writeString(this.avatar);
                dest.writeInt(this.rank);
                dest.writeInt(this.score);
            }

            protected PKDetailBean(Parcel in) {
                this.openid = in.readString();
                this.nickname = in.readString();
                this.avatar = in.readString();
                this.rank = in.readInt();
                this.score = in.readInt();
            }

            /**
             * Used by createTypedArrayList in PKBean to rebuild each detail entry.
             */
            public static final Parcelable.Creator<PKDetailBean> CREATOR = new Parcelable.Creator<PKDetailBean>() {
                @Override
                public PKDetailBean createFromParcel(Parcel source) {
                    return new PKDetailBean(source);
                }

                @Override
                public PKDetailBean[] newArray(int size) {
                    return new PKDetailBean[size];
                }
            };
        }
    }
}
