/*
 * Holds a daily sign-in result parsed from a JSON object, adding signed days, today's sign-in
 * flag, coins added and total coins to the fields BaseResponse parses.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SignInfo extends BaseResponse {
    public int signedDays;
    public boolean todaySigned;
    public int addCoin;
    public int totalCoin;

    @Override
    public void parseResponse(JsonObject resultJson) {
        // A null object also skips the base parse, so every field keeps its default.
        if (null == resultJson) {
            return;
        }
        super.parseResponse(resultJson);

        JsonElement day = resultJson.get("day");
        int signedDays = day == null ? 0 : day.getAsInt();
        JsonElement today = resultJson.get("today");
        // Only the value 1 counts as signed today. Any other number, or a missing key, gives
        // false.
        boolean todaySigned = today == null ? false : (today.getAsInt() == 1 ? true : false);
        JsonElement addCoin = resultJson.get("addcoin");
        int addCoin1 = addCoin == null ? 0 : addCoin.getAsInt();
        JsonElement total = resultJson.get("total_coin");
        int totalCoin = total == null ? 0 : total.getAsInt();

        this.signedDays = signedDays;
        this.todaySigned = todaySigned;
        this.addCoin = addCoin1;
        this.totalCoin = totalCoin;
    }

    /**
     * Returns null for a null object. Otherwise it returns a new instance filled by parseResponse.
     */
    public static SignInfo fromJson(JsonObject json) {
        if (json == null) {
            return null;
        }
        SignInfo info = new SignInfo();
        info.parseResponse(json);

        return info;
    }

    @Override
    public String toString() {
        return "{ signed_days=" + signedDays + ", today_signed" + todaySigned + "}";
    }

    /**
     * Success means the inherited status equals exactly 100.
     */
    public boolean isSuccess() {
        return status == 100;
    }
}
