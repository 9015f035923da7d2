package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.widget.item.BaseItem;

/**
 * One chat row: the sender's avatar and a bubble; outgoing rows sit on the right. Subclasses fill
 * the bubble (text, emoji or game invite).
 */
public abstract class ItemView extends LinearLayout {
    /**
     * What a row hands a game to, to download and start it.
     */
    public interface GameBinder {
        void bindGame(GameBean gameBean);
    }

    protected final BaseAdapter adapter;
    protected ChatMessage message;
    protected int position;
    protected GameBinder binder;
    protected String avatarUrl;
    protected String roomId;
    protected String opponentUserName;
    protected final ImageView avatarView;
    protected final LinearLayout bubble;

    protected ItemView(Context context, ChatMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        setOrientation(HORIZONTAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        avatarView = new ImageView(context);
        avatarView.setImageResource(R.drawable.melratec_me_login_pic_account);
        bubble = new LinearLayout(context);
        bubble.setOrientation(VERTICAL);
        bubble.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(Color.WHITE);
        bubble.setBackground(bg);
        layoutRow();
    }

    protected final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void layoutRow() {
        removeAllViews();
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = bubbleParams.rightMargin = dp(8);
        if (message != null && message.isOutgoing()) {
            setGravity(Gravity.END);
            addView(bubble, bubbleParams);
            addView(avatarView, avatarParams);
        } else {
            setGravity(Gravity.START);
            addView(avatarView, avatarParams);
            addView(bubble, bubbleParams);
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setOpponentUserName(String name) {
        this.opponentUserName = name;
    }

    public void bindItem(ChatMessage message, int position, BaseItem item) {
        boolean sideChanged = this.message == null || this.message.isOutgoing() != message.isOutgoing();
        this.message = message;
        this.position = position;
        this.binder = item;
        if (sideChanged) {
            layoutRow();
        }
        // Incoming rows show the opponent's avatar; outgoing rows the default one.
        if (!message.isOutgoing() && avatarUrl != null) {
            Glide.with(getContext()).load(avatarUrl).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.melratec_me_login_pic_account);
        }
        refresh(message);
    }

    /**
     * Redraws the bubble from the message.
     */
    public abstract void refresh(ChatMessage message);
}
