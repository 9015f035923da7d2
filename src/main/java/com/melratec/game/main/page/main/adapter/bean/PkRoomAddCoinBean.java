package com.melratec.game.main.page.main.adapter.bean;

import java.io.Serializable;

/**
 * Gson model of the POST /v1/pkroom/submit answer: status "100" means ok, and data is the
 * AES-encrypted JSON of {@link Data}.
 */
public class PkRoomAddCoinBean implements Serializable {
    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    /**
     * The decrypted reward: coins added and the new coin total.
     */
    public static class Data implements Serializable {
        private String addcoin;
        private String total_coin;

        public String getAddcoin() {
            return addcoin;
        }

        public String getTotal_coin() {
            return total_coin;
        }
    }
}
