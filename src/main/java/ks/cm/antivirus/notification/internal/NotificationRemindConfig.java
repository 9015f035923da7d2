/*
 * Parcelable settings for reminding the user of a notification: a type, an optional sound Uri, a
 * vibration pattern, and integers for interval, count, level and mode. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them.
 */
package ks.cm.antivirus.notification.internal;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationRemindConfig implements Parcelable {
	private int type = 0;
	private Uri sound;
	private long[] pattern;
	private int interval = 0;
	private int count = 0;
	private int level = 0;
	private int mode = 0;

	public NotificationRemindConfig() {

	}

	/**
	 * The reads must keep the write order of writeToParcel, or every later field is read from the
	 * wrong position.
	 */
	public NotificationRemindConfig(Parcel in) {
        type = in.readInt();
        sound = in.readParcelable(Uri.class.getClassLoader());
        // If writeLongArray wrote a null array, this returns null again.
        pattern = in.createLongArray();
        interval = in.readInt();
        count = in.readInt();
        level = in.readInt();
        mode = in.readInt();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeParcelable(sound, flags);
		dest.writeLongArray(pattern);
		dest.writeInt(interval);
		dest.writeInt(count);
		dest.writeInt(level);
		dest.writeInt(mode);
	}

	public int describeContents() {
        return 0;
    }

	public static final Parcelable.Creator<NotificationRemindConfig> CREATOR =
    		new Parcelable.Creator<NotificationRemindConfig>() {
		@Override
		public NotificationRemindConfig createFromParcel(Parcel in) {
			return new NotificationRemindConfig(in);
		}

		@Override
		public NotificationRemindConfig[] newArray(int size) {
			return new NotificationRemindConfig[size];
		}
	};
}
