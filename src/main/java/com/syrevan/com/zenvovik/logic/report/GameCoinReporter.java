package com.syrevan.com.zenvovik.logic.report;

import app.sdk.infoc.base.BaseReport;

import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;

/**
 * Coins granted for an uploaded game score: the game, its score and the coins.
 */
public final class GameCoinReporter extends BaseReport {

    private final String gameId;
    private final int score;
    private final int coin;

    private GameCoinReporter(String gameId, int score, int coin) {
        this.gameId = gameId;
        this.score = score;
        this.coin = coin;
    }

    public static void report(ScoreBean bean, int coin) {
        new GameCoinReporter(bean.gameid, bean.score, coin).report();
    }

    @Override
    public String getTableName() {
        return "qugame_game_coin";
    }

    @Override
    public String toString() {
        return "gameid=" + gameId + "&score=" + score + "&coin=" + coin
                + "&uptime=" + System.currentTimeMillis() / 1000;
    }
}
