/*
 * Fixed row holding a title, a square image, and a battle-room entry that opens friend matching
 * through the router. Nothing changes per bind.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cn.loginsdk.util.DisplayUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.room.friendmatch.FriendMatchComponent;
import com.melratec.game.main.router.Router;

/**
 * 对战游戏
 */

public final class BattleGameViewHolder extends BaseViewHolder {

    private final TextView titleView;
    Context context;
    TextView battleRoomView;

    ImageView comingSoonView;


    public BattleGameViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        battleRoomView = (TextView) itemView.findViewById(R.id.battle_room_item);
        titleView = (TextView) itemView.findViewById(R.id.title_name);
        // The title is set once here, because bindData does nothing.
        titleView.setText(R.string.battle_game);

        comingSoonView = (ImageView) itemView.findViewById(R.id.ll_comming_soon_container);
        // Square sized to 24% of the screen width: on a 1080 px screen, 1080 × 0.24 = 259.2, which
        // the cast truncates to 259 px.
        comingSoonView.getLayoutParams().height=(int)(DisplayUtil.getScreenWidth(context)*0.24);
        comingSoonView.getLayoutParams().width=(int)(DisplayUtil.getScreenWidth(context)*0.24);

        battleRoomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Each click sends a new FriendMatchEvent to the router.
                FriendMatchComponent.FriendMatchEvent event = new FriendMatchComponent.FriendMatchEvent();
                Router.getInstance().goTo(event);
            }
        });
    }

    @Override
    public final void bindData(TypedBean data) {

    }

}
