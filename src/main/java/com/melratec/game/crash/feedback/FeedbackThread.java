/*
 * Uploads pending crash and ANR logs in the background. The run method asks MyCrashHandler for
 * files with the crash_ and anr_ prefixes. If any exist and a throttle stored in GlobalPref allows
 * it, each group is zipped into crash.zip in the log directory and uploaded under a name built
 * from the device id and a timestamp. The source files are deleted only after a successful upload.
 * The throttle state, a send count and the last send time, carries over between runs through
 * preferences.
 */
package com.melratec.game.crash.feedback;

import android.util.Log;

import com.alterel.security.util.DeviceUtil;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.crash.upload.ZipUploader;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.ZipHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FeedbackThread extends Thread {
    /**
     * Only its context is used, to look up the device id for the upload name.
     */
    final FeedbackUploader uploader;

    public FeedbackThread(FeedbackUploader uploader, String name) {
        super(name);
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        try {
            File[] crashFiles = MyCrashHandler.getInstance().listCrashFiles("crash_");
            File[] anrFiles = MyCrashHandler.getInstance().listCrashFiles("anr_");
            // When both lists are empty or null, the throttle prefs are neither read nor written.
            if ((crashFiles != null && crashFiles.length > 0) ||
                    (anrFiles != null && anrFiles.length > 0)) {
                int count =
                        GlobalPref.getInstance(0).getInt("last_bug_feed_count", 0);
                long lastCommitTime =
                        GlobalPref.getInstance(0).getLong("last_bug_feed_time");
                long now = System.currentTimeMillis();
                boolean shouldFeedback = false;
                // While fewer than three sends are counted, each send needs 30 minutes since the
                // last one; at three, it needs a 24-hour gap and the count restarts at zero. Trace
                // from count 0: sends at t, t+30m and t+60m raise the count to 3. The next send
                // waits until 24 hours after the third, resets the count to 0, and three more
                // 30-minute sends follow.
                if (count >= 3) {
                    if (now - lastCommitTime >= 24L * 3600L * 1000L) {
                        GlobalPref.getInstance(0).putInt("last_bug_feed_count", 0);
                        shouldFeedback = true;
                    }
                } else {
                    if (now - lastCommitTime >= 30 * 60 * 1000L) {
                        GlobalPref.getInstance(0).putInt("last_bug_feed_count", count + 1);
                        shouldFeedback = true;
                    }
                }

                if (shouldFeedback) {
                    // The time is stored before uploading, so a failed upload still uses up this
                    // slot.
                    GlobalPref.getInstance(0).putLong("last_bug_feed_time",
                            now);
                    if (crashFiles != null && crashFiles.length > 0) {
                        String logFileName = MyCrashHandler.getInstance().getLogDir();
                        if (logFileName != null) {
                            // Ensures a trailing separator: a log dir of /data/logs gives
                            // /data/logs/crash.zip, and an empty one gives /crash.zip.
                            logFileName = logFileName != null &&
                                    logFileName.length() != 0 ? (logFileName.charAt(logFileName.length() - 1) != File.separatorChar ? logFileName
                                    + File.separatorChar
                                    : logFileName)
                                    : File.separator;
                            logFileName = logFileName + "crash.zip";
                        }

                        if (logFileName != null) {
                            File zip = new File(logFileName);
                            // Removes any leftover archive before zipping. Both batches reuse the
                            // same path, so the crash batch is zipped, uploaded and deleted before
                            // the ANR batch writes it again.
                            zip.delete();
                            boolean zipOk = ZipHelper.zipFiles(crashFiles,
                                    zip);
                            if (zipOk) {
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                                        Locale.US);
                                String time = dateFormat.format(date);
                                String name = "mobileduba___" + DeviceUtil.getDeviceId(uploader.context) + "___" + time + ".zip";
                                boolean uploadOk = ZipUploader.upload(name, "dump", zip);
                                // Files are kept when zipping or the upload fails, so a later run
                                // retries them.
                                if (uploadOk) {
                                    MyCrashHandler.getInstance().deleteFiles(crashFiles);
                                }
                            }
                            zip.delete();
                        }
                    }
                    if (anrFiles != null && anrFiles.length > 0) {
                        String logFileName = MyCrashHandler.getInstance().getLogDir();
                        if (logFileName != null) {
                            logFileName = logFileName != null
                                    && logFileName.length() != 0 ? (logFileName.charAt(logFileName.length() - 1) != File.separatorChar ? logFileName
                                    + File.separatorChar
                                    : logFileName)
                                    : File.separator;
                            logFileName = logFileName + "crash.zip";
                        }
                        if (logFileName != null) {
                            File zip = new File(logFileName);
                            zip.delete();
                            boolean zipOk = ZipHelper.zipFiles(anrFiles,
                                    zip);
                            if (zipOk) {
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                                        Locale.US);
                                String time = dateFormat.format(date);
                                String name = "mobileduba___" + DeviceUtil.getDeviceId(uploader.context) + "___" + time + ".zip";
                                // Same steps as the crash batch, but uploaded with the anr
                                // category instead of dump.
                                boolean uploadOk = ZipUploader.upload(name, "anr",
                                        zip);
                                if (uploadOk) {
                                    MyCrashHandler.getInstance().deleteFiles(anrFiles);
                                }
                            }
                            zip.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the run with a warning, and files not yet uploaded stay on disk.
            Log.w("FeedBackLogicImpl", "run:" + e.getMessage());
        }
    }
}
