/*
 * Reports whether this app may use the overlay-window operation by calling AppOpsManager's
 * non-public checkOp(int, int, String) through reflection. isApi19Plus gates the call, and each
 * failure path returns false.
 */
package com.cmcm.ad.utils.rom;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 检查悬浮窗权限工具类
 */
public final class AppOpsUtils {

    /**
     * 是否是19以上
     */
    public static boolean isApi19Plus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 检查权限
     */
    @TargetApi(19)
    public static boolean checkOpAllowed(Context cx) {
        // Starts at -1, so only a mode actually returned by checkOp can pass the MODE_ALLOWED test
        // below.
        int mode = -1;
        if (isApi19Plus()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) cx.getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = appOpsManager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int OP_SYSTEM_ALERT_WINDOW = 24;
                // Outside an incoming binder call, Binder.getCallingUid gives this process's own
                // uid. The boxed result is unboxed to int.
                mode = (int) checkOp.invoke(appOpsManager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), cx.getPackageName());
            } catch (Exception e) {
                Log.e("HJW", String.valueOf(e.getMessage()));
                return false;
            }
        } else {
            Log.e("HJW", "Below API 19 cannot invoke!");
            return false;
        }

        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
