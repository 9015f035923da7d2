/*
 * Feeds a RecyclerView a fixed three-row screen: a wallet header, a plain text title row and a
 * coin-details row. Because getItemViewType hands back the position, onCreateViewHolder builds
 * exactly one view per row and wraps it in a BillHolder that remembers its type; the coin-details
 * row uses the SummaryHolder subclass. The header and details views both receive the listener
 * field when they are created. Binding reads the stored type but changes nothing on the views.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovik.logic.widget.CoinDetailsItemView;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.zenvovik.logic.widget.WalletHeaderView;
import com.cmcm.cn.loginsdk.util.DisplayUtil;

public final class BillDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used to build every row view and the title's TextView.
     */
    private Context context;
    private TaskCenterPage listener;

    public BillDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The type equals the position, so types 0, 1 and 2 each arrive once; any other value gets
        // null.
        switch (type) {
            case 0: // 头布局
                WalletHeaderView headerView = new WalletHeaderView(context, listener);
                return new BillHolder(headerView, 0);
            case 1: // 收支明细的标题
                TextView tvTitle = new TextView(context);
                tvTitle.setCompoundDrawablePadding(DisplayUtil.dpToPx(15));

                // The title spans the width with 16dp side margins, 18dp above and 13dp below,
                // each converted to pixels for the screen density.
                RecyclerView.LayoutParams titleParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                titleParams.leftMargin = DisplayUtil.dpToPx(16);
                titleParams.rightMargin = DisplayUtil.dpToPx(16);
                titleParams.bottomMargin = DisplayUtil.dpToPx(13);
                titleParams.topMargin = DisplayUtil.dpToPx(18);
                tvTitle.setLayoutParams(titleParams);

                tvTitle.setText("收支明细");
                tvTitle.setTextColor(Color.parseColor("#ffffffff"));

                return new BillHolder(tvTitle, 1);
            case 2:
                CoinDetailsItemView summaryView = new CoinDetailsItemView(context, listener);
                return new SummaryHolder(summaryView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder this adapter creates is a BillHolder or its SummaryHolder subclass, so this
        // cast holds for each of the three rows.
        final BillHolder holder = (BillHolder) viewHolder;
        if (holder == null) {
            return;
        }
        // The type is read, but nothing is bound, so each view keeps what its constructor gave it.
        final int type = holder.viewType;
    }

    /**
     * Always three rows. getItemViewType reports the position as the type, so each row gets its
     * own type.
     */
    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Keeps the row view and the type it was built for, so binding can tell rows apart without
     * recomputing from the position.
     */
    public static class BillHolder extends RecyclerView.ViewHolder {
        int viewType;
        private View view;

        BillHolder(View v, int type) {
            super(v);

            view = v;
            viewType = type;
        }
    }

    public static final class SummaryHolder extends BillHolder {
        private CoinDetailsItemView summaryView;

        /**
         * The view is cast to CoinDetailsItemView, so what is passed in must be one.
         */
        SummaryHolder(View v) {
            super(v, 2);
            summaryView = (CoinDetailsItemView) v;
        }
    }

}
