/*
 * Tells DiffUtil how two GameBean lists differ. Rows are matched by game id and compared for
 * content with equals. A changed online count is sent as a Bundle payload, so the bound row can
 * update just that number. A null list counts as having no items.
 */
package com.melratec.game.main.page.main.adapter;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;

import com.melratec.game.main.page.main.adapter.bean.GameBean;

import java.util.List;

/**
 * Comment: DiffUtil 召唤之地
 */
public final class GameDiffCallback extends DiffUtil.Callback {
    protected List<GameBean> oldList;
    protected List<GameBean> newList;

    public GameDiffCallback(List<GameBean> oldList, List<GameBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public final int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // This checks identity only, so a row that keeps its id but changes its fields is reported
        // as changed, not as a removal plus an insertion.
        return oldList.get(oldItemPosition).getGameid() == newList.get(newItemPosition).getGameid();
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        GameBean oldItem = oldList.get(oldItemPosition);
        GameBean newItem = newList.get(newItemPosition);
        // A null old item never counts as unchanged, so that row is always rebound.
        return oldItem != null && oldItem.equals(newItem);
    }

    @Override
    public final Object getChangePayload(int oldItemPosition, int newItemPosition) {
        GameBean oldGameBean = oldList.get(oldItemPosition);
        GameBean newGameBean = newList.get(newItemPosition);

        Bundle payloads = new Bundle();
        if (oldGameBean.getOnline_count() != newGameBean.getOnline_count()) {
            payloads.putInt("payloads_online_num", newGameBean.getOnline_count());
        }
        // Returning null when only other fields differ makes RecyclerView do a full rebind of that
        // row instead of a payload update.
        if (payloads.size() == 0)
            return null;
        return payloads;
    }
}
