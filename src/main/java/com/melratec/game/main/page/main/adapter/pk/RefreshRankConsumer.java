/*
 * Success handler for a rank refresh. It parses the JSON reply into PKRankBean and writes the
 * status and message to the rank log file. Status 100 then goes through onRankLoaded, and any
 * other status goes through onFailed with the server's code and message.
 */
package com.melratec.game.main.page.main.adapter.pk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melratec.game.main.page.main.adapter.bean.PKRankBean;
import com.drarivik.log.AppLog;

import io.reactivex.functions.Consumer;

public final class RefreshRankConsumer implements Consumer {

    final PkRankFetcher fetcher;
    final PkRankFetcher.RankCallback callback;

    public RefreshRankConsumer(PkRankFetcher fetcher, PkRankFetcher.RankCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void accept(Object value) {
        JsonObject jsonObject = (JsonObject) value;
        Gson gson = new Gson();
        PKRankBean rankBean = gson.fromJson(jsonObject, PKRankBean.class);
        // A reply that parses to null, or a missing callback, is logged and dropped without
        // calling anything.
        if (null == rankBean || callback == null) {
            AppLog.logToFile("_gamePKRank_Data", "refreshRoomInfo>> rec null");
            return;
        }
        AppLog.logToFile("_gamePKRank_Data", "refreshRoomInfo>> status=" + rankBean.getStatus() + ",msg=" + rankBean.getMsg());
        if (100 == rankBean.getStatus()) {
            callback.onRankLoaded(rankBean);
        } else {
            callback.onFailed(rankBean.getStatus(), rankBean.getMsg());
        }
    }
}
