/*
 * Decides where a download is written and opens it. A name comes from the hint, then
 * Content-Disposition, then Content-Location, then the URL, then a fixed default, and its
 * extension is reconciled with the MIME type. A directory is chosen by destination and free space,
 * and a numbered file that does not yet exist is created and opened. Results come back as an
 * OutputTarget holding the path, the stream and a status code, which is 0 on success.
 * purgeOldFiles frees space through the download provider, and the remaining methods report
 * connectivity or test whether a path is in a download directory.
 */
package com.cmcm.download.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.cmcm.download.db.DownloadContract;
import com.cmcm.download.state.OutputTarget;

/**
 * Provides methods that wrap bare-bone IO interface.
 */
public final class DownloadFileUtils {
  private static final String TAG = "CMDownloadManager";
  /**
   * Minimum free internal storage required to download there.
   */
  private static long minFreeBytes = 100 * 1024 * 1024;    // 100 Megabytes
  public static Random random = new Random(SystemClock.uptimeMillis());
  /**
   * Held while a unique name is chosen and its empty file created, so two calls in this process
   * cannot both claim the same name.
   */
  private static final Object lock = new Object();
  /**
   * Matches only the quoted attachment form, case-sensitively; group 1 is the text between the
   * quotes, so attachment; filename="a.apk" yields a.apk, while an unquoted or inline header
   * yields nothing.
   */
  private static final Pattern FILENAME_PATTERN =
      Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

  private static String parseDispositionFilename(String contentDisposition) {
    try {
      Matcher m = FILENAME_PATTERN.matcher(contentDisposition);
      if (m.find()) {
        return m.group(1);
      }
    } catch (IllegalStateException ex) {
      // This function is defined as returning null when it can't parse the header
    }
    return null;
  }


