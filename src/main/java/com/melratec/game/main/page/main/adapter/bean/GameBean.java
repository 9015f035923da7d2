/*
 * Holds one game entry with its display data, type flags and a nested GameDataBean for the
 * downloadable resource, and lets it pass between Android components as a Parcelable. Download
 * identity is derived lazily. getDownloadPath builds a save path from the resource location and
 * version, getDownloadId turns location and path into an id, and isDownloadingShow asks
 * DownloadManager2 for that id's status. Both derived values are cached in fields, so they keep
 * whatever location and version were set when they were first used. Equality and toString go
 * through Gson JSON, and clone is a shallow field copy that shares game_data and pkBean with the
 * original.
 */
package com.melratec.game.main.page.main.adapter.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.Serializable;

@Keep
public class GameBean implements Parcelable, Cloneable {

    /**
     * 原生游戏类型
     */
    public static final int GAME_TYPE_NATIVE = 1;
    /**
     * h5小游戏类型
     */
    public static final int GAME_TYPE_INSTANT = 2;
    /**
     * 未知游戏类型
     */
    public static final int GAME_TYPE_UNKNOWN = 0;
    /**
     * cocos单机游戏
     */
    public static final int COCOS_GAME_SINGLE = 2;

    private int direction = 1;
    /**
     * The value -1 marks the id as not yet computed; getDownloadId fills it on first call, and the
     * parcel carries the cached value across.
     */
    private int mGameDownloadId = -1;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    private int gameid;
    private String title;
    private String description;
    private String clr;
    private String pic;
    private String avatar;
    private int state;
    private int tabid;

    private int game_type;


    /**
     * Starts as a fresh PKBean, so its countdown clock is stamped when this GameBean is
     * constructed; setPkBean replaces it.
     */
    private PKBeans.PKBean pkBean = new PKBeans.PKBean();

    /**
     * Defaults to an empty GameDataBean so the delegating accessors below work on a new bean;
     * setGame_data(null) or a null read from the parcel removes that default.
     */
    private GameDataBean game_data = new GameDataBean();

    private int display_type;
    private int publish_time;
    private int update_time;
    private int create_time;

    private int like_num;
    private int hits_num;
    private int order_num;
    private int online_count;
    private boolean is_delete;
    private boolean is_top;
    private boolean is_publish;
    private boolean is_recommend;

    public GameBean() {

    }

    public int getOnline_count() {
        return online_count;
    }

    public void setOnline_count(int online_count) {
        this.online_count = online_count;
    }

