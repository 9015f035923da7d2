package com.zenvovik.logic.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;

/**
 * One daily task row of the task center: title, subtitle and coins; a tap hands the task to the
 * item listener, or refreshes once the task is done.
 */
public class DailyTaskView extends LinearLayout implements View.OnClickListener {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView coinView;
    private CheckDailyTaskBean task;
    private TaskListAdapter.ItemClickListener itemClickListener;
    private TaskListAdapter.RefreshListener refreshListener;

    public DailyTaskView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(24, 16, 24, 16);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        coinView = new TextView(context);
        coinView.setTextColor(Color.parseColor("#FF5A3C"));
        addView(titleView);
        addView(subtitleView);
        addView(coinView);
        setOnClickListener(this);
    }

    public void setOnItemClickListener(TaskListAdapter.ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRefreshListener(TaskListAdapter.RefreshListener listener) {
        refreshListener = listener;
    }

    public void bind(CheckDailyTaskBean task) {
        this.task = task;
        titleView.setText(MissionManager.getDailyTaskTitle(task));
        subtitleView.setText(MissionManager.getDailyTaskSubtitle(task));
        coinView.setText("+" + task.getCoin());
    }

    @Override
    public void onClick(View v) {
        if (task == null) {
            return;
        }
        // Status 2 is done: the list is reloaded instead.
        if (task.getStatus() == 2) {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (itemClickListener != null && !TextUtils.isEmpty(task.getTaskid())) {
            CashTask item = new CashTask();
            item.id = task.getTaskid();
            itemClickListener.onItemClick(item);
        }
    }
}
