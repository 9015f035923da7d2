package com.syrevan.com.zenvovik.data;

import com.syrevan.com.zenvovik.data.bean.CashTask;

import java.util.List;

/**
 * The task rows of the task center (/2/api/task/list).
 */
public class BillList {

    public List<CashTask> tasks;

    public boolean isEmpty() {
        return tasks == null || tasks.isEmpty();
    }
}
