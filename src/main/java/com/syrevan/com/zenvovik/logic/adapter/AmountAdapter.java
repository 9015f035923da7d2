/*
 * Turns a WithdrawInfo's list of withdraw options into list rows that show each option's cash
 * amount, followed by a white currency symbol, and the coin count it converts to. Rows are
 * recycled through a view holder kept in the view's tag. Each option's checked flag picks the row
 * background, so callers change checked and refresh the adapter to move the highlight.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.model.WithdrawOption;
import com.syrevan.com.zenvovik.logic.model.WithdrawInfo;
import com.syrevan.com.zenvovik.util.MoneyFormatter;
import com.alterel.security.util.NumberFormatter;

/**
 * Lists withdraw options; data and data.withdrawOptions must both be non-null.
 */
public final class AmountAdapter extends BaseAdapter {
    private Context context;

    private WithdrawInfo data;

    public AmountAdapter(WithdrawInfo data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return data.withdrawOptions.size();
    }

    @Override
    public final Object getItem(int position) {
        return data.withdrawOptions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is simply the position, so ids are not stable if the option list is
        // reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AmountViewHolder holder;
        // Only freshly inflated rows look up their child views; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.amount_cash_item, parent, false);
            convertView.setSelected(true);
            holder = new AmountViewHolder();
            holder.amountText = (TextView) convertView.findViewById(R.id.amountTv);
            holder.coinText = (TextView) convertView.findViewById(R.id.coinTv);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(holder);
        } else {
            holder = (AmountViewHolder) convertView.getTag();
        }

        // The background is set on every bind because a recycled row still carries the previous
        // option's background.
        if (data.withdrawOptions.get(position).checked == true) {
            holder.itemLayout.setBackgroundResource(R.drawable.withdraw_bg_selected);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.withdraw_bg_unselected);
        }

        WithdrawOption conf = data.withdrawOptions.get(position);

        // The coin count divides money by 100, then applies the exchange rate and the discount.
        // For example, money 1000 with rate 100 and discount 1.0 gives 10 * 100 * 1.0 = 1000.
        float totalCoin = conf.money / 100 * data.exchangeRate * conf.discount;

        String money = MoneyFormatter.format(conf.money / 100);
        // The cast drops any fractional coins, so 999.9 shows as 999 before the digits are grouped
        // with commas.
        String coin = NumberFormatter.formatWithCommas(String.valueOf((int)totalCoin));

        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(money);
        SpannableString span = new SpannableString(context.getResources().getString(R.string.rmb_bymbol));
        // Only the currency symbol is coloured white; the amount keeps the TextView's own colour.
        span.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0, span.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.append(span);
        holder.amountText.setText(spanStr);

        holder.coinText.setText(coin);

        return convertView;
    }

    /**
     * Holds the three child views so that binding a recycled row needs no findViewById calls.
     */
    private final class AmountViewHolder {
        TextView amountText;
        TextView coinText;
        RelativeLayout itemLayout;
    }
}
