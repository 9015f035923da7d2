/*
 * Builds the open helper for the current user's score database and lazily caches writable and
 * readable database handles for the provider. The user id is read once, in the constructor.
 */
package com.melratec.game.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.playing.client.GameResultMgr;

public final class VsScoreDBHolder {

    private SQLiteDatabase writableDb;

    private SQLiteDatabase readableDb;

    private VsScoreOpenHelper helper;

    VsScoreDBHolder() {
        Context mContext = MelraTecApplication.getInstance();
        GameResultMgr.getInstance();
        String uid = GameResultMgr.getUserId();
        helper = new VsScoreOpenHelper(mContext, uid);
    }

    public final SQLiteDatabase getWritableDb() {
        // The first call opens, or creates, the database; later calls reuse the same handle.
        if (writableDb == null) {
            writableDb = helper.getWritableDatabase();
        }
        return writableDb;
    }

    public final SQLiteDatabase getReadableDb() {
        if (readableDb == null) {
            readableDb = helper.getReadableDatabase();
        }
        return readableDb;
    }
}
