package com.syrevan.com.zenvovik.data.bean;

/**
 * One row of the task list (/2/api/task/list), as TaskListModel fills it. countdown is the
 * seconds left before the video task (31) can run again.
 */
public class CashTask {

    public String id;
    public String title;
    public String desc;
    public String subTitle;
    public String icon;
    public String link;
    public String buttonTitle;
    public int residualTimes;
    public int nextDoInterval;
    public int rewardValue;
    public int countdown;
}
