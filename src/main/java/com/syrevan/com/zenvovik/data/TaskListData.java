package com.syrevan.com.zenvovik.data;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;

import java.util.List;

/**
 * The daily tasks of the task center (/v1/tasks/dayly_lister).
 */
public class TaskListData {

    public List<CheckDailyTaskBean> tasks;

    public boolean isEmpty() {
        return tasks == null || tasks.isEmpty();
    }

    public int size() {
        return tasks == null ? 0 : tasks.size();
    }
}
