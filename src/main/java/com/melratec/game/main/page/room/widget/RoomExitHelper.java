package com.melratec.game.main.page.room.widget;

import android.app.Activity;

import com.melratec.game.main.router.Router;
import com.melratec.game.message.GameRoomMessenger;

/**
 * Leaving a friend room from its exit dialog: the room is told and the page goes back.
 */
public final class RoomExitHelper {
    private static final RoomExitHelper INSTANCE = new RoomExitHelper();

    private RoomExitHelper() {
    }

    public static RoomExitHelper getInstance() {
        return INSTANCE;
    }

    public void exit(Activity activity) {
        GameRoomMessenger.leaveManualMatchRoom();
        ChatCooldown.getInstance().endCooling(activity);
        Router.getInstance().goBack();
    }
}
