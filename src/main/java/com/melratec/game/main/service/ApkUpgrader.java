/*
 * Downloads an upgrade APK, shows its progress as an ongoing notification, and opens the system
 * installer once the file's MD5 matches the expected one. startDownload only hands the URL and
 * checksum to DogService through an Intent. UpgradeDownloadListener creates one
 * UpgradeNotification per download task. When a download completes, the listener checks the file,
 * renames it into apkDir and starts the install. The static apkDir is resolved once when the class
 * loads, and the verified APK is installed from there.
 */
package com.melratec.game.main.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.alterel.security.util.Md5Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.upgrade.UpgradeChecker;

import java.io.File;

public class ApkUpgrader {
    /**
     * Set once in the static block below; MelraTecApplication.getInstance() must already be
     * non-null when this class is first used, because the block calls methods on it.
     */
    public static final String apkDir;

    static {
        Context appContext = MelraTecApplication.getInstance();
        // The literal "mounted" is the value of Environment.MEDIA_MOUNTED.
        boolean hasSD = "mounted".equals(Environment.getExternalStorageState());
        String apkFolder = null;
        // The internal cache is chosen up front only when storage is unmounted and removable;
        // otherwise the external cache is tried first, with the null check below as the fallback.
        if (!hasSD && Environment.isExternalStorageRemovable()) {
            apkFolder = appContext.getCacheDir().getPath() + File.separator + "upgrade_apk";
        } else {
            File externalCacheDir = appContext.getExternalCacheDir();
            if (externalCacheDir != null) {
                apkFolder = externalCacheDir.getPath() + File.separator + "upgrade_apk";
            } else {
                // 外部缓存目录不可用时退回内部缓存目录
                apkFolder = appContext.getCacheDir().getPath() + File.separator + "upgrade_apk";
            }
        }

        // A single assignment after the branches, so the static final field is set on every path.
        apkDir = apkFolder;
    }
    /**
     * Notification for one download task; the builder is configured once here and updated in place
     * on each show call, so every progress update keeps the same icon and silence settings.
     */
    public static final class UpgradeNotification extends BaseNotificationItem {
        PendingIntent contentIntent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());

        private UpgradeNotification(int id, String title, String desc) {
            super(id, title, desc);
            // Ongoing state, minimum priority, no sound and an empty vibration pattern keep
            // frequent progress updates from alerting the user.
            builder.setDefaults(8)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getTitle()).setContentText(desc)
                    .setContentIntent(contentIntent)
                    .setSound(null).setVibrate(new long[0])
                    .setSmallIcon(R.mipmap.melratec_launch);
        }

        @Override
        public void show(boolean statusChanged, int status, boolean completed) {
            // The title given to the constructor is replaced on every update by the localized
            // loading string.
            builder.setContentTitle(MelraTecApplication.getInstance().getResources().getString(R.string.informa_name_loading));
            float total = getTotal();
            float soFar = getSofar();
            // Floats avoid integer division: soFar 2,500,000 of total 10,000,000 gives (int)(0.25
            // * 100) = 25, so "25%" is formatted in; total 0 (size not yet known) gives "0%" and
            // skips the division.
            String progressStr = String.format(MelraTecApplication.getInstance().getString(R.string.informa_name_percent),  String.valueOf((total != 0 ? (int)((soFar / total) * 100) + "%" :"0%")));
            builder.setContentText(progressStr);
            // The bar stays indeterminate until completed is true.
            builder.setProgress(getTotal(), getSofar(), !completed);
            // From Android 8.0 a notification needs a channel, so the silent low-importance
            // channel is created before every notify; creating it again with the same id does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "melratec";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            "111",
                            NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription("des");
                    channel.setSound(null,null);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    getManager().createNotificationChannel(channel);
                }
            }
            // Posting under the task id replaces the earlier notification for the same download
            // instead of adding another.
            getManager().notify(getId(), builder.build());
        }
    }

    private final String tag = ApkUpgrader.class.getSimpleName();
    public String title = "";

    UpgradeDownloadListener listener;

    /**
     * Download callbacks for one upgrade, carrying the expected MD5 so completed can check the
     * file before installing; the pass-through overrides leave notification handling to the
     * library.
     */
    static final class UpgradeDownloadListener extends FileDownloadNotificationListener {
        private String apkMd5;
        public UpgradeDownloadListener(FileDownloadNotificationHelper list, String apkMd5) {
            super(list);
            this.apkMd5 = apkMd5;
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            // Each task gets its own UpgradeNotification keyed by task id; show overwrites the
            // title given here.
            return new ApkUpgrader.UpgradeNotification(task.getId(), "sample demo title", "sample demo desc");
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        public void showIndeterminate(BaseDownloadTask task) {
            super.showIndeterminate(task);
        }

        @Override
        protected boolean disableNotification(BaseDownloadTask task) {
            return super.disableNotification(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The library's own completion handling runs first, then the install steps.
            super.completed(task);
            File apkFile = new File(task.getTargetFilePath());
            if(apkFile.exists()){
                String md5= Md5Utils.md5(apkFile);
                // A missing or empty expected checksum, or a failed hash of the file, stops here
                // without installing or deleting anything.
                if((apkMd5==null || apkMd5.equals("")) || (md5==null || md5.equals(""))){
                    return;
                }
                // Only a matching checksum leads to install; on a mismatch the downloaded file is
                // left in place.
                if(md5.equals(apkMd5)){

                    // An earlier file with the fixed install name is removed so the rename below
                    // can take its place.
                    File oldApk = new File(apkDir, "qugame_cn.apk");
                    if (oldApk.exists()) {
                        oldApk.delete();
                    }

                    File newApk = new File(apkDir, "qugame_cn.apk");
                    // File.renameTo can fail, for example across file systems; then nothing is
                    // installed.
                    if(apkFile.renameTo(newApk)) {
                        UpgradeChecker checker = UpgradeChecker.getInstance();
                        Context context = MelraTecApplication.getInstance();
                        // downloadUri is set only if this file exists; otherwise the intent below
                        // uses whatever value the checker already held.
                        File installApk = new File(apkDir, "qugame_cn.apk");
                        if (installApk.exists()) {
                            // 7.0 以上需通过 FileProvider 共享安装包
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                checker.downloadUri = FileProvider.getUriForFile(context, "com.melratec.game.cn.update", installApk);
                            } else {
                                checker.downloadUri = Uri.parse(String.valueOf(Uri.fromFile(installApk)));
                            }
                        }
                        Intent intent = new Intent();
                        // NEW_TASK is required because the activity is started from the
                        // application context, not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Gives the installer read access to the content URI for this intent
                            // only.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // The APK MIME type sends the view intent to the package installer.
                        intent.setDataAndType(checker.downloadUri, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Holds UpgradeNotification items by download task id, the kind of helper
     * UpgradeDownloadListener is constructed with.
     */
    final FileDownloadNotificationHelper<ApkUpgrader.UpgradeNotification> notifications = new FileDownloadNotificationHelper<>();

    int progress = 0;

    /** The FileDownloader task id of the running upgrade download. */
    int downloadId;

    /**
     * Downloads nothing itself: it packs a flag, the URL and the expected MD5 into extras under
     * fixed keys and starts DogService, limited to this app's package; the service must read the
     * same key names.
     */
    public static void startDownload(Context mContext,String downloadUrl,String apkMd5){
        Intent intent = new Intent(mContext, DogService.class);
        intent.putExtra("extra_download", true);
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("download_md5", apkMd5);
        intent.setPackage(MelraTecApplication.getInstance().getPackageName());
        mContext.startService(intent);
    }


}
