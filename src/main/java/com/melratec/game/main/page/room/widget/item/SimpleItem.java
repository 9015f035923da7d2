/*
 * Row controller that builds a SimpleView for a message, copying in the avatar URL, room id and
 * opponent name set on the item before attachView. Its ready and idle hooks only call through to
 * BaseItem, so binding only updates the view through BaseItem.bind.
 */
package com.melratec.game.main.page.room.widget.item;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.widget.ItemView;
import com.melratec.game.main.page.room.widget.SimpleView;

public final class SimpleItem extends BaseItem {
    @Override // com.melratec.game.main.page.room.widget.item.BaseItem
    protected final ItemView createView(Context context, ChatMessage item, int position, BaseAdapter adapter) {
        SimpleView simpleView = new SimpleView(context, item, position, adapter);
        simpleView.setAvatarUrl(this.avatarUrl);
        simpleView.setRoomId(this.roomId);
        simpleView.setOpponentUserName(this.opponentName);
        return simpleView;
    }

    @Override // com.melratec.game.main.page.room.widget.item.BaseItem
    protected final void onReady() {
        super.onReady();
    }

    @Override // com.melratec.game.main.page.room.widget.item.BaseItem
    protected final void onIdle() {
        super.onIdle();
    }
}
