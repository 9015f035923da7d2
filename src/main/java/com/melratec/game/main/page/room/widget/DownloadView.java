package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.GameInviteContent;
import com.melratec.game.message.GameRoomMessenger;

/**
 * A game invite row. An incoming invite (status 9) offers accept and reject: accept marks it 8 and
 * hands the game to the row's binder, which downloads it and starts it; reject marks it 5 and
 * answers the room. The row then shows the download progress, the status or the battle result.
 */
public final class DownloadView extends ItemView {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView stateView;
    private final ProgressBar progressBar;
    private final LinearLayout buttons;
    private UserInfo userInfo;

    public DownloadView(Context context, ChatMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        iconView = new ImageView(context);
        bubble.addView(iconView, new LinearLayout.LayoutParams(dp(56), dp(56)));
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        bubble.addView(titleView);
        stateView = new TextView(context);
        stateView.setTextColor(Color.parseColor("#999999"));
        bubble.addView(stateView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        bubble.addView(progressBar, new LinearLayout.LayoutParams(dp(120), dp(6)));
        buttons = new LinearLayout(context);
        Button accept = new Button(context);
        accept.setText(R.string.game_result_acceptbtn);
        Button reject = new Button(context);
        reject.setText(R.string.game_room_cancel);
        buttons.addView(accept);
        buttons.addView(reject);
        bubble.addView(buttons);
        accept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInviteContent invite = invite();
                if (invite == null || invite.status != 9) {
                    return;
                }
                invite.status = 8;
                refresh(DownloadView.this.message);
                if (binder != null) {
                    binder.bindGame(invite.gameBean);
                }
            }
        });
        reject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameInviteContent invite = invite();
                if (invite == null || invite.status != 9) {
                    return;
                }
                invite.status = 5;
                GameRoomMessenger.sendGameReply(2, roomId, invite.gameBean.getGameid(), DownloadView.this.message.id);
                refresh(DownloadView.this.message);
            }
        });
    }

    private GameInviteContent invite() {
        Object content = message == null ? null : message.getContent();
        return content instanceof GameInviteContent ? (GameInviteContent) content : null;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void updateProgress(int soFar, int total) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(total <= 0 ? 0 : (int) (soFar * 100L / total));
    }

    public void onDownloaded() {
        progressBar.setProgress(100);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void refresh(ChatMessage message) {
        GameInviteContent invite = invite();
        if (invite == null || invite.gameBean == null) {
            return;
        }
        Glide.with(getContext()).load(invite.gameBean.getAvatar()).into(iconView);
        titleView.setText(invite.gameBean.getTitle());
        boolean offered = !message.isOutgoing() && invite.status == 9;
        buttons.setVisibility(offered ? VISIBLE : GONE);
        if (invite.battleResult == 1) {
            stateView.setText(R.string.game_resultwin);
        } else if (invite.battleResult == 2) {
            stateView.setText(R.string.game_resultlose);
        } else if (invite.battleResult == 3) {
            stateView.setText(R.string.game_result_even);
        } else if (invite.status == 5 || invite.status == 4 || invite.status == 6) {
            stateView.setText(R.string.game_main_loadfail);
        } else {
            stateView.setText(message.isOutgoing() ? getContext().getString(R.string.game_room_tip) : "");
        }
    }
}
