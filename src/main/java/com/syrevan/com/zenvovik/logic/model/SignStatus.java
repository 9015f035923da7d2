/*
 * Holds a daily consecutive sign-in result parsed from a JSON reply: days signed, whether today is
 * signed, coins added and total coins.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 每日连签bean，网络请求
 */
public final class SignStatus extends BaseResponse {
    public int signedDays = 0;
    public boolean todaySigned = false;
    public int addCoin = 0;
    public int totalCoin = 0;

    /**
     * Reads all four values first and assigns them only at the end, so a non-numeric field throws
     * before any field changes; absent keys fall back to 0 or false, and a null object leaves the
     * fields untouched.
     */
    @Override
    public final void parseResponse(JsonObject jobj) {
        if (jobj != null) {
            JsonElement accNumberJson = jobj.get("day");
            int day = accNumberJson == null ? 0 : accNumberJson.getAsInt();

            JsonElement todayJson = jobj.get("today");
            // Only the integer 1 means signed today; 0, 2 or any other number gives false.
            boolean today = todayJson == null ? false : (1 == todayJson.getAsInt());
            JsonElement addCoinJson = jobj.get("addcoin");
            final int addCoin = addCoinJson == null ? 0 : addCoinJson.getAsInt();
            JsonElement totalCoinJson = jobj.get("total_coin");
            final int totalCoin = totalCoinJson == null ? 0 : totalCoinJson.getAsInt();

            signedDays = day;
            todaySigned = today;
            this.addCoin = addCoin;
            this.totalCoin = totalCoin;
        }
    }

    /**
     * Returns null for a null object, so callers must check before use.
     */
    public static SignStatus fromJson(JsonObject jobj) {
        SignStatus signStatus = null;
        if (jobj != null) {
            signStatus = new SignStatus();
            signStatus.parseResponse(jobj);
        }
        return signStatus;
    }

    @Override
    public final String toString() {
        return "{ signed_days=" + this.signedDays + ", today_signed=" + this.todaySigned + "}";
    }

    /**
     * status is inherited and is not set by parseResponse here.
     */
    public final boolean isSuccess() {
        return this.status == 100;
    }
}
