/*
 * A parcelable record of a new-user task holding its id, coin reward, status, title and subtitle,
 * built either from explicit values or from a Parcel. writeToParcel and the Parcel constructor
 * both use the order taskid, coin, status, title, subtitle; changing one without the other would
 * shift every later field. NewUserStatusMatcher compares a record's status field with a given
 * value.
 */
package com.syrevan.com.zenvovik.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class NewUserTaskInfo implements Parcelable {

    public String taskid;
    /**
     * There is no getter for coin; callers read the public field.
     */
    public int coin;
    public int status;
    public String title;
    public String subtitle;

    public String getTaskid() {
        return taskid;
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

    protected NewUserTaskInfo(Parcel in) {
        taskid = in.readString();
        coin = in.readInt();
        status = in.readInt();
        title = in.readString();
        subtitle = in.readString();
    }

    public static final Creator<NewUserTaskInfo> CREATOR = new Creator<NewUserTaskInfo>() {
        @Override
        public NewUserTaskInfo createFromParcel(Parcel in) {
            return new NewUserTaskInfo(in);
        }

        @Override
        public NewUserTaskInfo[] newArray(int size) {
            return new NewUserTaskInfo[size];
        }
    };

    public NewUserTaskInfo(String taskid, int coin, int status, String title, String subtitle) {
        this.taskid = taskid;
        this.coin = coin;
        this.status = status;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskid);
        dest.writeInt(coin);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    public static final class NewUserStatusMatcher {
        public static boolean matchesStatus(NewUserTaskInfo item, int status) {
            // Reads the field directly rather than through getStatus.
            return item.status == status;
        }
    }
}
