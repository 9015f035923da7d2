/*
 * Wraps one shared SQLite database in single-statement helpers. The constructor takes a readable
 * and a writable handle from the UserInfoDbHelper singleton. query reads with no transaction,
 * while queryDistinct, delete, insert and update each run their one statement between begin,
 * mark-successful and end transaction. Every method catches any Throwable and prints it, so
 * callers get a null cursor or a zero result instead of an exception.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 手动添加事务处理的系统本地数据库类
 */

public final class TransactionalDatabase {
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    /**
     * If opening fails, the handles stay null and each later call fails inside its own try block,
     * so the object still answers with null or 0.
     */
    public TransactionalDatabase(Context context) {
        try {
            readableDb = UserInfoDbHelper.getInstance(context).getReadableDatabase();
            writableDb = UserInfoDbHelper.getInstance(context).getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 只读查询
     */
    public final Cursor query(String table, String[] columns, String selection
            , String[] selectionArgs, String orderBy) {
        // Stays null when the handle is null or the query throws; callers must check before
        // reading.
        Cursor cursor = null;
        try {
            cursor = readableDb.query(table
                    , columns
                    , selection
                    , selectionArgs
                    , null,null, orderBy);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 只读查询
     */
    public final Cursor queryDistinct(String table
            , String orderBy) {
        Cursor cursor = null;
        try {
            readableDb.beginTransaction();
            // Distinct is true and the column list is null, so only fully identical rows are
            // collapsed.
            cursor = readableDb.query(true, table, null, null
                    , null,null, null, orderBy, null);
            readableDb.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The null check matters because a null handle makes beginTransaction throw before any
            // transaction starts, and calling endTransaction then would throw again from finally.
            if (readableDb != null) {
                readableDb.endTransaction();
            }
        }
        return cursor;
    }

    /**
     * 删除指定的账号
     */
    public final int delete(String table, String whereClause, String[] whereArgs) {
        // Stays 0 when the delete throws, the same value as a delete that matched no row.
        int c = 0;
        try {
            writableDb.beginTransaction();
            c = writableDb.delete(table, whereClause, whereArgs);
            writableDb.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }
        }
        return c;
    }

    public final long insert(String table, ContentValues values) {
        // Stays 0 when an exception is thrown; SQLiteDatabase.insert itself returns -1 when it
        // cannot insert the row.
        long id = 0;
        try {
            writableDb.beginTransaction();
            id = writableDb.insert(table, null, values);
            writableDb.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }
        }
        return id;
    }

    public final int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        int c = 0;
        try {
            writableDb.beginTransaction();
            c = writableDb.update(table, values, whereClause, whereArgs);
            writableDb.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (writableDb != null) {
                writableDb.endTransaction();
            }
        }
        return c;
    }
}
