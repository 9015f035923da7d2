/*
 * Defines the schema of the saved-account table and supplies the one open-helper object for the
 * process. getInstance builds that object once, under a class lock, and the Android open helper
 * calls onCreate to run createTableSql when the database file is first created. The version is
 * fixed at 1 and onUpgrade is empty, so no migration ever runs.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 执行表初始化操作
 */

public class UserInfoDbHelper extends SQLiteOpenHelper{
    private static UserInfoDbHelper instance;
    /**
     * login, usertype, userflag and logintime default to 0, so a row inserted without a login time
     * reads back as time 0 and counts as expired. INTEGER affinity turns the "0" and "1" strings
     * written to login into integers, which is why the text argument "1" in "login = ?" still
     * matches. Non-numeric text, such as the package name written to userflag, is kept as text.
     */
    private final String createTableSql
            = "CREATE TABLE if not exists " + TABLE_USERINFO + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ACCOUNTID + " TEXT, "
            + COLUMN_TOKEN + " TEXT, "
            + COLUMN_NICK_NAME + " TEXT,"
            + COLUMN_HEAD_ICON_URL + " TEXT,"
            + COLUMN_GENDER + " TEXT,"
            + COLUMN_ACCESSTOKEN + " TEXT,"
            + COLUMN_USER_SID + " TEXT,"
            + COLUMN_USER_SIG + " TEXT,"
            + COLUMN_USER_TYPE + " INTEGER DEFAULT (0),"
            + COLUMN_LOCATION + " TEXT,"
            + COLUMN_USER_PACKAGE_NAME + " INTEGER DEFAULT (0),"
            + COLUMN_IS_LOGIN + " INTEGER DEFAULT (0),"
            + COLUMN_LOGIN_TIME + "  INTEGER DEFAULT (0)" + ");";

    private static final String DATABASE_NAME = "user_login_account";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_USERINFO = "userinfo";
    public static final String COLUMN_ACCOUNTID = "accountId";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_NICK_NAME = "nickName";
    public static final String COLUMN_HEAD_ICON_URL = "headIconUrl";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_ACCESSTOKEN = "accestoken";
    public static final String COLUMN_USER_SID = "usersid";
    public static final String COLUMN_USER_SIG = "usersig";
    public static final String COLUMN_USER_TYPE = "usertype";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_USER_PACKAGE_NAME = "userflag";
    public static final String COLUMN_IS_LOGIN = "login";
    public static final String COLUMN_LOGIN_TIME = "logintime";

    /**
     * With DATABASE_VERSION at 1, the open helper has no older schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An execSQL failure is only printed; the table is then missing, and later queries fail
        // inside TransactionalDatabase's catch blocks.
        if (db!=null){
            try {
                db.execSQL(createTableSql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private UserInfoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static UserInfoDbHelper getInstance(Context context)
    {
        // Only the first caller's context builds the helper; contexts passed on later calls are
        // ignored.
        synchronized(UserInfoDbHelper.class)
        {
            if (instance == null) {
                instance = new UserInfoDbHelper(context);
            }
        }
        return instance;
    }
}
