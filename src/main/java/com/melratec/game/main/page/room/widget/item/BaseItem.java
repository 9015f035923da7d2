/*
 * Base for chat-list row controllers: attachView asks the subclass's createView for an ItemView
 * and keeps it with the context, position and adapter. Later, bind pushes a ChatMessage into that
 * view before calling onReady or onIdle. attachView must run first, since bind dereferences the
 * stored view.
 */
package com.melratec.game.main.page.room.widget.item;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.widget.ItemView;

public abstract class BaseItem implements ItemView.GameBinder {
    public String avatarUrl;
    BaseAdapter adapter;
    protected ChatMessage item;
    public String opponentName;
    private int position;
    public String roomId;
    public UserInfo userInfo;
    ItemView view;
    private Context context;

    public void bind(ChatMessage chatMessage, int i) {
        this.item = chatMessage;
        this.position = i;
        this.view.bindItem(this.item, i, this);
        // Type 1 selects onReady; every other type value falls through to onIdle.
        if (this.item.getType() == 1) {
            onReady();
        } else {
            onIdle();
        }
    }

    /**
     * The public fields must be set before this call, because createView implementations copy them
     * into the new view.
     */
    public final ItemView attachView(Context context, ChatMessage chatMessage, int i, BaseAdapter baseAdapter) {
        this.context = context;
        this.position = i;
        this.adapter = baseAdapter;
        this.view = createView(context, chatMessage, i, baseAdapter);
        return this.view;
    }

    protected abstract ItemView createView(Context context, ChatMessage chatMessage, int i, BaseAdapter baseAdapter);

    @Override
    public void bindGame(GameBean gameBean) {
    }

    public final ChatMessage getItem() {
        return this.item;
    }

    protected void onReady() {
    }

    protected void onIdle() {
    }
}
