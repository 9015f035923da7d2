/*
 * Fills a ListView with withdrawal records from the list passed to the constructor, one inflated
 * row per record. The list is held by reference, so later changes to it show once the adapter is
 * told to refresh. getView reuses recycled rows through a WithdrawHolder kept in the view tag, so
 * the child lookups run once per row view. Each bind writes the time, the amount divided by 100
 * with a currency symbol, and the status text, colour and success panel.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.model.WithdrawRecord;

import java.util.ArrayList;

public final class WithdrawAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WithdrawRecord> items;
    private LayoutInflater inflater;

    public WithdrawAdapter(Context context, ArrayList<WithdrawRecord> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WithdrawHolder holder;
        // A new row view is inflated and its children looked up once; a recycled view brings its
        // holder back from the tag.
        if (view == null) {
            holder = new WithdrawHolder();
            // Inflating with no parent means the layout params of the XML root are not applied to
            // the row.
            view = inflater.inflate(R.layout.withdraw_cash_item, null);
            holder.dateText = (TextView) view.findViewById(R.id.dataTv);
            holder.amountText = (TextView) view.findViewById(R.id.amountTv);
            holder.statusText = (TextView) view.findViewById(R.id.statuTv);
            holder.describeText = (TextView) view.findViewById(R.id.describeTv);
            holder.successLayout = (LinearLayout) view.findViewById(R.id.with_draw_success_layout);
            view.setTag(holder);
        } else {
            holder = (WithdrawHolder) view.getTag();
        }

        final WithdrawRecord record = items.get(position);
        holder.dateText.setText(record.time);
        // money is an integer string divided by 100, so 1250 shows as 12.5 followed by the
        // currency symbol. Integer.parseInt throws on a value with a decimal point, and an empty
        // value leaves the amount text as the recycled row had it.
        if (!TextUtils.isEmpty(record.money)) {
            float amount = Integer.parseInt(record.money);
            amount = amount / 100f;
            holder.amountText.setText(amount + context.getResources().getString(R.string.rmb_bymbol));
        }
        String status = record.status;
        // Status 1 shows in progress, 2 success with the success panel visible, 3 failure; any
        // other status leaves the previous text, colour and panel in place.
        if (status.equals("1")) {
            holder.statusText.setText(R.string.with_draw_ing);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.with_draw_ing));
            holder.successLayout.setVisibility(View.GONE);
        } else if (status.equals("2")) {
            holder.statusText.setText(R.string.with_draw_success);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.with_draw_success));
            holder.successLayout.setVisibility(View.VISIBLE);
        } else if (status.equals("3")) {
            holder.statusText.setText(R.string.with_draw_fail);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.with_draw_fail));
            holder.successLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's child views so getView skips repeated lookups.
     */
    public final class WithdrawHolder {
        public TextView dateText;
        public TextView amountText;
        public TextView statusText;
        public TextView describeText;
        public LinearLayout successLayout;
    }

}
