package com.melratec.game.main.page.main.adapter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the POST /v1/pkroom/gamestatus answer: status 100 means ok; data holds the
 * player's rank, score and room state (0 can match, 1 can play, 2/3 reward to claim, 4 timed out)
 * and, with is_detail, the ranking rows.
 */
public class PKRankBean implements Serializable {
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int rank;
        private double score;
        private int room_status;
        private String room_id;
        private int gameid;
        private List<DetailBean> room_detail;

        public int getRank() {
            return rank;
        }

        public double getScore() {
            return score;
        }

        public int getRoom_status() {
            return room_status;
        }

        public String getRoom_id() {
            return room_id;
        }

        public int getGameid() {
            return gameid;
        }

        public List<DetailBean> getRoom_detail() {
            return room_detail;
        }

        /**
         * One ranking row: the coins won and the player's avatar url.
         */
        public static class DetailBean implements Serializable {
            private int coin_num;
            private String avatar;

            public int getCoin_num() {
                return coin_num;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
