package com.melratec.game.main.page.room.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.PKRankBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking rows of a PK race room: place, avatar and coins won. The row at {@link #rank} (1-based)
 * is the user's own and is highlighted.
 */
public final class RoomRankAdapter extends RecyclerView.Adapter<RoomRankAdapter.RankHolder> {
    public RecyclerView recyclerView;
    public int rank;
    public final List<PKRankBean.DataBean.DetailBean> items = new ArrayList<>();

    public RoomRankAdapter() {
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_rank_item, parent, false);
        return new RankHolder(view);
    }

    @Override
    public void onBindViewHolder(RankHolder holder, int position) {
        PKRankBean.DataBean.DetailBean item = items.get(position);
        holder.place.setText(String.valueOf(position + 1));
        holder.coin.setText(String.valueOf(item.getCoin_num()));
        Glide.with(holder.itemView.getContext()).load(item.getAvatar()).into(holder.avatar);
        holder.itemView.setBackgroundColor(position == rank - 1 ? Color.parseColor("#FFFFF3C4") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class RankHolder extends RecyclerView.ViewHolder {
        final TextView place;
        final ImageView avatar;
        final TextView coin;

        RankHolder(View itemView) {
            super(itemView);
            place = (TextView) itemView.findViewById(R.id.rank_item_place);
            avatar = (ImageView) itemView.findViewById(R.id.rank_item_avatar);
            coin = (TextView) itemView.findViewById(R.id.rank_item_coin);
        }
    }
}
