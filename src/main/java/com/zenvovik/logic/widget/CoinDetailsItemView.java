/*
 * Builds one row view that inflates the coin-details layout into itself and keeps references to
 * its root layout and four text views. The task item and context are stored with it, and the view
 * type is fixed at 2.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;

public final class CoinDetailsItemView extends RelativeLayout {
    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView descriptionView;
    private TextView detailView;
    private TextView dataView;
    
    private TaskCenterPage item = null;
    private int viewType;
    Context context;

    public CoinDetailsItemView(Context context, TaskCenterPage item) {
        // Chains through the private byte and char overloads, and only the last of these does the
        // setup.
        this(context, item, (byte) 0);
    }

    private CoinDetailsItemView(Context context, TaskCenterPage item, byte flag) {
        this(context, item, '\0');
    }

    private CoinDetailsItemView(Context context, TaskCenterPage item, char flag) {
        super(context, null, 0);
        this.item = item;
        this.viewType = 2;
        this.context = context;

        // Because this view is passed as the root, the inflated children are attached to it and
        // the call returns this view, so the lookups below find those children.
        View detailItemView = LayoutInflater.from(context).inflate(R.layout.layout_coin_details_item, this);
        this.rootLayout = detailItemView.findViewById(R.id.coin_details_root);
        this.titleView = detailItemView.findViewById(R.id.task_title);
        this.descriptionView = detailItemView.findViewById(R.id.task_description);
        this.detailView = detailItemView.findViewById(R.id.coin_details);
        this.dataView = detailItemView.findViewById(R.id.coin_datas);
    }
}
