/*
 * Describes one game session to launch: room, game, the local and matched players, single or PK
 * type, AI settings, source, timestamp and strategy attribute. It travels as a Parcelable, so the
 * Parcel constructor and writeToParcel must keep the same fourteen-field order. Nested PlayerModel
 * and GameBean values go through their own Parcelable code. setSelfPlayerInfo fills the local
 * player from UserSession, while setMatchPlayer(UserInfo) turns a matched user into a PlayerModel
 * and gives a robot without an id a random one.
 */
package com.melratec.game.main.game.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.security.UserSession;

import java.util.UUID;

public class PlayGameInfoBean implements Parcelable{
    private String roomId;//房间号

    private String gameId;//游戏id
    private String gameTitle;//游戏标题
    private String gamePath;//游戏资源路径

    private PlayerModel player;//玩家信息
    private PlayerModel matchPlayer;// 匹配到的玩家信息
    /**
     * Defaults to single-player, so a bean never given a type is not PK; the presenter treats only
     * 2 as PK.
     */
    private int gameType = 1;//1：单机 2：pk
    private boolean isAI;// 是否是ai
    private int aiLv;// ai难度
    private int source;
    private long timeStamp;

    /**
     * Passed to the StrategyConfig checks in the presenter that decide PK scoring, treasure and
     * the play-time mission.
     */
    private int gameAttribute;
    
    private GameBean gameBean;
    /**
     * A value of 1 makes the presenter send actionStartPkRoom when the game is destroyed.
     */
    private int subgroup;
    public PlayGameInfoBean(){
        
    }

    /**
     * Mirror of writeToParcel. The boolean travels as a byte, where non-zero means true, and
     * nested parcelables are read with their own class loaders.
     */
    protected PlayGameInfoBean(Parcel in) {
        roomId = in.readString();
        gameId = in.readString();
        gameTitle = in.readString();
        gamePath = in.readString();
        player = in.readParcelable(PlayerModel.class.getClassLoader());
        matchPlayer = in.readParcelable(PlayerModel.class.getClassLoader());
        gameType = in.readInt();
        isAI = in.readByte() != 0;
        aiLv = in.readInt();
        source = in.readInt();
        timeStamp = in.readLong();
        gameAttribute = in.readInt();
        gameBean = in.readParcelable(GameBean.class.getClassLoader());
        subgroup = in.readInt();
    }

    public static final Creator<PlayGameInfoBean> CREATOR = new Creator<PlayGameInfoBean>() {
        @Override
        public PlayGameInfoBean createFromParcel(Parcel in) {
            return new PlayGameInfoBean(in);
        }

        @Override
        public PlayGameInfoBean[] newArray(int size) {
            return new PlayGameInfoBean[size];
        }
    };

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGamePath() {
        return gamePath;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public PlayerModel getPlayer() {
        return player;
    }

    public void setPlayer(PlayerModel player) {
        this.player = player;
    }

    public PlayerModel getMatchPlayer() {
        return matchPlayer;
    }

    public void setMatchPlayer(PlayerModel model) {
        this.matchPlayer = model;
    }

    public int getGameType(){
        return gameType;
    }

    public void setGameType(int gameType){
        this.gameType = gameType;
    }
    
    public boolean isAI(){
        return isAI;
    }
    
    public void setAI(boolean ai){
        isAI = ai;
    }
    
    public int getAiLv(){
        return aiLv;
    }
    
    public void setAiLv(int aiLv){
        this.aiLv = aiLv;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }


    /**
     * Replaces player with a new model built from the session's uuid, display name and avatar; the
     * earlier player object is discarded rather than updated.
     */
    public void setSelfPlayerInfo(){
        PlayerModel model = new PlayerModel();
        model.setUid(UserSession.getInstance().getUuid());
        model.setName(UserSession.getInstance().getDisplayName());
        model.setAvatarurl(UserSession.getInstance().getAvatarUrl());
        this.setPlayer(model);
    }

    public int getGameAttribute() {
        return gameAttribute;
    }

    public void setGameAttribute(int gameAttribute) {
        this.gameAttribute = gameAttribute;
    }

    /**
     * Writes in the order the Parcel constructor reads, and passes the flags unchanged to the
     * nested player, match player and game bean.
     */
    public void writeToParcel(Parcel out, int which) {
        out.writeString(roomId);
        out.writeString(gameId);
        out.writeString(gameTitle);
        out.writeString(gamePath);
        out.writeParcelable(player, which);
        out.writeParcelable(matchPlayer, which);
        out.writeInt(gameType);
        out.writeByte((byte) (isAI ? 1 : 0));
        out.writeInt(aiLv);
        out.writeInt(source);
        out.writeLong(timeStamp);
        out.writeInt(gameAttribute);
        out.writeParcelable(gameBean, which);
        out.writeInt(subgroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameBean getGameBean() {
        return gameBean;
    }

    public void setGameBean(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public int getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(int subgroup) {
        this.subgroup = subgroup;
    }
    
    
    /**
     * A null info leaves matchPlayer unchanged. Otherwise the uid comes from info.uuid, except for
     * a robot with an empty uuid, which gets a random UUID with its four dashes removed, a
     * 32-character hex string. Name and avatar are copied as given.
     */
    public void setMatchPlayer(UserInfo info) {
        if (info != null) {
            PlayerModel model = new PlayerModel();
            if (checkAIUserUidIsEmpty(info)) {
                model.setUid(UUID.randomUUID().toString().replaceAll("-", ""));
            } else {
                model.setUid(info.uuid);
            }
            model.setName(info.nickname);
            model.setAvatarurl(info.avatarUrl);
            this.setMatchPlayer(model);
        }
    }

    /**
     * Both conditions must hold: a human with an empty uuid keeps the empty uid, and a robot that
     * has a uuid keeps it. info must not be null.
     */
    public boolean checkAIUserUidIsEmpty(UserInfo info) {
        return info.isRobot() && TextUtils.isEmpty(info.uuid);
    }
    
    /**
     * Prints only the two players, not the room or game fields.
     */
    @Override
    public String toString() {
        return "PlayGameInfoBean{" +
                "player=" + player +
                ", matchPlayer=" + matchPlayer +
                '}';
    }
}
