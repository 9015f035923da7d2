/*
 * On refresh, rebuilds the newer-task cards at once via message 7 and reloads cash info, whose
 * message 2 re-fetches the other lists.
 */
package com.zenvovik.logic.widget;

import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;

public final class TaskRefreshListener implements TaskListAdapter.RefreshListener {

    final TaskCenterPage page;

    public TaskRefreshListener(TaskCenterPage page) {
        this.page = page;
    }

    @Override
    public void onRefresh() {
        page.refreshNewerTask(0L);
        page.loadCashInfo();
    }

}
