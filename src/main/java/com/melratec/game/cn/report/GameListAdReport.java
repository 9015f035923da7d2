/*
 * Game-list ad event report, built and submitted by the static report() method, that carries an
 * action code, a game id and a group name.
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

//游戏列表广告上报(qugame)
public final class GameListAdReport extends BaseReport {
    private String topic = "qugame_game_list_ad";

    public byte action ;

    public String gameId = "" ;
    
    public String groupName = "" ;

    private GameListAdReport(byte action, String gameId,String groupName) {
        this.action = action;
        this.gameId = gameId;
        this.groupName = groupName;
    }

    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // This payload has no uptime field, and because the constructor overwrites the
        // empty-string defaults, a null gameId or groupName prints as the text null.
        buf.append("action").append("=").append(action)
                .append("&").append("game_id").append("=")
                .append(gameId)
                .append("&")
                .append("groupname")
                .append("=").append(groupName);
        return buf.toString();
    }

    public static void report(byte action, String gameId, String groupName) {
        new GameListAdReport(action, gameId, groupName).submit(true);
    }

}
