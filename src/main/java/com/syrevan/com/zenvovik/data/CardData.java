package com.syrevan.com.zenvovik.data;

import com.syrevan.com.zenvovik.data.bean.NewUserTaskInfo;

import java.util.List;

/**
 * The newer-task cards of the task center (/v1/tasks/newtask_check).
 */
public class CardData {

    public List<NewUserTaskInfo> tasks;

    public boolean isEmpty() {
        return tasks == null || tasks.isEmpty();
    }

    public NewUserTaskInfo getItem(int index) {
        return tasks.get(index);
    }
}
