/*
 * Opens a SQLite file per user, holding one table with win and loss counts keyed by opponent uid.
 * Write-ahead logging is switched on at each open, and a downgrade empties the table.
 */
package com.melratec.game.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class VsScoreOpenHelper  extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    // TABLE
    public static final String TABLE_VS_SCORE = "OPPONENT_VS_SCORE";

    VsScoreOpenHelper(final Context context, final String uid) {
        // The file name embeds the user id, so uid "abc" gives vsscore_abc.db and each user's
        // scores stay apart.
        super(context, String.format("vsscore_%s.db", uid), null, DATABASE_VERSION);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // uid is the primary key, which lets the provider's conflict-replace insert act as an
        // upsert.
        String tableFmt = "CREATE TABLE IF NOT EXISTS %s("
                + " uid TEXT PRIMARY KEY,"
                + " win INTEGER,"
                + " lose INTEGER"
                + " )";
        db.execSQL(String.format(tableFmt, TABLE_VS_SCORE));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时清表
        db.delete(TABLE_VS_SCORE, null, null);
    }
}
