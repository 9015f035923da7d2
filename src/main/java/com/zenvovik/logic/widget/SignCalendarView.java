/*
 * Shows the daily sign-in row as a horizontal list with a rule icon, and sends both kinds of tap
 * to one weakly held item-click listener. The sign action reports position 101 and the rule icon
 * reports its tag, 100. The item width is widened to fill seven columns when the screen has room.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.adapter.DailySignAdapter;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.alterel.security.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class SignCalendarView extends RelativeLayout {
    private static final String TAG = "f";


    private RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public DailySignAdapter adapter;
    private ImageView ruleIcon;
    /**
     * Held weakly, so the caller must keep its own reference. Before setOnItemClickListener is
     * called, or once the listener has been collected, taps are dropped.
     */
    private WeakReference<TaskListAdapter.ItemClickListener> listener;

    private DailySignAdapter.OnSignActionListener signActionListener = new DailySignAdapter.OnSignActionListener() {
        @Override
        public void onAction() {
            TaskListAdapter.ItemClickListener l = listener != null ? listener.get() : null;
            if (l != null) {
                l.onDayClick(101);
            }
        }
    };

    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskListAdapter.ItemClickListener l = listener != null ? listener.get() : null;
            if (l != null) {
                // The tag is the Integer 100 set in the constructor.
                l.onDayClick((Integer) v.getTag());
            }
        }
    };

    public SignCalendarView(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_daily_sign, this, true);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.daily_sign_recycler_view);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new DailySignAdapter(getContext());
        this.adapter.listener = this.signActionListener;
        this.recyclerView.setAdapter(this.adapter);
        // Compares seven 50dp items with six gaps against the screen width minus 16dp on each
        // side. For example, on a 1080 px screen where 16dp is 48 px and 50dp is 150 px, 984 is
        // not greater than 1050, so the adapter keeps its own width.
        boolean adjusted = getRecyclerViewWidth() > ((getItemWidth() * 7) + (getItemSpacing() * 6));
        if (adjusted) {
            this.adapter.itemWidth = getAdjustedSignItemWidth();
        }
        this.ruleIcon = (ImageView) view.findViewById(R.id.iv_daily_sign_rule);
        this.ruleIcon.setTag(Integer.valueOf(100));
        this.ruleIcon.setAlpha(0.6f);
        this.ruleIcon.setOnClickListener(this.ruleClickListener);
    }

    public void setOnItemClickListener(TaskListAdapter.ItemClickListener itemClickListener) {
        this.listener = new WeakReference<>(itemClickListener);
    }

    private int getAdjustedSignItemWidth() {
        // Integer division drops any remainder, so 1328 px across seven columns gives 189 px each.
        return (getRecyclerViewWidth() - (getItemSpacing() * 6)) / 7;
    }

    private int getRecyclerViewWidth() {
        return ScreenUtil.getScreenWidth() - (ScreenUtil.dpToPx(16.0f) * 2);
    }

    private int getItemWidth() {
        return ScreenUtil.dpToPx(50.0f);
    }

    private int getItemSpacing() {
        return ScreenUtil.dpToPx(0.0f);
    }

    public static interface OnDayClickListener {
        public void onDayClick(int position);
    }
}
