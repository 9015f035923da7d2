/*
 * Lazily created singleton that sends score inserts, updates and lookups through the app's
 * ContentResolver to the provider's score URI. Each method first rejects a missing opponent uid.
 * It then catches any exception from the resolver and logs only when debug logging is on. It
 * reports failure as false, or as a fresh GameVsScore whose isEmpty() is true.
 */
package com.melratec.game.main.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.model.GameVsScore;
import com.drarivik.log.AppLog;

/**
 * 负责GameVsScore的增查改操作。
 */

public class VsOpponentDBManager {

    /**
     * Double-checked locking; volatile ensures other threads see a fully built instance.
     */
    public static volatile VsOpponentDBManager instance;
    private ContentResolver resolver;

    private VsOpponentDBManager() {
    }

    public static VsOpponentDBManager getInstance() {
        if (instance == null) {
            synchronized (VsOpponentDBManager.class) {
                if (instance == null) {
                    instance = new VsOpponentDBManager();
                }
            }
        }
        return instance;
    }

    private ContentResolver getResolver() {
        if (resolver == null) {
            // Fetched once from the application and reused for every later call.
            resolver = MelraTecApplication.getInstance().getContentResolver();
        }
        return resolver;
    }

    /**
     * 向数据库中插入一条对战比分
     */
    public final boolean insertScore(GameVsScore score) {
        if (score == null || score.isEmpty()) {
            if (AppLog.isDebugEnabled()) {
                Log.e("VsOpponentDBManager", "insertGameVsScore: " + "opponent_uid is empty");
            }
            return false;
        }
        try {
            // The provider inserts with conflict-replace on the uid primary key, so inserting an
            // existing uid overwrites its row. true only means no exception was thrown; the
            // returned Uri is not checked.
            getResolver().insert(VsOpponentDBProvider.getVsScoreUri(), score.toContentValues());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (AppLog.isDebugEnabled()) {
                Log.w("VsOpponentDBManager", "insertGameVsScore: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * 向数据库中更新一条对战比分
     */
    public final boolean updateScore(GameVsScore score) {
        if (score == null || score.isEmpty()) {
            if (AppLog.isDebugEnabled()) {
                Log.e("VsOpponentDBManager", "updateGameVsScore: " + "opponent_uid is empty");
            }
            return false;
        }
        try {
            // Matches by uid, so at most one row changes, given uid is the primary key.
            getResolver().update(VsOpponentDBProvider.getVsScoreUri(), score.toContentValues(),
                    "uid= ?", new String[]{score.uid});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (AppLog.isDebugEnabled()) {
                Log.w("VsOpponentDBManager", "updateGameVsScore: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Returns the first row matching oppUid. If the uid is empty, no row exists, the cursor is
     * null or the query throws, it returns an empty GameVsScore (uid null, counts 0).
     */
    public final GameVsScore queryScore(String oppUid) {
        if (TextUtils.isEmpty(oppUid)) {
            if (AppLog.isDebugEnabled()) {
                Log.e("VsOpponentDBManager", "queryGameVsScore: " + "opponent_uid is empty");
            }
            return new GameVsScore();
        }

        Cursor cursor = null;
        try {
            cursor = getResolver().query(VsOpponentDBProvider.getVsScoreUri(), null,
                    "uid= ?", new String[]{oppUid}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GameVsScore score = new GameVsScore();
                    score.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    score.losses = cursor.getInt(cursor.getColumnIndex("lose"));
                    score.wins = cursor.getInt(cursor.getColumnIndex("win"));
                    // Returning inside the loop still runs the finally block, so the cursor is
                    // always closed.
                    return score;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (AppLog.isDebugEnabled()) {
                Log.w("VsOpponentDBManager", "queryGameVsScore: " + e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new GameVsScore();
    }

}
