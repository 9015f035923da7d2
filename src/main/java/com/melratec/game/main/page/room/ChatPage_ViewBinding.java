/*
 * Fills ChatPage's view fields from the inflated layout by resource id, and unbind clears the same
 * fields again. Each lookup is a required one, so a missing id or wrong view type fails at
 * construction instead of leaving a null field. Fields are set in the constructor and cleared in
 * unbind, and a second unbind throws.
 */
package com.melratec.game.main.page.room;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.room.widget.ChatInputMenu;
import com.melratec.game.main.page.room.widget.ChatMessageListView;
import com.melratec.game.widget.ChatTitleBar;
import com.melratec.game.widget.WaittingForFriendItemView;

/**
 * ChatPage视图绑定
 */

public class ChatPage_ViewBinding implements Unbinder {
    
    private ChatPage target;
    
    public ChatPage_ViewBinding(ChatPage target, View source) {
        this.target = target;
        
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.mChatTitleBar = Utils.findRequiredViewAsType(source, R.id.chat_page_title, "field 'mChatTitleBar'", ChatTitleBar.class);
        // ChatMessageHandler's event 16 looks up R.id.tips again inside mOpponentLeftView,
        // separately from this field.
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mNetWorkTipView = Utils.findRequiredView(source, R.id.id_chat_list_network_tip, "field 'mNetWorkTipView'");
        target.mOpponentLeftView =  Utils.findRequiredView(source, R.id.id_chat_list_opponent_left_tip, "field 'mOpponentLeftView'");
        target.mWaittingForFriendItemView = Utils.findRequiredViewAsType(source, R.id.waitting_card_view, "field 'mWaittingForFriendItemView'", WaittingForFriendItemView.class);
        target.mChatMessageListView = Utils.findRequiredViewAsType(source, R.id.id_chat_message_list_view, "field 'mChatMessageListView'", ChatMessageListView.class);
        target.mInputMenu = Utils.findRequiredViewAsType(source, R.id.input_menu, "field 'mInputMenu'", ChatInputMenu.class);
        target.mChatContentContainer = Utils.findRequiredViewAsType(source, R.id.chat_content_container, "field 'mChatContentContainer'", ViewGroup.class);
        // The back icon's id comes from the org.cocos2dx.lib resource class, not the app's own.
        target.mBackImg = Utils.findRequiredViewAsType(source, org.cocos2dx.lib.R.id.chat_back_icon, "field 'mBackImg'", ImageView.class);
    }
    
    @Override
    public final void unbind() {
        // A local copy keeps the target reachable for clearing its fields after this.target is
        // nulled.
        ChatPage target = this.target;
        if (target == null) {
            // A second unbind throws because the first one nulled the target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        target.mChatTitleBar = null;
        target.mTips = null;
        target.mNetWorkTipView = null;
        target.mOpponentLeftView = null;
        target.mWaittingForFriendItemView = null;
        target.mChatMessageListView = null;
        target.mInputMenu = null;
        target.mChatContentContainer = null;
        target.mBackImg = null;
    }
    
}
