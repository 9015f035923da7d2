/*
 * Builds a daily sign-in panel from a layout: a horizontal RecyclerView backed by
 * DailySignAdapter, plus a sign button, a title and a rule icon. Clicks on those views and the
 * adapter's action callback all reach one weakly held ItemClickCallback as an integer code. The
 * sign button and the adapter send 101, and the title and rule icon send 100. When the row is wide
 * enough, the adapter's item width is stretched so seven items fill it.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.logic.adapter.DailySignAdapter;
import com.syrevan.com.zenvovik.R;
import com.alterel.security.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class DailySignView extends RelativeLayout {
    private static final String TAG = "f";

    private RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DailySignAdapter adapter;

    public ViewGroup signButton;
    public TextView signButtonText;
    private TextView titleView;
    private ImageView ruleIcon;
    private ViewGroup ruleContainer;

    public DailySignView(Context context) {
        super(context, null, 0);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views directly inside this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_daily_sign, this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.daily_sign_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DailySignAdapter(getContext());
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
        // Items are stretched only when seven default items plus six gaps are narrower than the
        // row, and this is checked once at construction. If dpToPx(16) is 48 and dpToPx(50) is 150
        // with no spacing, a 1440 px screen gives a 1344 px row, more than 1050, so each item
        // becomes 1344 / 7 = 192 px. A 1080 px screen gives 984 px and keeps the default width.
        boolean adjust = getRecyclerViewWidth() > (7 * getItemWidth() + 6 * getItemSpacing());
        if (adjust) {
            adapter.itemWidth = getAdjustedSignItemWidth();
        }
        titleView = (TextView) findViewById(R.id.tv_daily_sign_title);
        ruleIcon = (ImageView) rootView.findViewById(R.id.iv_daily_sign_rule);
        ruleContainer = (ViewGroup) rootView.findViewById(R.id.rl_daily_sign_rule);
        signButtonText = (TextView) rootView.findViewById(R.id.btn_daily_sign);
        signButton = (ViewGroup) rootView.findViewById(R.id.rl_daily_sign_btn);
        // These tags are the codes clickListener forwards; every view given that listener has an
        // Integer tag, which its unboxing cast needs.
        signButton.setTag(Integer.valueOf(101));
        titleView.setTag(Integer.valueOf(100));
        ruleIcon.setTag(Integer.valueOf(100));
        signButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        ruleIcon.setOnClickListener(clickListener);
    }

    private DailySignAdapter.OnSignActionListener adapterListener = new DailySignAdapter.OnSignActionListener() {
        @Override
        public void onAction() {
            // Adapter actions are reported with the same code as the sign button.
            if (listener != null && listener.get() != null) {
                listener.get().onItemClick(101);
            }
        }
    };

    public interface ItemClickCallback {
        public void onItemClick(int source);
    }

    private int getAdjustedSignItemWidth() {
        return (getRecyclerViewWidth() - getItemSpacing() * 6) / 7;
    }

    private int getRecyclerViewWidth() {
        return (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(16f) * 2);
    }

    private int getItemWidth() {
        return ScreenUtil.dpToPx(50f);
    }

    private int getItemSpacing() {
        return ScreenUtil.dpToPx(0f);
    }

    /**
     * Held weakly, so the caller must keep its own reference to the callback; once the callback is
     * collected, clicks go nowhere.
     */
    private WeakReference<ItemClickCallback> listener = null;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                ItemClickCallback l = listener.get();
                if (l != null) {
                    l.onItemClick((int) v.getTag());
                }
            }
        }
    };

    public void setOnItemClickListener(ItemClickCallback listener) {
        this.listener = new WeakReference<>(listener);
    }
}
