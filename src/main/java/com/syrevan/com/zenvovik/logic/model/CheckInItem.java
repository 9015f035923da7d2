/*
 * Check-in reward entry holding a day number and its coin amount. It is built directly or parsed
 * from a JsonObject through parse, which also fills the inherited status fields.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CheckInItem extends BaseResponse {

    public int day;
    public int coins;

    public CheckInItem(int day, int coins) {
        this.day = day;
        this.coins = coins;
    }

    /**
     * 解析积分
     */
    @Override
    final void parseResponse(JsonObject msg) {
        if (msg == null) {
            return;
        }

        // The inherited status, message and reason are read before day and coin.
        super.parseResponse(msg);

        JsonElement day = msg.get("day");
        int mDay = day == null ? 0 : day.getAsInt();

        // The JSON key is "coin" while the field is coins. A missing key gives 0, just as for day.
        JsonElement coin = msg.get("coin");
        int mCoin = coin == null ? 0 : coin.getAsInt();

        this.day = mDay;
        this.coins = mCoin;
    }

    /**
     * 解析积分
     */
    public static CheckInItem parse(JsonObject msg) {
        // A null message gives a null result rather than an item with default values.
        if (msg == null) {
            return null;
        }
        CheckInItem item = new CheckInItem(0, 0);
        item.parseResponse(msg);
        return item;
    }
}
