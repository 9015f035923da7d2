/*
 * Fetches the latest version from GameAPI.getAppVersion on an IO thread and compares its code with
 * the installed one on the main thread. If a newer version exists, it shows an UpgradeDialog whose
 * confirm starts ApkUpgrader's download. A manual check always shows either the dialog or an
 * "already newest" toast. Auto checks are throttled through GlobalPref: after a cancel, no auto
 * dialog appears again the same day, and none appears once three cancels have been counted for
 * that version. The singleton keeps the listener and both version codes across calls, and
 * hasUpdate reads the codes from the last response.
 */
package com.melratec.game.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.alterel.security.util.AppInfoUtil;
import com.alterel.security.util.SameDayChecker;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.widget.UpgradeDialog;
import com.melratec.game.main.service.ApkUpgrader;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UpgradeChecker {

    /**
     * Check types are compared with ==, so callers must pass these exact values.
     */
    public static int AUTO_CHECK = 0x01;

    public static int MANUAL_CHECK = 0x02;

    /**
     * Each checkUpgrade call replaces this listener. If two checks overlap, both responses go to
     * the later call's activity and type.
     */
    UpgradeListener listener;

    private long latestVersion;

    private long currentVersion;

    public interface UpgradeListener {

        void onVersionReceived(String versionName, long versionCode, String url, String md5, String msg);
    }

    /**
     * The volatile field plus the second null check inside the lock give one instance even with
     * concurrent first calls.
     */
    private static volatile UpgradeChecker instance;

    public static UpgradeChecker getInstance() {
        if (instance == null) {
            synchronized (UpgradeChecker.class) {
                if (instance == null) {
                    instance = new UpgradeChecker();
                }
            }
        }

        return instance;
    }

    public Uri downloadUri;

    private UpgradeChecker() {

    }

    public final void showUpgradeDialog(final int checkType, final Activity context, final String url, final String md5, final String msg, final String latestVersionStr) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(context, checkType, msg, latestVersionStr);
        upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                // Cancelling records the dialog as shown, with the time, which blocks further auto
                // dialogs until the day changes.
                GlobalPref.getInstance(0).setUpgradeDialogShown(true);
                GlobalPref.getInstance(0).setLastShowedTime(System.currentTimeMillis());
                int showedTimes = GlobalPref.getInstance(0).getUpgradeDialogShowTimes();
                // Only auto-check cancels count, and the count stops at 4. Since auto dialogs need
                // a count below 3, three auto cancels suppress them until a newer version resets
                // the count.
                if (showedTimes < 4 && checkType == UpgradeChecker.AUTO_CHECK) {
                    GlobalPref.getInstance(0).setUpgradeDialogShowTimes(showedTimes + 1);
                }
            }
        });

        upgradeDialog.listener = new UpgradeDialog.OnConfirmListener() {

            public final void onConfirm() {
                ApkUpgrader.startDownload(context, url, md5);
            }
        };

        upgradeDialog.show();
        // With this set, touching outside the dialog does not cancel it, so the cancel listener
        // fires only on other cancel actions.
        upgradeDialog.setCanceledOnTouchOutside(false);
    }

    public final void checkUpgrade(final Activity activity, final int checkType) {
        this.listener = new UpgradeListener() {
            public final void onVersionReceived(String versionName, long versionCode, String url, String md5, String msg) {
                UpgradeChecker.this.latestVersion = versionCode;
                // A version newer than the last seen one resets the shown flag and the count, so
                // each release gets its own three auto prompts.
                if (UpgradeChecker.this.latestVersion > GlobalPref.getInstance(0).getLong("last_upgrade_version")) {
                    GlobalPref.getInstance(0).setUpgradeDialogShown(false);
                    GlobalPref.getInstance(0).setUpgradeDialogShowTimes(0);
                    GlobalPref.getInstance(0).putLong("last_upgrade_version", UpgradeChecker.this.latestVersion);
                }

                UpgradeChecker.this.currentVersion = Long.valueOf(AppInfoUtil.getVersionCode(activity));
                long lastShowedTime = GlobalPref.getInstance(0).getLong("last_showed_time");
                // A last show on an earlier day clears the shown flag, allowing one more auto
                // prompt today.
                if (!SameDayChecker.isSameDay(System.currentTimeMillis(), lastShowedTime)) {
                    GlobalPref.getInstance(0).setUpgradeDialogShown(false);
                }

                boolean upgradedShown = GlobalPref.getInstance(0).getBoolean("upgrade_dialog_has_showed", false);
                int showTimes = GlobalPref.getInstance(0).getUpgradeDialogShowTimes();
                // Once the count is 3 or higher, auto checks show nothing.
                boolean hasShownMoreThanThress = showTimes >= 3;

                // For example, 120 from the server against 118 installed takes this branch. Equal
                // or older codes fall to the manual-only toast.
                if (UpgradeChecker.this.latestVersion > UpgradeChecker.this.currentVersion) {
                    // A response that arrives after the activity started finishing shows no
                    // dialog.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (checkType == UpgradeChecker.MANUAL_CHECK) {
                        UpgradeChecker.this.showUpgradeDialog(checkType, activity, url, md5, msg, versionName);
                    } else if (!upgradedShown && !hasShownMoreThanThress) {
                        UpgradeChecker.this.showUpgradeDialog(checkType, activity, url, md5, msg, versionName);
                    }
                } else if (checkType == UpgradeChecker.MANUAL_CHECK) {
                    Toast.makeText(activity, R.string.upgrade_already_newest, Toast.LENGTH_SHORT).show();
                }

            }
        };

        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        GameAPI apiService = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
        // Subscribing on io and observing on the main thread puts the consumers, and through them
        // the listener, dialog and toasts, on the UI thread.
        apiService.getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public final void accept(JsonObject o) {
                        JsonObject result = o;
                        if (result != null) {
                            // A JSON null data value means no upgrade. Only a manual check reports
                            // that, with the same toast as the error path.
                            if (result.get("data") instanceof JsonNull) {
                                if (checkType == UpgradeChecker.MANUAL_CHECK) {
                                    Toast.makeText(MelraTecApplication.getInstance(), R.string.upgrade_already_newest, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Any non-null data is read as an object with all five fields,
                                // then handed to the listener set by checkUpgrade.
                                JsonObject jo = result.get("data").getAsJsonObject();
                                String versionName = jo.get("versionname").getAsString();
                                long versionCode = jo.get("versioncode").getAsLong();
                                String url = jo.get("url").getAsString();
                                String md5 = jo.get("md5").getAsString();
                                String msg = jo.get("msg").getAsString();
                                if (UpgradeChecker.this.listener != null) {
                                    UpgradeChecker.this.listener.onVersionReceived(versionName, versionCode, url, md5, msg);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        if (checkType == UpgradeChecker.MANUAL_CHECK) {
                            // Network and parse errors reuse the "already newest" toast, and only
                            // for manual checks. Auto-check failures are silent.
                            Toast.makeText(MelraTecApplication.getInstance(), R.string.upgrade_already_newest, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Both codes stay 0 until a response reaches the listener, so this is false before any
     * successful check.
     */
    public final boolean hasUpdate() {
        return this.latestVersion > this.currentVersion;
    }
}