    public int getGameid() {
        return gameid;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClr() {
        return clr;
    }

    public void setClr(String clr) {
        this.clr = clr;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTabid() {
        return tabid;
    }

    public void setTabid(int tabid) {
        this.tabid = tabid;
    }

    public int getGame_type() {
        return game_type;
    }

    public void setGame_type(int game_type) {
        this.game_type = game_type;
    }

    public void setPkBean(PKBeans.PKBean pkBean) {
        this.pkBean = pkBean;

    }

    public PKBeans.PKBean getPkBean() {
        return pkBean;
    }

    public GameDataBean getGame_data() {
        return game_data;
    }

    public void setGame_data(GameDataBean game_data) {
        this.game_data = game_data;
    }


    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public int getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(int publish_time) {
        this.publish_time = publish_time;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getHits_num() {
        return hits_num;
    }

    public void setHits_num(int hits_num) {
        this.hits_num = hits_num;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public boolean isIs_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public boolean isIs_publish() {
        return is_publish;
    }

    public void setIs_publish(boolean is_publish) {
        this.is_publish = is_publish;
    }

    public boolean isIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(boolean is_recommend) {
        this.is_recommend = is_recommend;
    }

    public boolean isDownloadingShow() {
        // Calling this computes and caches the download id and path if they are not yet set. The
        // result is true only after setCurrentDownloading(true) and while the manager's status
        // differs from -3.
        int status = DownloadManager2.getInstance().getStatus(getDownloadId(),getDownloadPath());
        // status -3: the download has already completed
        return isCurrentDownloading && status != -3;
    }

    /**
     * Defaults to false and changes only through setCurrentDownloading; it is parcelled, so the
     * flag survives passing the bean between components.
     */
    private boolean isCurrentDownloading;
    public void setCurrentDownloading(boolean currentDownloading) {
        isCurrentDownloading = currentDownloading;
    }

    public String getResourceUrl() {
        // These read straight from game_data, so they throw NullPointerException once game_data
        // has been set to null.
        return game_data.getLocation();
    }

    public int getVersion() {
        return game_data.getVer();
    }

    public String getResMd5() {
        return game_data.getMd5();
    }

    public void setVersion(int ver) {
        // Changes game_data in place; a download path or id cached earlier keeps the old version,
        // e.g. a path built for "..._3" stays after setVersion(4).
        this.game_data.setVer(ver);
    }

    @Override
    public String toString() {
        // hashCode is Object's identity hash here, so two equal beans still print different
        // prefixes.
        return "[@" + hashCode() + "]" + toJsonString(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof GameBean) {
            // Compares whole JSON renderings, so every field Gson serializes counts, including the
            // cached download id, the cached path and the downloading flag. A bean that has
            // computed its path therefore differs from an otherwise identical one that has not.
            return toJsonString(this).equals(toJsonString(obj));
        }
        // Reached only for arguments that are not GameBean instances, where Object.equals is an
        // identity check and so yields false.
        return super.equals(obj);
    }

    private String toJsonString(Object obj) {
        // Builds a new Gson instance on each call; with default settings, null fields are left out
        // of the JSON.
        return new Gson().toJson(obj);
    }

    @Override
    public GameBean clone() throws CloneNotSupportedException {
        // Object.clone copies fields one by one, so the clone shares the same game_data and pkBean
        // objects; setVersion on the clone also changes the original's version.
        return (GameBean) super.clone();
    }

    public int getDownloadId() {
        // Computed once from the resource location and getDownloadPath, which may itself be
        // computed here first. FileDownloadUtils.generateId derives the id from those two strings,
        // and later changes to location or version leave the cached id as it is.
        if (mGameDownloadId < 0) {
            mGameDownloadId = FileDownloadUtils.generateId(game_data.getLocation(),
                    getDownloadPath());
        }
        return mGameDownloadId;
    }
    private String mDownloadPath;
    public String getDownloadPath() {
        // Built only while the cached path is empty and game_data exists. Location "a/b.zip" with
        // version 3 gives the library's default save path for "a/b.zip_3", so a different version
        // yields a different path. Without game_data, the current null or empty value is returned.
        if (TextUtils.isEmpty(mDownloadPath) && game_data != null) {
            mDownloadPath = FileDownloadUtils.getDefaultSaveFilePath(game_data.getLocation()+"_"+getVersion());
        }
        return mDownloadPath;
    }

    public boolean isH5InstantGame() {
        return game_type == GAME_TYPE_INSTANT;
    }

    public boolean isCocosGame() {
        // Treats every game with game_type 1 as a Cocos game; no sub-type check is made here.
        return game_type == GAME_TYPE_NATIVE;
    }

    public boolean isCocosSingleGame() {
        // Needs game_type 1 and a sub_game_type of 2; e.g. game_type 1 with sub_game_type 0 is a
        // Cocos game but not a single one.
        return game_type == GAME_TYPE_NATIVE && game_data != null && game_data.getSub_game_type() == COCOS_GAME_SINGLE;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since Parcel values are read
        // back by position, not by name.
        dest.writeInt(this.gameid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.clr);
        dest.writeString(this.pic);
        dest.writeString(this.avatar);
        dest.writeInt(this.state);
        dest.writeInt(this.tabid);
        dest.writeInt(this.game_type);
        // game_data goes through Java serialization instead of its own writeToParcel, so all its
        // fields travel, including the two image fields that its own parcel format leaves out.
        dest.writeSerializable(this.game_data);
        dest.writeInt(this.display_type);
        dest.writeInt(this.publish_time);
        dest.writeInt(this.update_time);
        dest.writeInt(this.create_time);
        dest.writeInt(this.like_num);
        dest.writeInt(this.hits_num);
        dest.writeInt(this.order_num);
        dest.writeInt(this.online_count);
        dest.writeByte(this.is_delete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_top ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_publish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_recommend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.direction);
        // The cached id and path are carried so the rebuilt bean keeps the same download identity
        // without recomputing it.
        dest.writeInt(this.mGameDownloadId);
        dest.writeString(this.mDownloadPath);
        dest.writeByte(this.isCurrentDownloading ? (byte) 1 : (byte) 0);
    }

    /**
     * Field initializers run before this body, so pkBean, which is not written to the parcel,
     * comes back as a fresh PKBean with a new clock stamp.
     */
    protected GameBean(Parcel in) {
        this.gameid = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.clr = in.readString();
        this.pic = in.readString();
        this.avatar = in.readString();
        this.state = in.readInt();
        this.tabid = in.readInt();
        this.game_type = in.readInt();
        this.game_data = (GameDataBean) in.readSerializable();
        this.display_type = in.readInt();
        this.publish_time = in.readInt();
        this.update_time = in.readInt();
        this.create_time = in.readInt();
        this.like_num = in.readInt();
        this.hits_num = in.readInt();
        this.order_num = in.readInt();
        this.online_count = in.readInt();
        // Booleans are stored as one byte each; any nonzero byte reads back as true.
        this.is_delete = in.readByte() != 0;
        this.is_top = in.readByte() != 0;
        this.is_publish = in.readByte() != 0;
        this.is_recommend = in.readByte() != 0;
        this.direction = in.readInt();
        this.mGameDownloadId = in.readInt();
        this.mDownloadPath = in.readString();
        this.isCurrentDownloading = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; Android looks up this exact static field name to
     * rebuild GameBean instances.
     */
    public static final Parcelable.Creator<GameBean> CREATOR = new Parcelable.Creator<GameBean>() {
        @Override
        public GameBean createFromParcel(Parcel source) {
            return new GameBean(source);
        }

        @Override
        public GameBean[] newArray(int size) {
            return new GameBean[size];
        }
    };

    /**
     * Describes the game's resource: the location string used for the download id and path, a
     * checksum, a version, image variants and sub-type numbers.
     */
    @Keep
    public static class GameDataBean implements Parcelable, Serializable {

        /**
         * Strings default to empty except md5, which stays null until set.
         */
        private String location = "";
        private String img_square = "";
        private String img_1_1 = "";
        private String md5;
        private int ver;
        private String img_1_2 = "";
        private int sub_game_type;
        private int silent_level;
        private int sdk_ver;

        public String getImg_1_1() {
            return img_1_1;
        }

        public void setImg_1_1(String img_1_1) {
            this.img_1_1 = img_1_1;
        }

        public String getImg_1_2() {
            return img_1_2;
        }

        public void setImg_1_2(String img_1_2) {
            this.img_1_2 = img_1_2;
        }

        public String getImg_square() {
            return img_square;
        }

        public void setImg_square(String img_square) {
            this.img_square = img_square;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public int getSub_game_type() {
            return sub_game_type;
        }

        public void setSub_game_type(int sub_game_type) {
            this.sub_game_type = sub_game_type;
        }

        public int getSilent_level() {
            return silent_level;
        }

        public void setSilent_level(int silent_level) {
            this.silent_level = silent_level;
        }

        /**
         * The accessors are named SdkVer, while the field itself is sdk_ver, which is the name
         * Gson uses.
         */
        public int getSdkVer() {
            return sdk_ver;
        }

        public void setSdkVer(int sdkVer) {
            this.sdk_ver = sdkVer;
        }

        public GameDataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only these seven fields; img_1_1 and img_1_2 are not written and come back as
            // empty strings when read through the constructor below.
            dest.writeString(this.location);
            dest.writeString(this.md5);
            dest.writeInt(this.ver);
            dest.writeInt(this.sub_game_type);
            dest.writeInt(this.silent_level);
            dest.writeInt(this.sdk_ver);
            dest.writeString(this.img_square);
        }

        /**
         * Reads in the same order as writeToParcel; changing one side alone would shift every
         * later value.
         */
        protected GameDataBean(Parcel in) {
            this.location = in.readString();
            this.md5 = in.readString();
            this.ver = in.readInt();
            this.sub_game_type = in.readInt();
            this.silent_level = in.readInt();
            this.sdk_ver = in.readInt();
            this.img_square = in.readString();
        }

        /**
         * Rebuilds GameDataBean instances from a parcel in the format written above.
         */
        public static final Parcelable.Creator<GameDataBean> CREATOR = new Parcelable.Creator<GameDataBean>() {
            @Override
            public GameDataBean createFromParcel(Parcel source) {
                return new GameDataBean(source);
            }

            @Override
            public GameDataBean[] newArray(int size) {
                return new GameDataBean[size];
            }
        };
    }
}
