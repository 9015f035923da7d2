/*
 * Lists withdrawal amount options for an adapter-backed list view, one row per option in the
 * WithdrawInfo's option list. Each row shows the cash amount followed by a white currency symbol,
 * plus the coin count for that option. Money is held in hundredths and divided by 100 for display.
 * The coin count is money times exchange rate times discount. A checked option gets the selected
 * background.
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
import com.syrevan.com.zenvovik.util.MoneyFormatter;
import com.syrevan.com.zenvovik.logic.model.WithdrawInfo;
import com.syrevan.com.zenvovik.logic.model.WithdrawOption;
import com.alterel.security.util.NumberFormatter;

public final class CashAmountAdapter extends BaseAdapter {
    private WithdrawInfo withdrawInfo;
    private Context context;

    public CashAmountAdapter(WithdrawInfo info, Context context) {
        withdrawInfo = info;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // withdrawInfo and its option list must both be non-null, because this is read on every
        // count.
        return withdrawInfo.withdrawOptions.size();
    }

    @Override
    public final Object getItem(int position) {
        return withdrawInfo.withdrawOptions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an option if the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CashAmountViewHolder viewHolder;
        // A new row is inflated and its holder stored as the view's tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.amount_cash_item, parent, false);
            convertView.setSelected(true);

            viewHolder = new CashAmountViewHolder();
            viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountTv);
            viewHolder.coinText = (TextView) convertView.findViewById(R.id.coinTv);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CashAmountViewHolder) convertView.getTag();
        }
        // The background is set in both branches on every call, so a recycled row never keeps the
        // previous option's checked look.
        if (withdrawInfo.withdrawOptions.get(position).checked) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.withdraw_bg_selected);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.withdraw_bg_unselected);
        }

        WithdrawOption option = withdrawInfo.withdrawOptions.get(position);
        // Example: money 1000 (10.00), rate 100 and discount 0.9 give 10 × 100 × 0.9 = 900 coins.
        // Because of float math followed by the int cast, 899.99 would show as 899.
        float amountDepend = option.money / 100f * withdrawInfo.exchangeRate * option.discount;
        String amount = MoneyFormatter.format(option.money / 100f);
        String coins = NumberFormatter.formatWithCommas(String.valueOf((int) amountDepend));

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(amount);
        // The span colors only the appended symbol, not the amount text before it.
        SpannableString ss = new SpannableString(context.getResources().getString(R.string.rmb_bymbol));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255, 255, 255));
        ss.setSpan(colorSpan, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.append(ss);

        viewHolder.amountText.setText(stringBuilder);
        viewHolder.coinText.setText(coins);
        return convertView;
    }

    /**
     * Caches a row's child views; it is stored as that row's tag.
     */
    private final class CashAmountViewHolder {
        TextView amountText;
        TextView coinText;
        RelativeLayout itemLayout;
    }
}