  /**
   * Open the destination file and return a stream that we can use to write to it.
   */
  public static OutputTarget openDownloadFile(Context context, String url, String hint,
      String contentDisposition, String contentLocation, String mimeType,
      int destination, int contentLength) throws FileNotFoundException {

    // Destinations 0 and 2 need a MIME type; without one the call ends with status 406 and no
    // file.
    if ((destination == 0 ||
        destination == 2) && mimeType == null) {
      return new OutputTarget(null, null, 406);
    }

    File base = null;
    String directory = null;
    String filename = hint;
    String extension = null;
    // A hint ending in '/' names no file and is dropped; otherwise only its last segment is kept,
    // so "dir/app.apk" becomes "app.apk", and with no slash lastIndexOf gives -1, index becomes 0
    // and the name stays whole.
    if (filename == null || filename.endsWith("/")) {
      filename = null;
    } else {
      if (DebugFlags.DEBUG) {
        Log.v(TAG, "getting filename from hint");
      }
      int index = filename.lastIndexOf('/') + 1;
      if (index > 0) {
        filename = filename.substring(index);
      }
    }

    // 若未能生成文件名，则从Disposition的内容里提取文件名
    if (filename == null && contentDisposition != null) {
      filename = parseDispositionFilename(contentDisposition);
      if (filename != null) {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "getting filename from content-disposition");
        }
        int index = filename.lastIndexOf('/') + 1;
        if (index > 0) {
          filename = filename.substring(index);
        }
      }
    }

    //content location如果以'/'结尾或者含有'?'，就不当做文件名来生成
    if (filename == null && contentLocation != null) {
      // Decoded before testing; a location ending in '/' or carrying a query is skipped, and
      // unlike the URL step, a location without any slash is used whole.
      String decodedContentLocation = Uri.decode(contentLocation);
      if (decodedContentLocation != null
          && !decodedContentLocation.endsWith("/")
          && decodedContentLocation.indexOf('?') < 0) {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "getting filename from content-location");
        }
        int index = decodedContentLocation.lastIndexOf('/') + 1;
        if (index > 0) {
          filename = decodedContentLocation.substring(index);
        } else {
          filename = decodedContentLocation;
        }
      }
    }

    // 如果都获取不到，那就直接使用下载链接
    if (filename == null) {
      String decodedUrl = Uri.decode(url);
      if (decodedUrl != null
          && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
        int index = decodedUrl.lastIndexOf('/') + 1;
        if (index > 0) {
          if (DebugFlags.DEBUG) {
            Log.v(TAG, "getting filename from uri");
          }
          filename = decodedUrl.substring(index);
        }
      }
    }

    // 前面都没有获取到的时候，那就使用默认的文件名
    if (filename == null) {
      if (DebugFlags.DEBUG) {
        Log.v(TAG, "using default filename");
      }
      filename = "downloadfile";
    }
    // Splits at the first dot, so "a.tar.gz" keeps ".tar.gz" as its extension, while the MIME
    // check below looks only at what follows the last dot, "gz".
    int dotIndex = filename.indexOf('.');
    if (dotIndex < 0) {
      // 文件名无后缀
      extension = generateExtension(mimeType, true);
    } else {
      // 文件名有后缀，mimetype有后缀，判断两者后缀是否一致，不一致是选择MimeType的后缀，
      if (mimeType != null) {
        final int index = filename.lastIndexOf('.');
        String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(index + 1));
        // When that suffix maps to no MIME type or to a different one than the server's, the
        // server type's extension replaces it without any text or binary default; if MimeTypeMap
        // has none for that type, the old suffix stays.
        if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
          extension = generateExtension(mimeType, false);
          if (extension != null) {
            if (DebugFlags.DEBUG) {
              Log.v(TAG, "substituting extension from type");
            }
          } else {
            if (DebugFlags.DEBUG) {
              Log.v(TAG, "couldn't find extension for " + mimeType);
            }
          }
        }
      }
      // 未取得新后缀时，保持原后缀
      if (extension == null) {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "keeping extension");
        }
        extension = filename.substring(dotIndex);
      }
      // From here filename is the base name, and extension is not null and starts with a dot in
      // both branches.
      filename = filename.substring(0, dotIndex);
    }

    // Destinations 1, 2 and 3 and the DRM message type go to the app's external Downloads
    // directory; other destinations use that directory when storage is mounted, else internal
    // storage.
    if (destination == 1 ||
        destination == 2 ||
        destination == 3 ||
        "application/vnd.oma.drm.message".equalsIgnoreCase(mimeType)) {
      // 获取外部存储目录
      base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      if (base == null) {
        return new OutputTarget(null, null, 492);
      }
      StatFs stat = new StatFs(base.getPath());
      long blockSize = stat.getBlockSize();
      // Four blocks are held back: with 4096-byte blocks and 1000 available, (1000 - 4) * 4096 =
      // 4,079,616 bytes count as free.
      long availableBytes = (stat.getAvailableBlocks() - 4L) * blockSize;

      //若空间不足，即availableBytes < contentLength,则清除旧文件
      while (availableBytes < contentLength) {
        // Each round asks to free the current shortfall and re-reads the volume; a round that
        // frees nothing ends the call with status 492. A contentLength of zero or less never
        // enters the loop.
        if (!purgeOldFiles(context, contentLength - availableBytes)) {
          return new OutputTarget(null, null, 492);
        }


        stat.restat(base.getPath());
        availableBytes = (stat.getAvailableBlocks() - 4L) * blockSize;
      }
    } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // 如果外部存储已装载，将文件保存在外部存储
      File externalFilesDir = null;
      // If this directory is unavailable, base stays null and the file is created under the bare
      // name with no directory in front.
      externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

      if (externalFilesDir == null) {
        long currentTime = System.currentTimeMillis();
        BackgroundHandlerThread.post(new Runnable() {
          @Override
          public void run() {
          }
        });
      }

      if (externalFilesDir != null) {
        String path = externalFilesDir.getPath();

        StatFs stat = new StatFs(path);

        long mMaxBytes = (stat.getBlockSize() * (stat.getAvailableBlocks() - 4L));

        // 若存储空间不足
        if (mMaxBytes < contentLength) {
          // Unlike the first branch, a shortage here is not purged; the name comes back with
          // status 492 and no stream.
          return new OutputTarget(filename, null, 492);
        }

        if (!externalFilesDir.isDirectory() && !externalFilesDir.mkdirs()) {
          return new OutputTarget(filename, null, 492);
        }
        base = externalFilesDir;
      }

    } else {

      // 否则，内存，且剩余空间大于100M.则使用data文件夹，其他情况都不会执行下载操作
      boolean enoughFree = false;
      // Internal storage is used only with at least minFreeBytes (100 MB) free on /data/data,
      // whatever contentLength is: 20,000 free 4096-byte blocks, 81,920,000 bytes, fall short and
      // give status 492.
      StatFs stat = new StatFs("/data/data");

      long bytes = stat.getBlockSize() * (long) stat.getAvailableBlocks();
      enoughFree = !(bytes < minFreeBytes);
      if (!enoughFree) {
        return new OutputTarget(null, null, 492);
      }
      base = context.getFilesDir();
      directory = base.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
      base = new File(directory);
      if (!base.isDirectory() && !base.mkdirs()) {
        return new OutputTarget(filename, null, 492);
      }
    }

    "recovery".equalsIgnoreCase(filename + extension);

    // filename becomes a full path without extension, e.g. <dir>/app, to which ".apk" is appended
    // later.
    if (base != null) {
      filename = base.getPath() + File.separator + filename;
    }

    if (DebugFlags.DEBUG) {
      Log.v(TAG, "target file: " + filename + extension);
    }

    String finalFilename = null;
    FileOutputStream fout = null;
    // Choosing the name and creating the empty file under one lock reserves the name before
    // another call's exists() check; only an IOException from createNewFile turns the result into
    // status 492.
    synchronized (lock) {// 创建文件时，保持唯一性
      finalFilename = generateUniqueFile(filename, extension);
      try {
        File file = new File(finalFilename);
        file.createNewFile();
      } catch (IOException e) {
        finalFilename = null;
      }
    }

    if (finalFilename != null) {
      // The caller owns the returned stream and must close it.
      fout = new FileOutputStream(finalFilename);
      return new OutputTarget(finalFilename, fout, 0);
    } else {
      return new OutputTarget(finalFilename, null, 492);
    }
  }

  /**
   * Looks the type up in MimeTypeMap and prefixes a dot. Failing that, text/html gets ".html"
   * regardless of the flag, while other text types get ".txt" and everything else, including a
   * null type, gets ".bin" only when useDefaultExtension is true; otherwise the result is null.
   */
  private static String generateExtension(String mimeType, boolean useDefaultExtension) {
    String extension = null;
    if (mimeType != null) {
      MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
      extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
      if (extension != null) {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "adding extension from type");
        }
        extension = "." + extension;
      } else {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "couldn't find extension for " + mimeType);
        }
      }
    }
    if (extension == null) {
      if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
        if (mimeType.equalsIgnoreCase("text/html")) {
          if (DebugFlags.DEBUG) {
            Log.v(TAG, "adding default html extension");
          }
          extension = ".html";
        } else if (useDefaultExtension) {
          if (DebugFlags.DEBUG) {
            Log.v(TAG, "adding default text extension");
          }
          extension = ".txt";
        }
      } else if (useDefaultExtension) {
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "adding default binary extension");
        }
        extension = ".bin";
      }
    }
    return extension;
  }
  /****************************客户端下载部分设计****************************
   * 防止文件名重复而替换旧文件，对新文件编号代替
   * 新文件依次尝试 aa1.apk 等，序号随机递增
   */
  private static String generateUniqueFile(String filename, String extension) {
    final StringBuilder newFilename = new StringBuilder();
    newFilename.append(filename);
    newFilename.append(extension);

    // 添加序列号，直至文件名未被占用
    int sequence = 1;
    // Tries nine numbers for each magnitude 1, 10, ... 100,000,000, at most 81 candidates, each
    // step random in 1..magnitude: the first nine are 1 to 9, then gaps of 1 to 10. The unnumbered
    // name is never tried, so app.apk is first created as app1.apk; null means every candidate
    // exists.
    for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
      for (int iteration = 0; iteration < 9; ++iteration) {
        String newFilenameStr = filename + sequence + extension;
        if (!new File(newFilenameStr).exists()) {
          return newFilenameStr;
        }
        if (DebugFlags.DEBUG) {
          Log.v(TAG, "file with sequence number " + sequence + " exists");
        }
        sequence += random.nextInt(magnitude) + 1;
      }
    }
    return null;
  }
  /**
   * 清除下载文件占用的存储空间
   */
  private static boolean purgeOldFiles(Context context, long bytesNeeded) {
    // Takes completed rows (status 200, destination 2) oldest lastmod first, deleting each file
    // and its provider row until the counted bytes reach bytesNeeded. Sizes are read before
    // deletion, so a missing file adds 0; true means any bytes were counted, and a null cursor
    // gives false.
    String where = "( status = '200' AND destination = '2' )";
    boolean gotCursor = false;
    long bytesFreed = 0;

    Cursor cursor = context.getContentResolver().
        query(DownloadContract.CONTENT_URI, null, where, null, "lastmod");

    if (cursor != null) {
      gotCursor = true;
      try {
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && bytesFreed < bytesNeeded) {
          String filename = cursor.getString(cursor.getColumnIndex("_data"));
          File file = new File(filename);
          if (DebugFlags.DEBUG) {
            Log.v(TAG, "purging " + file.getAbsolutePath() + " for " +
                file.length() + " bytes");
          }
          bytesFreed += file.length();
          file.delete();

          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          Uri imageMediaContentUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
          context.getContentResolver().delete(imageMediaContentUri, null, null);

          cursor.moveToNext();
        }
      } finally {
        cursor.close();
      }
    }

    if (DebugFlags.DEBUG && gotCursor && bytesFreed > 0) {
      Log.v(TAG, "Purged files, freed " + bytesFreed + " for " +
          bytesNeeded + " requested");
    }
    return (bytesFreed > 0);
  }
  /**
   * True only when an active network exists and reports connected; a missing ConnectivityManager,
   * any Exception or a NoSuchFieldError counts as unavailable.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      Log.w(TAG, "couldn't get connectivity manager");
    } else {
      boolean available = false;
      try {
        NetworkInfo activeNetwork = (connectivity != null) ? connectivity.getActiveNetworkInfo() : null;
        if (activeNetwork != null &&
            activeNetwork.isConnected()) {
          available = true;
        }
      }catch (java.lang.Exception e){
        if (DebugFlags.DEBUG) Log.i(TAG, " getActiveNetworkInfo  faile ");
      }
      catch (java.lang.NoSuchFieldError err)
      {
        err.printStackTrace();
      }
      if (available) {
        return true;
      }
    }
    if (DebugFlags.DEBUG) {
      Log.v(TAG, "network is not available");
    }
    return false;
  }
  /**
   * Checks the Wi-Fi network by type rather than the active one; a missing manager, an exception
   * or a null NetworkInfo gives false.
   */
  public static boolean isWifiConnected(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      Log.w(TAG, "couldn't get connectivity manager");
      return false;
    }

    NetworkInfo networkInfo = null;
    try {
      networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }catch(Exception e) {
      return false;
    }
    if(networkInfo == null) {
      return false;
    }
    return networkInfo.isConnected();
  }

  /**
   * Roaming is read from TelephonyManager only when the active network is mobile; any exception
   * gives false.
   */
  public static boolean isRoaming(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity == null) {
      return false;
    }

    boolean cdmaRoaming, gsmRoaming;

    try {
      final NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
      if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        gsmRoaming = tm.isNetworkRoaming();
      } else {
        gsmRoaming = false;
      }
      cdmaRoaming = false;
      return cdmaRoaming || gsmRoaming;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * True only when the file's direct parent equals the external Downloads directory or the
   * Downloads folder under getFilesDir, the two places openDownloadFile builds; files in
   * subfolders do not count, and a null context gives false.
   */
  public static boolean isInDownloadDir(String dataPath, Context context){
    File file = new File(dataPath);
    File parentFile = file.getParentFile();
    if(parentFile != null && context != null){
      File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      File internalFilesDir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
      return parentFile.equals(externalFilesDir) || parentFile.equals(internalFilesDir);
    }
    return false;
  }
}
