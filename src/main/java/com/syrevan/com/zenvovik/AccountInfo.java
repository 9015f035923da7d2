package com.syrevan.com.zenvovik;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account snapshot sent over the account-login AIDL: the fields of the logged-in
 * logic.login.api.Account (name is its nickname).
 */
public class AccountInfo implements Parcelable {

    public int loginType;
    public String mailName;
    public String name;
    public String uuid;
    public String avatar;

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            AccountInfo info = new AccountInfo();
            info.loginType = in.readInt();
            info.mailName = in.readString();
            info.name = in.readString();
            info.uuid = in.readString();
            info.avatar = in.readString();
            return info;
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public AccountInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginType);
        dest.writeString(mailName);
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeString(avatar);
    }
}
