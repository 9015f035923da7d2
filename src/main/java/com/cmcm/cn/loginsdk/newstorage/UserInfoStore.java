/*
 * Manages the SDK's saved login accounts: rows in the local userinfo table through
 * TransactionalDatabase and, when SdkUtil.isMguardApp is false, copies shared through another
 * application's content provider. getLoggedInUser returns the row flagged login=1, or falls back
 * to the provider and fetches a new access token. getAllUsers lists unexpired rows newest first
 * and merges in provider rows. saveUser replaces rows with the same nickname, makes the new row
 * the only logged-in one and mirrors it to the provider. Writes go through putUserValues and reads
 * through readUser, with most fields passed through TokenCodec both ways, so the two must stay in
 * step.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.sdk.GameSdk;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudLoginManager;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.cmcm.cn.loginsdk.util.codec.TokenCodec;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserInfoStore {
    /**
     * 60 days in milliseconds: 60 × 24 × 3600 × 1000 = 5,184,000,000. Public and non-final, so
     * other code can change the window that isValidLogin applies.
     */
    public static long loginValidityMillis = 5184000000L; //60天过期

    private static UserInfoStore instance;

    /**
     * Reused by getAllUsers, which clears it on each call, so a list returned earlier changes on
     * the next call.
     */
    private List<UserInfoBean> cachedUsers;

    public TransactionalDatabase database;

    /**
     * contextRef.get() can return null once the context has been collected.
     */
    WeakReference<Context> contextRef;

    private final String contentScheme = "content://";

    private UserInfoStore(Context context) {
        contextRef = new WeakReference<Context>(context);
        database = new TransactionalDatabase(contextRef.get());
    }

    /**
     * Builds a new store, with a new TransactionalDatabase, on every call and replaces the static
     * instance, so cachedUsers does not carry over between getInstance calls.
     */
    public static UserInfoStore getInstance(Context context) {
        synchronized (UserInfoStore.class) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }
    /**
     * 查询本地已登录的用户；本地没有且满足条件时，从内容提供者读取已登录的用户并重新获取accessToken
     * @return 不为空，该用户已登录
     */
    public final UserInfoBean getLoggedInUser() {
        Cursor cursor = null;
        UserInfoBean user = null;
        try {
            cursor = database.query(UserInfoDbHelper.TABLE_USERINFO, null, "login = ?",
                    new String[]{"1"},null);
            // readFirstUser gives null when no row has login=1, and it skips the expiry check.
            user = readFirstUser(cursor);
            // The provider fallback runs only when all four conditions hold: the app is not the
            // isMguardApp host, AppSaveAccountInfoUtils reports logged out, no local row is logged
            // in, and the device runs API 16 or later, where the query overload with a
            // cancellation-signal argument exists.
            if (!SdkUtil.isMguardApp(contextRef.get())
                    && AppSaveAccountInfoUtils.isLogOut(contextRef.get()) && user == null
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Cursor providerCursor = null;
                try {
                    //本地没有已登录用户时，尝试从其它应用的内容提供者读取
                    providerCursor = contextRef.get().getContentResolver().query(Uri.parse(contentScheme + "com.alterel.mguard_cn.accountshare/user"), null,
                            "login = ?", new String[]{"1"}, null, null);
                    user = readFirstUser(providerCursor);
                    if (contextRef != null && user != null && !TextUtils.isEmpty(user.getToken())) {
                        // Clearing first makes the row that the callback inserts the only one with
                        // login=1.
                        clearLoginState();
                        final UserInfoBean loggedUser = user;
                        new CloudLoginManager(contextRef.get()).fetchAccessToken(
                                user.getToken(), new AccessTokenObtentionCallback() {
                                    @Override
                                    public void onObtention(String accessToken) {
                                        // If the token comes back empty, nothing is inserted, and
                                        // the local table is left with no logged-in row because
                                        // clearLoginState has already run.
                                        if (TextUtils.isEmpty(accessToken)
                                                || contextRef == null) {
                                            return;
                                        }
                                        ContentValues values = new ContentValues();
                                        values.put(UserInfoDbHelper.COLUMN_ACCESSTOKEN,
                                                TokenCodec.encode(accessToken));
                                        // The access token is put first, and fillLoginValues never
                                        // writes that column, so it survives. fillLoginValues adds
                                        // login=1, this app's package name and the user fields.
                                        fillLoginValues(loggedUser, values);
                                        database.insert(
                                                UserInfoDbHelper.TABLE_USERINFO, values);
                                    }
                                });
                    }
                } finally {
                    if (providerCursor != null && !providerCursor.isClosed()) {
                        providerCursor.close();
                    }
                }
            }
            // The provider's user is returned without waiting for the callback's local insert.
            return user;
        } catch (Throwable e) {
            e.printStackTrace();
            return user;
        } finally {
            // Runs on every path, including the returns inside try and catch, so the local cursor
            // is always released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    /**
     * @return true, 若表空
     */
    public final boolean isUserTableEmpty() {
        Cursor c = null;
        UserInfoBean user = null;
        try {
            c = database.query(UserInfoDbHelper.TABLE_USERINFO,
                    null, null, null, null);
            user = readFirstUser(c);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // Because readFirstUser has no expiry check, an expired row still makes the table count as
        // non-empty.
        return user == null;
    }

    /**
     * @return true,若已登录
     */
    public final boolean hasLoggedInUser() {
        Cursor c = null;
        UserInfoBean user = null;
        try {
            c = database.query(UserInfoDbHelper.TABLE_USERINFO,
                    null, "login = ?", new String[]{"1"}, null);
            user = readFirstUser(c);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // Unlike getLoggedInUser, this has no provider fallback, so only local rows count.
        return user != null;
    }

    /**
     * 将所有已登录的账号标记为未登录
     */
    public final void clearLoginState() {
        ContentValues values = new ContentValues();
        values.put(UserInfoDbHelper.COLUMN_IS_LOGIN, "0");
        // Resets every logged-in row, not just one; saveUser and getLoggedInUser call this before
        // inserting the new logged-in row.
        database.update(UserInfoDbHelper.TABLE_USERINFO, values, "login = ?", new String[]{"1"});
    }

    /**
     * @return 已保存的用户
     */
    public final List<UserInfoBean> getAllUsers() {

        if (cachedUsers == null) {
            cachedUsers = new ArrayList<UserInfoBean>();
        }
        // Cleared before the query, so if the query or the read throws, the caller gets an empty
        // list rather than stale entries.
        cachedUsers.clear();

        Cursor cursor = null;
        try {
            // Ordering by _id descending puts the newest insert first; provider users are appended
            // after the local ones.
            cursor = database.queryDistinct(UserInfoDbHelper.TABLE_USERINFO, UserInfoDbHelper.COLUMN_ID + " DESC");

            if (SdkUtil.isMguardApp(contextRef.get())) {
                cachedUsers = readUsers(cachedUsers, cursor);
            } else {
                // readUsers drops expired rows; mergeProviderUsers then appends provider rows that
                // no local row matches.
                cachedUsers = mergeProviderUsers(readUsers(cachedUsers, cursor));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cachedUsers;
    }

    /**
     * 跨进程获取合并的用户信息列表
     * @param currUserList 用户本地保存的列表
     * @return 最新的用户信息列表
     */
    private List<UserInfoBean> mergeProviderUsers(List<UserInfoBean> currUserList) {
        List<UserInfoBean> cache = new ArrayList<UserInfoBean>();
        if (contextRef.get().getContentResolver() != null) {
            Cursor reusltCursor = null;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return currUserList;
                }
                // API 16以下跳过跨进程查询
                reusltCursor
                        = contextRef.get().getContentResolver().query(Uri.parse(contentScheme + "com.alterel.mguard_cn.accountshare/user"), null,
                        null, null, "_id desc", null);
                // ContentResolver.query returns null when, for example, no provider is installed
                // for the URI; the local list is then returned unchanged.
                if (reusltCursor == null) {
                    return currUserList;
                }
                // 写入账号实例到附加列表
                List<UserInfoBean> provideUserList = readUsers(cache, reusltCursor);
                // Example: local [A/"x"] and provider [A/"x", B/"y"] give [A/"x", B/"y"]. Only B
                // is added, and provider rows also pass through the expiry filter in readUsers.
                if (provideUserList != null && !provideUserList.isEmpty()) {
                    // Provider users that no local user matches (same account id and nickname)
                    // are added once, after the scan.
                    List<UserInfoBean> missing = new ArrayList<UserInfoBean>();
                    for (UserInfoBean providerUserInfo : provideUserList) {
                        boolean present = false;
                        for (UserInfoBean userInfoBean : currUserList) {
                            if (userInfoBean.getAccountId().equals(providerUserInfo.getAccountId())
                                    && userInfoBean.getNickName().equals(providerUserInfo.getNickName())) {
                                present = true;
                                break;
                            }
                        }
                        if (!present) {
                            missing.add(providerUserInfo);
                        }
                    }
                    // Adding after both loops leaves currUserList unchanged while it is being
                    // iterated, which avoids a ConcurrentModificationException.
                    currUserList.addAll(missing);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (reusltCursor != null) {
                    reusltCursor.close();
                }
            }
        }
        return currUserList;
    }

    /**
     * @param userList 待传出的用户信息列表
     * @param users 需读取的DB指针
     * @return userList
     */
    private static List<UserInfoBean> readUsers(
            List<UserInfoBean> userList, Cursor users) {
        if (userList == null) {
            return null;
        }
        int count = users.getCount();
        if (count < 0) {
            return null;
        }
        // Tracing an empty cursor: count is 0, moveToFirst fails, the do loop reads once, readUser
        // fails at the invalid position and returns null, nothing is added, and moveToNext ends
        // the loop. With count 1, the single row is read without calling moveToNext.
        users.moveToFirst();
        if (count == 1) {
            UserInfoStore.readUserIfValid(users, userList);
        } else {
            do {
                UserInfoStore.readUserIfValid(users, userList);
            } while (users.moveToNext());
        }
        return userList;
    }

    /**
     * 读取当前行，登录未过期则加入列表，不改变指针
     */
    private static void readUserIfValid(Cursor userInfo
            , List<UserInfoBean> userList) {
        if (userInfo == null || userList == null) {
            return;
        }
        // A row that fails to read or has expired is skipped, and the scan continues with the next
        // row.
        UserInfoBean userInfoBean = readUser(userInfo);
        if (userInfoBean == null || !isValidLogin(userInfoBean)) {
            return;
        }
        userList.add(userInfoBean);
    }

    private static UserInfoBean readFirstUser(Cursor userInfo) {
        try {
            // On an empty cursor, moveToFirst fails and readUser's getString throws, which
            // readUser turns into null. A null cursor throws here and also ends as null.
            if (userInfo.getCount() < 0) {
                return null;
            }
            userInfo.moveToFirst();
            return readUser(userInfo);
        } catch (Throwable e) {
            return null;
        }
    }
    /**
     * 读取当前行的用户信息，不改变指针
     *
     * @return 读取失败时为null
     */
    private static UserInfoBean readUser(Cursor userInfo) {
        UserInfoBean user = null;
        try {
            if (userInfo != null) {
                // getColumnIndex returns -1 for a missing column, and getString then throws, so
                // the whole row becomes null. Only the login type and login time have their own
                // catches, falling back to 1 and 0. A time of 0 makes the row expired under
                // isValidLogin.
                user = new UserInfoBean();
                user.setAccountId(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_ACCOUNTID))));
                // Nickname, head icon URL and package name are read raw; the other fields go
                // through TokenCodec.decode, matching how putUserValues and fillLoginValues write
                // them.
                user.setNickName(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_NICK_NAME)));
                user.setHeadIconUrl(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_HEAD_ICON_URL)));
                user.setGender(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_GENDER))));
                user.setLocation(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_LOCATION))));
                user.setToken(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_TOKEN))));
                try {
                    user.setLoginType(userInfo.getInt(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_USER_TYPE)));
                } catch (Throwable e) {
                    user.setLoginType(1);
                }
                try {
                    user.setLoginTime(userInfo.getLong(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_LOGIN_TIME)));
                } catch (Throwable e) {
                    user.setLoginTime(0L);
                }
                user.setUserPackName(userInfo.getString(
                        userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_USER_PACKAGE_NAME)));
                user.setHeadSid(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_USER_SID))));
                user.setHeadSig(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_USER_SIG))));
                user.setAccessToken(TokenCodec.decode(userInfo
                        .getString(userInfo.getColumnIndex(UserInfoDbHelper.COLUMN_ACCESSTOKEN))));
            }
        } catch (Throwable e) {
            return null;
        }
        return user;
    }

    /**
     * 登录时间是否仍在有效期内
     * @param userInfoBean info
     * @return true,未超过有效期
     */
    private static boolean isValidLogin(UserInfoBean userInfoBean) {
        // Example: a login 61 days ago gives 5,270,400,000 ≥ 5,184,000,000, so the check returns
        // false. A login time in the future gives a negative difference and counts as valid.
        return (System.currentTimeMillis() - userInfoBean.getLoginTime() < loginValidityMillis);
    }

    /**
     * 写入登录标识、所属包名及用户信息
     */
    private void fillLoginValues(UserInfoBean userInfoBean
            , ContentValues container) {
        if (userInfoBean == null || container == null) {
            return;
        }
        // Callers run clearLoginState first, so this "1" marks the single logged-in row.
        container.put(UserInfoDbHelper.COLUMN_IS_LOGIN, "1");
        container.put(UserInfoDbHelper.COLUMN_USER_PACKAGE_NAME, contextRef.get().getPackageName());
        putUserValues(userInfoBean, container);
    }
    /**
     * @param user 信息
     * @param container 写入及修改的沙盒
     */
    private static void putUserValues(UserInfoBean user, ContentValues container) {
        // Neither the access token nor the package name is written here, so the provider copy made
        // in saveUser carries neither.
        if (user == null || container == null) {
            return;
        }
        container.put(UserInfoDbHelper.COLUMN_ACCOUNTID
                , TokenCodec.encode(user.getAccountId()));
        container.put(UserInfoDbHelper.COLUMN_NICK_NAME, user.getNickName());
        container.put(UserInfoDbHelper.COLUMN_HEAD_ICON_URL, user.getHeadIconUrl());
        container.put(UserInfoDbHelper.COLUMN_GENDER
                , TokenCodec.encode(user.getGender()));
        container.put(UserInfoDbHelper.COLUMN_LOCATION
                , TokenCodec.encode(user.getLocation()));
        container.put(UserInfoDbHelper.COLUMN_TOKEN
                , TokenCodec.encode(user.getToken()));
        container.put(UserInfoDbHelper.COLUMN_USER_TYPE, user.getLoginType());
        container.put(UserInfoDbHelper.COLUMN_USER_SID, TokenCodec.encode(user.getHeadSid()));
        container.put(UserInfoDbHelper.COLUMN_USER_SIG, TokenCodec.encode(user.getHeadSig()));
        container.put(UserInfoDbHelper.COLUMN_LOGIN_TIME, user.getLoginTime());
    }

    /**
     * @return accessToken
     */
    public static String getAccessToken() {
        // Each call builds a new store from GameSdk's appContext. If there is no logged-in user or
        // its access token is empty, the device-level token is returned instead.
        final UserInfoBean userInfoBean
                = getInstance(GameSdk.getInstance().appContext).getLoggedInUser();
        String token=userInfoBean == null ? "" : userInfoBean.getAccessToken();
        String deviceToken=AppSaveAccountInfoUtils.getDeviceLoginAccessToken(GameSdk.getInstance().appContext);

        if (TextUtils.isEmpty(token)){
            return deviceToken;
        }else{
            return token;
        }
    }

    /**
     * 保存用户
     * @param abc new 账号信息
     */
    public final void saveUser(UserInfoBean abc) {
        if (abc == null) {
            return;
        }

        //已保存过的同昵称用户先删除
        if (abc!=null) {
            // Matching is by nickname only, over getAllUsers, which leaves out expired rows and
            // includes provider rows. A match deletes every local row with that nickname.
            boolean loggedBefore = false;
            List<UserInfoBean> allUsers = getAllUsers();
            if (allUsers != null && !allUsers.isEmpty()) {
                for (UserInfoBean userInfoBean : allUsers) {
                    if (userInfoBean.getNickName().equals(abc.getNickName())) {
                        loggedBefore = true;
                        break;
                    }
                }
                if (loggedBefore){
                    database.delete(UserInfoDbHelper.TABLE_USERINFO
                            , UserInfoDbHelper.COLUMN_NICK_NAME + "=?"
                            , new String[]{abc.getNickName()});
                }
            }
        }

        if (abc != null) {
            // Clearing before the insert leaves the new row as the only one with login=1.
            clearLoginState();
            ContentValues values = new ContentValues();
            fillLoginValues(abc, values);
            // The access token is stored encoded, like the other TokenCodec fields, so readUser
            // can decode it.
            values.put(UserInfoDbHelper.COLUMN_ACCESSTOKEN, TokenCodec.encode(abc.getAccessToken()));
            database.insert(UserInfoDbHelper.TABLE_USERINFO, values);
        }
        // The isMguardApp host does not write to the provider.
        if (SdkUtil.isMguardApp(contextRef.get())) {
            return;
        }
        ContentResolver resolver = contextRef.get().getContentResolver();
        if (resolver != null && abc != null) {
            try {
                ContentValues values = new ContentValues();
                // The provider copy is flagged not logged in. Provider failures are printed and
                // ignored, since the local save has already finished.
                values.put(UserInfoDbHelper.COLUMN_IS_LOGIN, "0");
                putUserValues(abc, values);
                resolver.insert(Uri.parse(contentScheme + "com.alterel.mguard_cn.accountshare/user"), values);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
