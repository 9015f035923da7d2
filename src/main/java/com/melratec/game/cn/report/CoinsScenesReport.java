/*
 * Coin-scene event report whose private constructor leaves the static report() as the only way to
 * build one, and the new instance is submitted with the flag true.
 */
package com.melratec.game.cn.report;

import app.sdk.infoc.base.BaseReport;

//客户端金币场景上报(qugame)
public final class CoinsScenesReport extends BaseReport {
    private String topic = "qugame_coins_scenes";

      public String gameId;

      public byte coinsScene;

      public int coinsNum;

      private CoinsScenesReport(String gameId, byte coinsScene, int coinsNum) {
          this.gameId = gameId;
          this.coinsScene = coinsScene;
          this.coinsNum = coinsNum;
      }


    @Override
    public String getTableName() {
        return topic;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // uptime is epoch seconds taken when toString runs, not when the report was created.
        buf.append("game_id").append("=").append(gameId).append("&")
                .append("coins_scene").append("=").append(coinsScene)
                .append("&").append("coins_num").append("=").append(coinsNum)
                .append("&").append("uptime").append("=")
                .append(System.currentTimeMillis() / 1000);
        
        return buf.toString();
    }
    
    // 金币数量为0时不上报
    public static void report(String gameId, byte coinsScene, int coinsNum){
        // Negative counts are dropped as well as zero, so a coinsNum of 0 or -5 sends nothing and
        // only positive counts reach submit.
        if(coinsNum > 0){
            new CoinsScenesReport(gameId, coinsScene, coinsNum).submit(true);
        }
    }

}
