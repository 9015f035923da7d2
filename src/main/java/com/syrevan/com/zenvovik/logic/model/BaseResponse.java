/*
 * Common status fields for server replies, filled from a Gson JsonObject by parseResponse.
 * Subclasses call it first and then read their own keys. A null object leaves every field
 * unchanged.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BaseResponse {

    public int status;
    public String reason;
    private String message;

    /**
     * 解析json
     */
    void parseResponse(JsonObject msg) {
        if (msg == null) {
            return;
        }

        JsonElement status = msg.get("status");
        // A missing status gives -100001, and a missing message or reason gives the string "0". A
        // value of the wrong type makes getAsInt or getAsString throw.
        int mStatus = status == null ? -100001 : status.getAsInt();

        JsonElement mssage = msg.get("message");
        String message = mssage == null ? String.valueOf(0) : mssage.getAsString();

        JsonElement reason = msg.get("reason");
        String mReason = reason == null ? String.valueOf(0) : reason.getAsString();

        // Fields are assigned only after all three reads succeed, so an exception from a read
        // leaves the object as it was.
        this.status = mStatus;
        this.message = message;
        this.reason = mReason;
    }
}
