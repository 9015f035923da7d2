/*
 * Row controller that builds a ReadyView from the message and copies in the avatar URL, room id
 * and opponent name. Unlike DownloadItem it passes no UserInfo, and its ready and idle hooks add
 * nothing to BaseItem's.
 */
package com.melratec.game.main.page.room.widget.item;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.widget.ItemView;
import com.melratec.game.main.page.room.widget.ReadyView;

public final class ReadyItem extends BaseItem {
    @Override
    protected final ItemView createView(Context context, ChatMessage item, int position, BaseAdapter adapter) {
        ReadyView readyView = new ReadyView(context, item, position, adapter);
        readyView.setAvatarUrl(this.avatarUrl);
        readyView.setRoomId(this.roomId);
        readyView.setOpponentUserName(this.opponentName);
        return readyView;
    }

    @Override
    protected final void onReady() {
        super.onReady();
    }

    @Override
    protected final void onIdle() {
        super.onIdle();
    }
}
