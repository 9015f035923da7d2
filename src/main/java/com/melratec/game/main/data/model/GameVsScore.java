/*
 * Holds one opponent's win and loss tally, keyed by uid. It turns that tally into ContentValues
 * for the score table.
 */
package com.melratec.game.main.data.model;

import android.content.ContentValues;
import android.text.TextUtils;

public final class GameVsScore {

    public String  uid;
    public int wins;
    public int losses;

    public final ContentValues toContentValues() {
        // The keys must match the table columns uid, win and lose.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("win", wins);
        values.put("lose", losses);
        return values;
    }

    public final boolean isEmpty() {
        // A score with a null or empty uid counts as "no record", and the DB manager rejects it.
        return TextUtils.isEmpty(uid);
    }

    @Override
    public final String toString() {
        return "GameVsScore{" +
                "uid='" + uid + '\'' +
                ", mWinScore=" + wins +
                ", mLoseScore=" + losses +
                '}';
    }

}
