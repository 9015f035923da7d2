/*
 * Cursor that exposes several settings as columns named by their keys and reads values straight
 * from SharedPreferences. Only getString returns data. The numeric getters return 0, and isNull
 * returns false.
 */
package com.melratec.game.main.sp.provider;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

final class MultiKeyCursor extends AbstractCursor {
    private final String[] columnNames;
    private final SharedPreferences preferences;

    MultiKeyCursor(String[] keyArray, SharedPreferences pref) {
        columnNames = new String[keyArray.length];
        // The keys are copied, so later changes to the caller's array do not change the columns.
        System.arraycopy(keyArray, 0, columnNames, 0, keyArray.length);
        this.preferences = pref;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public int getCount() {
        // The row count equals the number of keys, not a fixed single row.
        return columnNames != null ? columnNames.length : 0;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames != null ? columnNames : null;
    }

    @Override
    public String getString(int i) {
        if (i >= columnNames.length) {
            new Exception("IcConfigCursor Column Out Of Index");
        }
        String key = columnNames[i];
        // Read from the file at call time, so a change made after construction is visible; a key
        // with no stored value gives null.
        return preferences.getString(key, null);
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
}
