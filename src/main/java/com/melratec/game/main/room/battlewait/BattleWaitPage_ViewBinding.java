/*
 * Connects the waiting page's view fields to the layout's views by id and wires the enter-game
 * button to the page's onClick. The constructor fills every field and must run before the page
 * touches its views. unbind reverses this: it sets each field to null and removes the button's
 * listener. Because it clears the target, it may run only once.
 */
package com.melratec.game.main.room.battlewait;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

import ks.cm.antivirus.common.ui.RoundImageView;

public class BattleWaitPage_ViewBinding
        implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private BattleWaitPage target;
    private View enterGameBtn;

    public BattleWaitPage_ViewBinding(final BattleWaitPage BattleWaitPage, View view) {
        this.target = BattleWaitPage;
        // Each lookup throws IllegalStateException naming the field if the id is missing from the
        // layout or the view has the wrong type, so a layout change fails at bind time.
        BattleWaitPage.imgViewLeft = Utils.findRequiredViewAsType(view, R.id.battle_img_left, "field 'imgViewLeft'", RoundImageView.class);
        BattleWaitPage.imageViewRight = Utils.findRequiredViewAsType(view, R.id.battle_img_right, "field 'imageViewRight'", RoundImageView.class);
        BattleWaitPage.mTitleBarImg = Utils.findRequiredViewAsType(view, R.id.title_bar_img, "field 'mTitleBarImg'", ImageView.class);
        BattleWaitPage.mTitleBarText = Utils.findRequiredViewAsType(view, R.id.titlebar_text, "field 'mTitleBarText'", TextView.class);
        BattleWaitPage.mRoomTv = Utils.findRequiredViewAsType(view, R.id.battle_wait_room_id, "field 'mRoomTv'", TextView.class);
        BattleWaitPage.mMyName = Utils.findRequiredViewAsType(view, org.cocos2dx.lib.R.id.my_name, "field 'mMyName'", TextView.class);
        BattleWaitPage.mOpponentName = Utils.findRequiredViewAsType(view, R.id.opponent_name, "field 'mOpponentName'", TextView.class);
        BattleWaitPage.mBattleText = Utils.findRequiredViewAsType(view, R.id.battle_wait_title, "field 'mBattleText'", TextView.class);
        BattleWaitPage.mBattlewaitRoomLy = Utils.findRequiredViewAsType(view, R.id.battle_wait_room, "field 'mBattlewaitRoomLy'", LinearLayout.class);
        BattleWaitPage.mReadyForBattle = Utils.findRequiredViewAsType(view, R.id.ready_for_battle, "field 'mReadyForBattle'", TextView.class);
        BattleWaitPage.mTitleBackground = Utils.findRequiredView(view, R.id.title_layout, "field 'mTitleBackground'");
        BattleWaitPage.mTimeLeftTv = Utils.findRequiredViewAsType(view, R.id.time_left_tv, "field 'mTimeLeftTv'", TextView.class);
        // Only this button gets a click handler; the reference is kept so unbind can remove it.
        this.enterGameBtn = Utils.findRequiredView(view, R.id.btn_enter_game, "method 'onClick'");
        // The debouncing listener ignores repeated clicks until the main thread has handled the
        // first one, so a quick double tap calls onClick once.
        enterGameBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                BattleWaitPage.onClick(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        BattleWaitPage page = this.target;
        if (page == null) {
            // A second unbind fails loudly rather than silently.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        page.imgViewLeft = null;
        page.imageViewRight = null;
        page.mTitleBarImg = null;
        page.mTitleBarText = null;
        page.mRoomTv = null;
        page.mMyName = null;
        page.mOpponentName = null;
        page.mBattleText = null;
        page.mBattlewaitRoomLy = null;
        page.mReadyForBattle = null;
        page.mTitleBackground = null;
        page.mTimeLeftTv = null;
        // Removing the listener stops the button from holding a path back to the page after
        // unbinding.
        this.enterGameBtn.setOnClickListener(null);
        this.enterGameBtn = null;
    }
}
