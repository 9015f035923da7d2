/*
 * Activity that opens the system package installer for an APK path passed in its intent, then
 * reports the outcome and closes itself. The first onResume reads the extras, checks that the file
 * exists and starts the installer for a result. A missing intent, an empty path, a missing file or
 * an exception each just finishes the activity. The installer's result arrives in
 * onActivityResult, which reports a cancellation or an unexpected code and then finishes. The
 * report carries the install mode taken from the isAccOn extra. Any later resume schedules a
 * delayed handler message that closes the activity.
 */
package com.cmcm.ad.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cmcm.ad.report.builder.AppDownloadBuilder;
import com.cmcm.download.DownloadManager2;

import java.io.File;

public class InstallApkActivity extends Activity {
    private final int requestCode = 1;
    private final int resultCode = 1;
    private String pkgName;
    private boolean started = false;
    private boolean accOn = false;
    /**
     * Finishes the activity when message 1 arrives; onResume posts it on each resume after the
     * first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                InstallApkActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after the first schedules a close 50 ms later instead of starting a second
        // install.
        if (this.started) {
            Message msg = Message.obtain();
            msg.what = 1;
            this.handler.sendMessageDelayed(msg, 50);
            return;
        }
        this.started = true;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String filepath = intent.getStringExtra("filepath");
        this.pkgName = intent.getStringExtra("pkgName");
        if (TextUtils.isEmpty(filepath)) {
            finish();
            return;
        }
        this.accOn = intent.getBooleanExtra("isAccOn", false);
        try {
            Intent installApkIntent = new Intent("android.intent.action.VIEW");
            // The parsed URI is only used in the pre-API-24 branch, where a path that already has
            // a scheme is used as given.
            Uri path = Uri.parse(filepath);
            File f = new File(filepath);
            // A missing file ends the activity without any report.
            if (!f.exists()) {
                finish();
                return;
            }
            // From API 24 a file URI cannot be handed to another app. The code uses a FileProvider
            // content URI with authority clientId + ".fileprovider" and grants read access through
            // FLAG_GRANT_READ_URI_PERMISSION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installApkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installApkIntent.setDataAndType(FileProvider.getUriForFile(this, DownloadManager2.getInstance().clientId + ".fileprovider", f), "application/vnd.android.package-archive");
            } else {
                // Below API 24, a bare path is turned into a file URI. No new-task flag is set,
                // so the installer's result is delivered back to this activity.
                if (path.getScheme() == null) {
                    path = Uri.fromFile(f);
                }
                installApkIntent.setDataAndType(path, "application/vnd.android.package-archive");
                installApkIntent.setFlags(0);
            }
            // onActivityResult matches request code 1.
            startActivityForResult(installApkIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 0 is RESULT_CANCELED and is reported as action 11. Code 1 (RESULT_FIRST_USER)
        // goes unreported. Any other code, including RESULT_OK (-1), is reported as action 12.
        if (requestCode == 1) {
            if (resultCode == 0) {
                reportAction(this.pkgName, 11);
            } else if (resultCode != 1) {
                reportAction(this.pkgName, 12);
            }
        }
        // Drops any pending close message before finishing directly.
        this.handler.removeCallbacksAndMessages(null);
        finish();
    }

    private void reportAction(String pkgName, int action) {
        // Install mode 2 when isAccOn arrived true and 1 otherwise, matching
        // AutoInstallHelper.getInstallMode.
        new AppDownloadBuilder().syncReport(pkgName, null, null, null, 0, this.accOn ? 2 : 1, action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
