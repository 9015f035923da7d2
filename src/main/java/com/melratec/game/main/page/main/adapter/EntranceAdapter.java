/*
 * Feeds a RecyclerView with TypedBean items whose getType value picks one of four layouts: 1 for a
 * most-earned game card, 2 for an online game list, 3 for a congratulation strip and 4 for a
 * battle room. The owner fills the public items list and must set gameCenterCtrl and clickListener
 * before holders are created, because those two are copied into type 1 and type 2 holders only at
 * creation. Binding is handed to each holder's bindData. SpacingDecoration adds bottom gaps
 * between rows.
 */
package com.melratec.game.main.page.main.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.EntrancePage;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.page.main.adapter.viewholder.BaseViewHolder;
import com.melratec.game.main.page.main.adapter.viewholder.BattleGameViewHolder;
import com.melratec.game.main.page.main.adapter.viewholder.CongratulationViewHolder;
import com.melratec.game.main.page.main.adapter.viewholder.GameListViewHolder;
import com.melratec.game.main.page.main.adapter.viewholder.MostEarnedGameViewHolder;

import java.util.ArrayList;

public final class EntranceAdapter extends RecyclerView.Adapter {
    public ArrayList<TypedBean> items = new ArrayList<>();
    public HomeGamePage gameCenterCtrl;
    public HomeGamePage.GameItemListener clickListener;
    private EntrancePage page;

    public EntranceAdapter(EntrancePage page) {
        super();
        this.page = page;
    }

    /**
     * Returns the first item of type 4, the battle room row, or -1 when there is none.
     */
    public final int findBattleRoomIndex() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getType() == 4) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on the bean's code field and returns the first hit; an empty list gives -1 without
     * looping.
     */
    public final int findPositionOf(int gameCode) {
        if (this.items != null && this.items.size() != 0) {
            for(int i = 0; i < this.items.size(); i++) {
                TypedBean item = i >= 0 && i < this.items.size() ? this.items.get(i) : null;
                if (item.code == gameCode) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.most_earned_game_layout, parent, false);
            int screenWidth = ScreenUtil.getScreenWidth();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            // The card is 91.5% of the screen wide with 4.3% margins on each side, which together
            // fill the screen: on a 1080 px screen the width is 988, each margin is 46, and 988 +
            // 46 + 46 = 1080.
            layoutParams.width = (int)(screenWidth *0.915);
            // Height scales with the card width by 0.2842 and adds a fixed 50 dp, so a 988 px card
            // gets 280 px plus 50 dp.
            layoutParams.height = (int)(layoutParams.width *0.2842) + ScreenUtil.dpToPx(50.0f);
            layoutParams.rightMargin = layoutParams.leftMargin = (int)(screenWidth *0.043);
            MostEarnedGameViewHolder holder = new MostEarnedGameViewHolder(view);
            holder.callback = this.gameCenterCtrl;
            holder.itemCallback = this.clickListener;
            return holder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_game_online_game_container, parent, false);
            GameListViewHolder holder = new GameListViewHolder(view);
            holder.callback = this.gameCenterCtrl;
            holder.itemCallback = this.clickListener;
            return holder;
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_radio_layout, parent, false);
            return new CongratulationViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.battle_room_layout, parent, false);
            return new BattleGameViewHolder(view);
        } else {
            // Any view type other than 1 to 4 yields no holder, so getType must stay within that
            // range.
            return null;
        }
    }

    /**
     * Every holder created above must extend BaseViewHolder, or this cast fails when the row is
     * bound.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder)holder).bindData(this.items.get(position));
    }
    /**
     * Gives every row the same bottom gap, except adapter position 0, which gets a fixed 12 dp
     * whatever bottomSpacing is.
     */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        public SpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        int bottomSpacing;

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The default ItemDecoration zeroes all four offsets first, so only the bottom offset
            // ends up non-zero.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = this.bottomSpacing;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = ScreenUtil.dpToPx(12.0f);
            }

        }
    }
}
