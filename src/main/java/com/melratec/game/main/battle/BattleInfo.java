/*
 * Gson model of a match with two players and a room id; toString prints both players but leaves
 * out roomId.
 */
package com.melratec.game.main.battle;

import com.google.gson.annotations.SerializedName;

/**
 * 对战信息
 */
public final class BattleInfo {

    @SerializedName("p1")
    public UserInfo player1;
    @SerializedName("p2")
    public UserInfo player2;
    @SerializedName("room_id")
    public String roomId;

    @Override
    public final String toString() {
        return "BattleInfo{" +
                "p1=" + player1 +
                ", p2=" + player2 +
                '}';
    }
}
