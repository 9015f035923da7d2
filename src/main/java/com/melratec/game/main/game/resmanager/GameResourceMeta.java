/*
 * Gson-mapped record for one installed game, stored as a value in the manager's metas map and
 * written to the state file under the annotated keys. download fills gameId, md5, size and
 * version, and leaves count, lastPlay and storageType at 0.
 */
package com.melratec.game.main.game.resmanager;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏 Cocos 资源的描述信息
 */

public class GameResourceMeta {

    @SerializedName ("count")
    private int count;
    @SerializedName ("gameId")
    private String gameId;
    @SerializedName ("lastPlay")
    private long lastPlay;
    @SerializedName ("md5")
    private String md5;
    /**
     * download stores the zip length divided by 8, so a 4,000-byte zip is recorded as 500.
     */
    @SerializedName ("size")
    private int size;
    @SerializedName ("storageType")
    private int storageType;
    /**
     * Kept as a string but read with Integer.parseInt in needsUpdate, so it must hold a decimal
     * integer such as "4".
     */
    @SerializedName ("version")
    private String version;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getLastPlay() {
        return lastPlay;
    }

    public void setLastPlay(long lastPlay) {
        this.lastPlay = lastPlay;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
