/*
 * Carries a signed-in user's account, token and profile values through plain getters and setters,
 * answers binding questions by checking codes in bind_list, and implements Parcelable so the
 * object can be passed through Android Parcels. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order. bind_list is not part of that parcel, and invailedTime
 * is reached through two pairs of accessors.
 */
package com.cmcm.cn.loginsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarivik.log.AppLog;

import java.util.ArrayList;

public class UserInfoBean implements Parcelable {
    public static final String KEY_OPEN_ID = "open_id";
    public static final String KEY_IS_BIND = "bind_list";
    private static final int WECHAT_BINDED = 13;
    private static final int PHONE_BINDED = 98;
    private String accountId;
    private String token;
    private String accessToken;
    private String nickName;
    private String headIconUrl;
    private String gender;
    private String location;
    private String userPackName;
    /**
     * Boxed Long so a missing expiry can stay null; getLoginTime and setLoginTime read and write
     * this same field.
     */
    private Long invailedTime;
    private String phoneNum;
    private int loginType;
    private long tokenUpdateTime;
    private long tokenValidPeriod;
    private String headSid;
    private String headSig;
    /**
     *  绑定关系列表，如果bind_list中有13表示已经绑定微信，有98表示已经绑定手机。
     */
    private ArrayList bind_list=new ArrayList();

    public ArrayList getBind_list() {
        return bind_list;
    }

    /**
     * Replaces the list reference; passing null makes isPhoneBind, isWeChatBind and isBound throw
     * NullPointerException.
     */
    public void setBind_list(ArrayList bind_list) {
        this.bind_list = bind_list;
    }

    public boolean isPhoneBind(){
        // The int constant is autoboxed to Integer and compared with equals, so an entry stored as
        // a Long 98 or the string "98" does not count as bound.
        if(bind_list.contains(PHONE_BINDED)){
            return true;
        }

        return false;
    }

    public boolean isWeChatBind(){
        if(bind_list.contains(WECHAT_BINDED)){
            return true;
        }
        return false;
    }

    public boolean isBound(){
        // Both codes must be present; a list holding only one of them returns false.
        if(bind_list.contains(WECHAT_BINDED) && bind_list.contains(PHONE_BINDED)){
            return true;
        }
        return false;
    }

    /**
     * Returns the same field as getUserPackName.
     */
    public String getsetUserPackName() {
        return userPackName;
    }

    public void setUserPackName(String userPackName){
        this.userPackName = userPackName;
    }
    public String getUserPackName(){
        return this.userPackName;
    }

    public Long getInvailedTime() {
        return invailedTime;
    }

    public void setInvailedTime(Long invailedTime) {
        this.invailedTime = invailedTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getTokenUpdateTime() {
        return tokenUpdateTime;
    }

    public void setTokenUpdateTime(long tokenUpdateTime) {
        this.tokenUpdateTime = tokenUpdateTime;
    }

    public long getTokenValidPeriod() {
        return tokenValidPeriod;
    }

    public void setTokenValidPeriod(long tokenValidPeriod) {
        this.tokenValidPeriod = tokenValidPeriod;
    }

    public String getHeadSid() {
        return headSid;
    }

    public void setHeadSid(String headSid) {
        this.headSid = headSid;
    }

    public String getHeadSig() {
        return headSig;
    }

    public void setHeadSig(String headSig) {
        this.headSig = headSig;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // The log records only whether the token is empty, writing "***" instead of the value.
        AppLog.logToFile("UserInfoBean", "setAccessToken:" + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        // A null or empty location is replaced by the default and stored back into the field, so a
        // later writeToParcel carries the default too.
        if(TextUtils.isEmpty(location)){
            location = "中国";
        }
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Reads invailedTime, so it returns whatever setInvailedTime or setLoginTime stored last,
     * possibly null.
     */
    public Long getLoginTime() {
        return invailedTime;
    }

    /**
     * Writes the same field as setInvailedTime, boxing the primitive, so the value can never be
     * null after this call.
     */
    public void setLoginTime(long authToken_invailedTime) {
        this.invailedTime = authToken_invailedTime;
    }

    public UserInfoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read without the
     * matching write shifts every later field. bind_list is not read, so the rebuilt object keeps
     * the empty list from its field initializer.
     */
    protected UserInfoBean(Parcel in) {
        this.accountId = in.readString();
        this.token = in.readString();
        this.accessToken = in.readString();
        this.nickName = in.readString();
        this.headIconUrl = in.readString();
        this.gender = in.readString();
        this.location = in.readString();
        this.userPackName = in.readString();
        // readValue pairs with writeValue, which records a type tag, so a null Long survives the
        // round trip where readLong could not.
        this.invailedTime = (Long) in.readValue(Long.class.getClassLoader());
        this.headSid = in.readString();
        this.headSig = in.readString();
        this.loginType = in.readInt();
        this.tokenUpdateTime = in.readLong();
        this.tokenValidPeriod = in.readLong();
        this.phoneNum = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.token);
        dest.writeString(this.accessToken);
        dest.writeString(this.nickName);
        dest.writeString(this.headIconUrl);
        dest.writeString(this.gender);
        dest.writeString(this.location);
        dest.writeString(this.userPackName);
        dest.writeValue(this.invailedTime);
        dest.writeString(this.headSid);
        dest.writeString(this.headSig);
        dest.writeInt(this.loginType);
        dest.writeLong(this.tokenUpdateTime);
        dest.writeLong(this.tokenValidPeriod);
        dest.writeString(this.phoneNum);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
