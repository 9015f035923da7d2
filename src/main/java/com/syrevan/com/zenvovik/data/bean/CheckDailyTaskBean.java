/*
 * Holds one daily task as passed between Android components, in one of two shapes chosen by
 * event_type. A plain task keeps its coin and is_done on the bean itself. A level task (event_type
 * 1) takes its reward, status, level and target score from a nested list of per-level entries. The
 * getters go through getCurrentLvData for level tasks, so they report the first level that is not
 * yet done. Title and subtitle are looked up from MissionManager with the bean itself, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.syrevan.com.zenvovik.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.syrevan.com.zenvovik.logic.manager.MissionManager;

import java.util.ArrayList;

/**
 * 任务接口返回
 */

@Keep
public class CheckDailyTaskBean implements Parcelable {

    public String taskid;
    /**
     * Reward kept as a string; getCoin parses it, so for plain tasks a null or non-numeric value
     * throws NumberFormatException.
     */
    private String coin;
    private int is_done;
    private TaskConfigBean taskconf;
    /**
     * Only 1 marks a level task; with any other value the level getters fall back to 0, -1 or
     * null.
     */
    private int event_type;

    public String getTaskid() {
        return taskid;
    }

    public int getCoin() {
        return (isLvTask()) ? getCurrentLvData().getCoin() : Integer.parseInt(coin);
    }

    public int getStatus() {
        return (isLvTask()) ? getCurrentLvData().getStatus() : is_done;
    }

    public boolean isLvTask() {
        return event_type == 1;
    }

    public int getLevel() {
        return (isLvTask()) ? getCurrentLvData().getLevel() : 0;
    }

    /**
     * For a level task the status goes to the current level's entry, so writing 2 makes the next
     * getCurrentLvData call move on to the following level.
     */
    public void setIs_done(int is_done) {
        if (isLvTask()) {
            TaskConfigBeanData currentLvData = getCurrentLvData();
            currentLvData.is_done = is_done;
        } else {
            this.is_done = is_done;
        }
    }

    public int getTargetScore() {
        return (isLvTask()) ? getCurrentLvData().getScore() : 0;
    }

    public int getGameId(){
        // Plain tasks report -1.
        return isLvTask() ? getLvTaskCfg().gameid : -1;
    }

    // first level not yet done; the last level when all are done
    public TaskConfigBeanData getCurrentLvData() {
        if (!isLvTask()) return null;
        ArrayList<TaskConfigBeanData> cfgDatas = getLvTaskCfg().getCfgData();
        TaskConfigBeanData data = null;
        // The loop keeps the last entry it saw and stops at the first one not done: statuses [2,
        // 2, 0] give the third entry, [2, 2, 2] also give the third (the last), and an empty list
        // gives null.
        for (TaskConfigBeanData mData : cfgDatas) {
            data = mData;
            if (!mData.isDone()) {
                break;
            }
        }
        return data;
    }
    public TaskConfigBean getLvTaskCfg(){
        return taskconf;
    }

    /**
     * A level task's game id and its list of per-level entries; getCurrentLvData walks the entries
     * in list order.
     */
    @Keep
    public static class TaskConfigBean implements Parcelable{
        int gameid;
        ArrayList<TaskConfigBeanData> data;

        protected TaskConfigBean(Parcel in) {
            this.gameid = in.readInt();
            // readTypedList fills an existing list, so the list is created first; reading gameid
            // and then the list matches writeToParcel.
            this.data = new ArrayList<>();
            in.readTypedList(this.data, TaskConfigBeanData.CREATOR);
        }


        public ArrayList<TaskConfigBeanData> getCfgData() {
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.gameid);
            dest.writeTypedList(this.data);
        }

        public static final Creator<TaskConfigBean> CREATOR = new Creator<TaskConfigBean>() {
            @Override
            public TaskConfigBean createFromParcel(Parcel in) {
                return new TaskConfigBean(in);
            }

            @Override
            public TaskConfigBean[] newArray(int size) {
                return new TaskConfigBean[size];
            }
        };
    }
    /**
     * One level of a level task: its level number, target score, coin reward as a string, and
     * status.
     */
    @Keep
    public static class TaskConfigBeanData implements Parcelable{
        int level;
        int score;
        String coin;
        //status, 2 means done
        int is_done;

        protected TaskConfigBeanData(Parcel in) {
            this.level = in.readInt();
            this.score = in.readInt();
            this.coin = in.readString();
            this.is_done = in.readInt();
        }

        public static final Creator<TaskConfigBeanData> CREATOR = new Creator<TaskConfigBeanData>() {
            @Override
            public TaskConfigBeanData createFromParcel(Parcel in) {
                return new TaskConfigBeanData(in);
            }

            @Override
            public TaskConfigBeanData[] newArray(int size) {
                return new TaskConfigBeanData[size];
            }
        };

        public int getLevel() {
            return level;
        }

        public int getScore() {
            return this.score;
        }

        public int getCoin() {
            // A null or non-numeric coin string throws NumberFormatException.
            return Integer.parseInt(coin);
        }

        public int getStatus() {
            return this.is_done;
        }

        public boolean isDone() {
            return this.is_done == 2;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.level);
            dest.writeInt(this.score);
            dest.writeString(this.coin);
            dest.writeInt(this.is_done);
        }
    }
    public String getTitle() {
        return MissionManager.getDailyTaskTitle(this);
    }
    public String getSubtitle() {
        return MissionManager.getDailyTaskSubtitle(this);
    }

    protected CheckDailyTaskBean(Parcel in) {
        taskid = in.readString();
        coin = in.readString();
        // Read with this class's loader so the nested TaskConfigBean creator can be found; the
        // field order here matches writeToParcel.
        taskconf = in.readParcelable(CheckDailyTaskBean.class.getClassLoader());
        is_done = in.readInt();
        event_type = in.readInt();
    }

    public static final Creator<CheckDailyTaskBean> CREATOR = new Creator<CheckDailyTaskBean>() {
        @Override
        public CheckDailyTaskBean createFromParcel(Parcel in) {
            return new CheckDailyTaskBean(in);
        }

        @Override
        public CheckDailyTaskBean[] newArray(int size) {
            return new CheckDailyTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; moving one write without the matching read would
        // shift every later field.
        dest.writeString(taskid);
        dest.writeString(coin);
        dest.writeParcelable(taskconf, flags);
        dest.writeInt(is_done);
        dest.writeInt(event_type);
    }

    public static final class DailyTaskStatusMatcher {
        public static boolean matchesStatus(CheckDailyTaskBean item, int status) {
            // Uses getStatus, so a level task is matched on its current level's status, not on the
            // top-level is_done.
            return item.getStatus() == status;
        }
    }
}
