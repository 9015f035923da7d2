/*
 * One-row, one-column cursor for a single setting, whose value is read once from SharedPreferences
 * when the cursor is built. Only column 0 returns the string. The numeric getters return 0, and
 * isNull returns false.
 */
package com.melratec.game.main.sp.provider;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

final class SingleKeyCursor extends AbstractCursor {
    private final String key;
    private final String value;

    SingleKeyCursor(String key, SharedPreferences preferences) {
        this.key = key;
        // Snapshot taken here, so later writes do not show; a value stored as a non-String type
        // throws ClassCastException at this point.
        this.value = preferences.getString(key, null);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{this.key};
    }

    @Override
    public String getString(int i) {
        if (i == 0) {
            return this.value;
        }else {
            // Any index other than 0 gives null instead of throwing.
            return null;
        }
    }

    @Override
    public short getShort(int i) {
        return 0;
    }

    @Override
    public int getInt(int i) {
        return 0;
    }

    @Override
    public long getLong(int i) {
        return 0;
    }

    @Override
    public float getFloat(int i) {
        return 0;
    }

    @Override
    public double getDouble(int i) {
        return 0;
    }

    @Override
    public boolean isNull(int i) {
        return false;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
