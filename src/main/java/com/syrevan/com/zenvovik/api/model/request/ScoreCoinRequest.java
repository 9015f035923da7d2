package com.syrevan.com.zenvovik.api.model.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;

/**
 * The body of the score-to-coins request (POST /v1/gamescoin/add): the game's score fields and the
 * server time the request was made at, as {"data":{gameType, type, gameid, score, level, ispass,
 * times, request_time}}.
 */
public final class ScoreCoinRequest {

    private final ScoreBean scoreBean;
    private final Long requestTime;

    private ScoreCoinRequest(Builder builder) {
        this.scoreBean = builder.scoreBean;
        this.requestTime = builder.requestTime;
    }

    /**
     * The JSON body sent to the server.
     */
    @Override
    public String toString() {
        JsonObject data = new Gson().toJsonTree(scoreBean).getAsJsonObject();
        if (requestTime != null) {
            data.addProperty("request_time", requestTime);
        }
        JsonObject root = new JsonObject();
        root.add("data", data);
        return root.toString();
    }

    public static final class Builder {
        /**
         * Server time in milliseconds.
         */
        public Long requestTime;
        private ScoreBean scoreBean;

        public Builder setScoreBean(ScoreBean scoreBean) {
            this.scoreBean = scoreBean;
            return this;
        }

        public ScoreCoinRequest build() {
            return new ScoreCoinRequest(this);
        }
    }
}
