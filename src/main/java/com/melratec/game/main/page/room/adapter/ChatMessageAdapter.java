package com.melratec.game.main.page.room.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.widget.ItemView;
import com.melratec.game.main.page.room.widget.item.BaseItem;
import com.melratec.game.main.page.room.widget.item.DownloadItem;
import com.melratec.game.main.page.room.widget.item.ReadyItem;
import com.melratec.game.main.page.room.widget.item.SimpleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The room chat rows. Each row is built by a BaseItem by message type (1 emoji, 2 game invite,
 * 3 text) that carries the opponent's avatar and name, the room id and the opponent's user info.
 * Handler message 0 refreshes the list, 1 scrolls it to the last row.
 */
public final class ChatMessageAdapter extends BaseAdapter {
    private final Context context;
    private final ListView listView;
    public final List<ChatMessage> messages = new ArrayList<>();
    public boolean paused;
    public boolean locked;
    public String roomId;
    public String battleName;
    public String battleAvatar;
    public UserInfo currentGame;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                notifyDataSetChanged();
            } else if (msg.what == 1 && getCount() > 0) {
                listView.setSelection(listView.getCount() - 1);
            }
        }
    };

    public ChatMessageAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /**
     * A listed message is identified by its timestamp, so its id takes that value.
     */
    public void addMessage(ChatMessage message) {
        message.id = message.timestamp;
        messages.add(message);
        notifyDataSetChanged();
        handler.sendEmptyMessage(1);
    }

    public ChatMessage findMessage(long timestamp) {
        int index = findMessageIndex(timestamp);
        return index < 0 ? null : messages.get(index);
    }

    public int findMessageIndex(long timestamp) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).timestamp == timestamp) {
                return i;
            }
        }
        return -1;
    }

    public ChatMessage getMessageByTimestamp(long timestamp) {
        return findMessage(timestamp);
    }

    public int getPositionByTimestamp(long timestamp) {
        return findMessageIndex(timestamp);
    }

    public void removeMessage(int index) {
        if (index >= 0 && index < messages.size()) {
            messages.remove(index);
            notifyDataSetChanged();
        }
    }

    public void updateItem(int position) {
        if (position >= 0 && position < messages.size()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = messages.get(position).getType();
        return type == 2 ? 1 : type == 1 ? 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = messages.get(position);
        BaseItem item = convertView == null ? null : (BaseItem) convertView.getTag();
        ItemView view = (ItemView) convertView;
        if (item == null) {
            int type = message.getType();
            item = type == 2 ? new DownloadItem() : type == 1 ? new ReadyItem() : new SimpleItem();
            item.avatarUrl = battleAvatar;
            item.opponentName = battleName;
            item.roomId = roomId;
            item.userInfo = currentGame;
            view = item.attachView(context, message, position, this);
            view.setTag(item);
        }
        item.roomId = roomId;
        item.userInfo = currentGame;
        view.setAvatarUrl(battleAvatar);
        view.setRoomId(roomId);
        view.setOpponentUserName(battleName);
        item.bind(message, position);
        return view;
    }
}
