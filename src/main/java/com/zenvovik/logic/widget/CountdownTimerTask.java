/*
 * Drives the on-screen countdown for the task whose id is "31". Each one-second tick turns the
 * time left into whole seconds and stores it on the page and on every matching task in the
 * adapter's bill list. It then redraws only the rows that are currently bound to a view holder.
 * State is shared with TaskCenterPage through its fields (remainingSeconds, taskAdapter,
 * taskRecyclerView, countDownTimer). TaskCenterPage.countdownRunnable creates and starts the
 * timer, and onFinish clears it so the next run builds a new one.
 */
package com.zenvovik.logic.widget;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;

final class CountdownTimerTask extends CountDownTimer {

    final TaskCenterPage page;

    CountdownTimerTask(TaskCenterPage page, long millis) {
        // The interval is 1000 ms, so onTick fires about once a second; millis is the full
        // duration in milliseconds.
        super(millis, 1000);
        this.page = page;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Truncates to whole seconds and subtracts one: with 65400 ms left, 65400 / 1000 = 65, so
        // remainingSeconds becomes 64.
        page.remainingSeconds = (int) (millisUntilFinished / 1000) - 1;
        if (page.taskAdapter.billList != null && page.taskAdapter.billList.tasks != null) {
            for (int i = 0; i < page.taskAdapter.billList.tasks.size(); i++) {
                CashTask cashTask = page.taskAdapter.billList.tasks.get(i);
                if ("31".equalsIgnoreCase(cashTask.id)) {
                    cashTask.countdown = page.remainingSeconds;
                }
            }
        }
        if (page.taskRecyclerView != null) {
            for (int i = 0; i < page.taskAdapter.getItemCount(); i++) {
                // Returns null for positions that have no bound holder, so only rows that
                // currently have a holder are redrawn; the others get only the updated
                // CashTask.countdown.
                RecyclerView.ViewHolder viewHolder = page.taskRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof TaskListAdapter.ItemHolder) {
                    TaskListAdapter.ItemHolder itemHolder = (TaskListAdapter.ItemHolder) viewHolder;
                    if (itemHolder.viewType == 3) {
                        UserItemView itemView = itemHolder.itemView;
                        if (itemView.taskData != null && "31".equals(itemView.taskData.id)) {
                            try {
                                // A positive countdown hides the action and sub-description views
                                // and shows the timer; zero or below restores the action views.
                                // Example: 125 seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown
                                // as "02:05".
                                if (itemView.taskData.countdown > 0) {
                                    itemView.actionView.setVisibility(View.INVISIBLE);
                                    itemView.subDescriptionView.setVisibility(View.INVISIBLE);
                                    itemView.timeDescView.setVisibility(View.VISIBLE);
                                    itemView.timeView.setVisibility(View.VISIBLE);
                                    itemView.timeDescView.setText(R.string.user_center_item_video_time);
                                    if (itemView.context != null) {
                                        itemView.timeDescView.setTextColor(itemView.context.getResources().getColor(R.color.cms_white_70pa));
                                    }
                                    String timeStr =  String.format("%02d:%02d", itemView.taskData.countdown / 60, itemView.taskData.countdown % 60);
                                    itemView.timeView.setText(timeStr);
                                } else {
                                    itemView.actionView.setVisibility(View.VISIBLE);
                                    itemView.subDescriptionView.setVisibility(View.VISIBLE);
                                    itemView.timeDescView.setVisibility(View.GONE);
                                    itemView.timeView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFinish() {
        // Clearing the field lets countdownRunnable create a fresh timer, because it only builds
        // one when countDownTimer is null.
        page.countDownTimer.cancel();
        page.countDownTimer = null;
    }

}
