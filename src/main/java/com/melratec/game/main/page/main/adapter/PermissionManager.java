/*
 * Application-wide singleton for runtime permissions. It checks grants against the application
 * context, starts a system permission request from an activity while remembering the caller's
 * callback, opens this app's system settings page, and maps two permissions to rationale strings.
 * Only one request is started at a time, tracked by the public requesting flag.
 */
package com.melratec.game.main.page.main.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;

import java.util.HashMap;

public class PermissionManager {
    public interface PermissionCallback {
        void onGranted();

        void onDenied(String permission);

        void onRationale(String permission);
    }

    private static volatile PermissionManager INSTANCE;

    private Context appContext;
    public HashMap<Integer, PermissionCallback> callbacks = new HashMap<>();
    /**
     * Nothing in this class sets this back to false, so until other code clears it, every later
     * requestPermissions call returns at once.
     */
    public boolean requesting = false;

    public static PermissionManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PermissionManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PermissionManager();
                }
            }
        }
        return INSTANCE;
    }

    private PermissionManager() {
        appContext = MelraTecApplication.getInstance();
    }

    public final boolean hasPermission(String permission) {
        return (ContextCompat
                .checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Always uses request code 1 and stores the callback under that key, so each new request
     * replaces the previous callback in the map.
     */
    public final void requestPermissions(Activity activity, String[] requestedPermissions, PermissionCallback
            callback) {
        if (requesting) {
            return;
        }
        requesting = true;

        callbacks.put(1, callback);

        ActivityCompat.requestPermissions(activity, requestedPermissions, 1);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final String getPermissionRationale(String permission) {
        // Permissions other than the two listed return an empty string.
        String rationale = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                rationale = appContext.getString(R.string.storage_permission);
                break;

            case Manifest.permission.READ_PHONE_STATE:
                rationale = appContext.getString(R.string.read_phone_state_permission);
                break;

            default:
        }
        return rationale;
    }
}
