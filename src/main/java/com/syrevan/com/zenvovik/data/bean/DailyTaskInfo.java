/*
 * A plain, non-parcelable holder for a daily task's id, coin reward and status. Its title and
 * subtitle are filled in at construction by switching on the task id.
 */
package com.syrevan.com.zenvovik.data.bean;

import android.support.annotation.Keep;

@Keep
public class DailyTaskInfo {
    public String taskid;
    public int coin;
    public int status;
    public String title;
    public String subtitle;

    public DailyTaskInfo(String taskid, int coin, int status) {
        this.taskid = taskid;
        this.coin = coin;
        this.status = status;
        // Both lookups switch on the string id, so a null taskid throws NullPointerException here.
        this.title = findTitle(taskid);
        this.subtitle = findSubtitle(taskid);
    }

    public String getTaskid() {
        return taskid;
    }

    public int getCoin() {
        return coin;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String findTitle(String taskid) {
        String title = "";
        switch (taskid) {
            case "95":
                title = "";
                break;
            case "96":
                title = "";
                break;
            // Ids other than the two listed cases keep the initial value.
            default:
                break;
        }
        return title;
    }

    public String findSubtitle(String taskid) {
        String title = "";
        switch (taskid) {
            case "95":
                title = "";
                break;
            case "96":
                title = "";
                break;
            default:
                break;
        }
        return title;
    }
}
