/*
 * A parcelable record of a newcomer task's id, completion flag and coin reward as a string; the
 * Parcel constructor and writeToParcel use the same field order.
 */
package com.syrevan.com.zenvovik.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class CheckNewerTaskBean implements Parcelable {

    public String taskid;
    public int is_done;
    public String coin;

    protected CheckNewerTaskBean(Parcel in) {
        taskid = in.readString();
        is_done = in.readInt();
        coin = in.readString();
    }

    public static final Creator<CheckNewerTaskBean> CREATOR = new Creator<CheckNewerTaskBean>() {
        @Override
        public CheckNewerTaskBean createFromParcel(Parcel in) {
            return new CheckNewerTaskBean(in);
        }

        @Override
        public CheckNewerTaskBean[] newArray(int size) {
            return new CheckNewerTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskid);
        dest.writeInt(is_done);
        dest.writeString(coin);
    }


    public boolean isDone() {
        // Here 1 means done, unlike the per-level entries of the daily task bean, which use 2.
        return is_done == 1;
    }
}
