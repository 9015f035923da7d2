/*
 * Plain holder of a result: game, room and channel ids, a result type string, and lists of user
 * and winner strings. Unlike the other models here, it is not Parcelable. The setters keep the
 * list passed in rather than a copy, so later changes made by the caller show through. Both lists
 * stay null until set.
 */
package com.melratec.game.main.game.model;

import java.util.List;

public class ResultInfoModel {

    private String gameid;

    private String roomid;

    private String channelid;

    private String resulttype;

    private List<String> users;

    private List<String> winners;
    
    public String getGameId() {
        return gameid;
    }

    public void setGameId(String gameid) {
        this.gameid = gameid;
    }

    public String getRoomId() {
        return roomid;
    }

    public void setRoomId(String room_id) {
        this.roomid = room_id;
    }

    public String getChannelId() {
        return channelid;
    }

    public void setChannelId(String channelid) {
        this.channelid = channelid;
    }

    public String getResultType() {
        return resulttype;
    }

    public void setResultType(String resulttype) {
        this.resulttype = resulttype;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getWinners() {
        return winners;
    }

    public void setWinners(List<String> winners) {
        this.winners = winners;
    }
}
