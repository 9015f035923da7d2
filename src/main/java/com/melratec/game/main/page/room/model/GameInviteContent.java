package com.melratec.game.main.page.room.model;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

/**
 * A game invite in the chat. status: 9 invite shown, 8 accepted (launch when downloaded),
 * 6 expired, 5 rejected, 4 withdrawn. battleResult: 9 pending, 1 win, 2 lose, 3 draw.
 */
public final class GameInviteContent {
    public final GameBean gameBean;
    public int status;
    public int battleResult = 9;

    public GameInviteContent(GameBean gameBean, int status) {
        this.gameBean = gameBean;
        this.status = status;
    }
}
