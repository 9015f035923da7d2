package com.melratec.game.main.game.model;

/**
 * The data block of the game server's result reply: {"result": {gameid, roomid, channelid,
 * resulttype, users, winners}}.
 */
public class GameResultModel {

    private ResultInfoModel result;

    public ResultInfoModel getResult() {
        return result;
    }

    public void setResult(ResultInfoModel result) {
        this.result = result;
    }
}
