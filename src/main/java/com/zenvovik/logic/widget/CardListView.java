package com.zenvovik.logic.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.data.CardData;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.data.bean.NewUserTaskInfo;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;

/**
 * The newer-task cards of the task center (up to four): title, subtitle and coins of each task;
 * a tap on an open card hands its task to the item listener, a tap on a done card refreshes.
 */
public class CardListView extends LinearLayout {

    public CardData cardData;
    public LinearLayout container;
    public TextView firstCard;
    public TextView secondCard;
    public TextView thirdCard;
    public TextView fourthCard;
    private TaskListAdapter.ItemClickListener itemClickListener;
    private TaskListAdapter.RefreshListener refreshListener;

    public CardListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        firstCard = addCard(context);
        secondCard = addCard(context);
        thirdCard = addCard(context);
        fourthCard = addCard(context);
    }

    private TextView addCard(Context context) {
        TextView card = new TextView(context);
        card.setGravity(Gravity.CENTER);
        card.setTextColor(Color.parseColor("#333333"));
        card.setPadding(8, 16, 8, 16);
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserTaskInfo item = (NewUserTaskInfo) v.getTag();
                if (item == null) {
                    return;
                }
                // Status 2 is done: the cards are reloaded instead.
                if (item.status == 2) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (itemClickListener != null && !TextUtils.isEmpty(item.taskid)) {
                    CashTask task = new CashTask();
                    task.id = item.taskid;
                    itemClickListener.onItemClick(task);
                }
            }
        });
        container.addView(card, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return card;
    }

    public void setOnItemClickListener(TaskListAdapter.ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRefreshListener(TaskListAdapter.RefreshListener listener) {
        refreshListener = listener;
    }

    public void bindCard(NewUserTaskInfo item, TextView card) {
        card.setVisibility(VISIBLE);
        card.setTag(item);
        card.setText(item.title + "\n" + item.subtitle + "\n+" + item.coin);
        card.setAlpha(item.status == 2 ? 0.5f : 1f);
    }

    public static void hideCard(TextView card) {
        card.setTag(null);
        card.setVisibility(GONE);
    }
}
