/*
 * Shows daily check-in days in a RecyclerView, each with a coin icon that reflects whether the day
 * is signed. The day flagged claimed is labelled as today. If it is not yet signed, it shows its
 * coin count in gold, plays a Lottie animation and makes its icon clickable, which calls the sign
 * listener. Callers set the days, item width and listener through public fields. The days start
 * null, which gives an empty list.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.model.CheckInDay;
import com.alterel.security.util.ScreenUtil;

import java.util.List;

public final class DailySignAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Null until a caller sets it, and getItemCount treats null as zero items.
     */
    public List<CheckInDay> signs;
    /**
     * Width in pixels applied to every row. Zero leaves the layout's own width in place.
     */
    public int itemWidth;
    public OnSignActionListener listener;

    public interface OnSignActionListener {
        public void onAction();
    }

    /**
     * One listener is shared by every clickable row. It checks listener at click time, so the
     * listener can be set after binding.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onAction();
            }
        }
    };

    static final class DailySignViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        ImageView iconView;
        RelativeLayout iconLayout;
        TextView coinsText;
        LottieAnimationView lottieView;
        /**
         * The last width applied, so layout params are reset only when the width actually changes.
         */
        private int lastWidth;

        DailySignViewHolder(View v) {
            super(v);
            dayText = v.findViewById(R.id.tv_daily_sign_day);
            coinsText = v.findViewById(R.id.tv_daily_sign_coins);
            iconView = v.findViewById(R.id.iv_daily_sign_icon);
            iconLayout = v.findViewById(R.id.rl_daily_sign_icon);
            lottieView = v.findViewById(R.id.today_lottie);
        }

        final void setItemWidth(int width) {
            // Zero means no width has been set, and an equal width skips a redundant relayout.
            if (width == 0 || width == lastWidth) {
                return;
            }
            lastWidth = width;

            // The cast holds because inflating with a RecyclerView parent and attachToRoot false
            // yields RecyclerView layout params.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.width = width;
            itemView.setLayoutParams(params);
        }
    }

    public DailySignAdapter(Context c) {
        context = c;
        signs = null;
    }

    @Override
    public final int getItemCount() {
        if (signs == null) {
            return 0;
        } else {
            return signs.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_daily_sign_item, parent, false);
        DailySignViewHolder viewHolder = new DailySignViewHolder(v);
        // The width is applied both at creation and on every bind, so a later itemWidth change
        // reaches recycled holders.
        viewHolder.setItemWidth(itemWidth);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DailySignViewHolder signHolder = (DailySignViewHolder) holder;
        CheckInDay dailySign = signs.get(position);
        // A claimed day is treated as today and gets the today label; any other day gets its
        // number through the format string.
        if (dailySign.claimed) {
            signHolder.dayText.setText(context.getResources().getString(R.string.daily_sign_today));
        } else {
            signHolder.dayText.setText(String.format(context.getResources().getString(R.string.daily_sign_day_format),
                    dailySign.day));
        }
        signHolder.iconView.setBackgroundResource(dailySign.signed ?
                R.drawable.melratec_cn_cash_punch_icon_coin_complete :
                R.drawable.melratec_cn_cash_punch_icon_coin_unopen);
        signHolder.coinsText.setText(String.valueOf(dailySign.coins));
        // Signed days hide the coin count. Unsigned days show it grey with a half-dp shadow.
        if (dailySign.signed) {
            signHolder.coinsText.setVisibility(View.GONE);
        } else {
            signHolder.coinsText.setTextColor(context.getResources().getColor(R.color.qugame_cash_sign_grey_text));
            signHolder.coinsText.setShadowLayer(1.0f, 0, ScreenUtil.dpToPx(0.5f), context.getResources().getColor(R.color.qugame_cash_sign_grey_text_shadow));
            signHolder.coinsText.setVisibility(View.VISIBLE);
        }
        // Cleared first so that a recycled holder never keeps the click handler of an earlier
        // today row.
        signHolder.iconLayout.setOnClickListener(null);
        // Only today, while unsigned, becomes clickable. It shows gold coins and a playing
        // animation, overriding the grey styling set above.
        if (dailySign.claimed && !dailySign.signed) {
            signHolder.coinsText.setVisibility(View.VISIBLE);
            signHolder.lottieView.setVisibility(View.VISIBLE);
            signHolder.coinsText.setTextColor(context.getResources().getColor(R.color.qugame_cash_sign_golden_text));
            signHolder.coinsText.setShadowLayer(1.0f, 0, ScreenUtil.dpToPx(0.5f), context.getResources().getColor(R.color.qugame_cash_sign_grey_text_shadow));
            signHolder.lottieView.playAnimation();
            signHolder.iconLayout.setOnClickListener(clickListener);
        } else if (dailySign.claimed && dailySign.signed) {
            signHolder.lottieView.setVisibility(View.GONE);
        }
        // The animation is hidden for every non-today day, and for today once it is signed.
        if (!dailySign.claimed) {
            signHolder.lottieView.setVisibility(View.GONE);
        }
        signHolder.itemView.setTag(position);
        signHolder.setItemWidth(itemWidth);
    }
}
