/*
 * Success consumer that DownloadItem hands to GameResourceManager.download. It first moves every
 * other invite message in the adapter from status 9 to status 6. Then, for the item's own invite,
 * it sets status 6 when the adapter is locked; otherwise, when that invite's status is 8, it
 * launches the game and sends a reply to the room.
 */
package com.melratec.game.main.page.room.widget.item;

import com.melratec.game.message.GameRoomMessenger;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.room.adapter.ChatMessageAdapter;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.GameInviteContent;

import java.util.List;

import io.reactivex.functions.Consumer;

final class DownloadDoneCallback implements Consumer {
    final DownloadItem item;

    DownloadDoneCallback(DownloadItem downloadItem) {
        this.item = downloadItem;
    }

    @Override
    public final void accept(Object obj) {
        ChatMessageAdapter chatMessageAdapter = (ChatMessageAdapter) this.item.adapter;
        if (chatMessageAdapter != null && this.item.item != null) {
            List<ChatMessage> list = chatMessageAdapter.messages;
            if (list != null && list.size() > 0) {
                for (ChatMessage chatMessage : list) {
                    // Comparing ids skips the item's own message, so only the other invites are
                    // reset here.
                    if (chatMessage.id != this.item.item.id && (chatMessage.getContent() instanceof GameInviteContent)) {
                        GameInviteContent gameInviteContent = (GameInviteContent) chatMessage.getContent();
                        if (gameInviteContent != null && gameInviteContent.status == 9) {
                            gameInviteContent.status = 6;
                        }
                    }
                }
            }
        }
        if (this.item.item != null) {
            GameInviteContent gameInviteContent = (GameInviteContent) this.item.item.getContent();
            if (gameInviteContent != null) {
                // The lock check comes before the status check, so a locked adapter prevents the
                // launch even when the status is 8.
                if (((ChatMessageAdapter) this.item.adapter).locked) {
                    gameInviteContent.status = 6;
                } else if (8 == gameInviteContent.status) {
                    // Both the launch and the room reply use this message's id as the invite
                    // reference.
                    GameLauncher.launchGame(this.item.gameBean, this.item.userInfo, this.item.roomId, this.item.item.id, (byte) 2);
                    GameRoomMessenger.sendGameReply(1, this.item.roomId, this.item.gameBean.getGameid(), this.item.item.id);
                }
            }
        }
    }
}
