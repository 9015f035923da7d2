package com.melratec.game.security;

import android.content.Context;

import com.alterel.security.util.AppInfoUtil;
import com.melratec.game.main.sp.GlobalPref;

/**
 * Stores the running version code. When it differs from the one stored before (an upgrade), the
 * next active report is sent at once instead of waiting for the next day.
 */
public final class AsyncSaveVersionCodeThread extends Thread {

    static final String KEY_VERSION_CODE = "last_version_code";

    private final Context context;

    public AsyncSaveVersionCodeThread(String name, Context context) {
        super(name);
        this.context = context;
    }

    @Override
    public void run() {
        GlobalPref pref = GlobalPref.getInstance(0);
        int current = AppInfoUtil.getAppVersion(context);
        int saved = pref.getInt(KEY_VERSION_CODE, 0);
        if (saved != current) {
            if (saved != 0) {
                pref.setForceReportActiveUpgrade(true);
            }
            pref.putInt(KEY_VERSION_CODE, current);
        }
    }
}
