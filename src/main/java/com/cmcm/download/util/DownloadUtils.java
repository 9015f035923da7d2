/*
 * Turns a click on an app's download button into an action chosen from the package's install state
 * and its stored download record. The action is start or restart, pause, resume, install, or
 * report as installed, and each is carried out through DownloadManager2 or DownloadDbProxy
 * alongside MainProcessReport events. The class also derives a file name and MIME type from a URL
 * and closes out a finished download with reports and deletion. Small helpers read and write
 * fields of the JSON extra string kept on each record.
 */
package com.cmcm.download.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.cmcm.download.DownloadManager2;
import com.cmcm.download.framework.DownloadDbProxy;
import com.cmcm.download.framework.DownloadMarker;
import com.cmcm.download.framework.DownloadRequest;
import com.cmcm.download.framework.ListenerRegistry;
import com.cmcm.download.report.MainProcessReport;
import com.cmcm.download.state.DownloadState;

public final class DownloadUtils {


  public static boolean enabled = true;

  /**
   * Does nothing unless name, package, URL and icon URL are all non-empty; the record found here
   * is the one every action below works on.
   */
  public static void handleDownloadClick(final String name, final String pkg, final String url, final String icon_url,
                                         boolean is_user_op,final int report_fileSize) {
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(url) ||
        TextUtils.isEmpty(icon_url)) {
      return;
    }

    String mPackageName = null;
    DownloadState mCurDownloadItem = DownloadDbProxy.findItemByApkid(AppContextHolder.context, pkg, true);

    // 动作: 0/3 (重新)开始下载, 1 暂停, 2 继续, 4 安装, 5 已安装
    int mCurDownlaodAction = 5;
    // An installed package keeps action 5. Otherwise the record's state decides: 1 or 2 give pause
    // (1), 3 gives install (4), 4 or 7 give resume (2), 5 gives restart (3), 8 keeps 5, and any
    // other state or no record gives a fresh start (0).
    if (!TextUtils.isEmpty(pkg)) {
      if (!PackageChecker.isInstalled(AppContextHolder.context, pkg)) {
        DownloadState item = DownloadDbProxy.findItemByApkid(AppContextHolder.context, pkg, true);
        if (item != null) {
          switch (item.state) {
            case 1:
            case 2:
              mCurDownlaodAction = 1;
              break;
            case 3:
              mCurDownlaodAction = 4;
              break;
            case 4:
            case 7:
              mCurDownlaodAction = 2;
              break;
            case 5:
              mCurDownlaodAction = 3;
              break;
            case 8:
              break;
            default:
              mCurDownlaodAction = 0;
              break;
          }
        } else {
          mCurDownlaodAction = 0;
        }
      }
    } else {
      mCurDownlaodAction = 0;
    }

    switch (mCurDownlaodAction) {
      case 0:
      case 3:
        // 若为 “点击下载” 并且为重新下载，则尝试删除旧任务
        if (mCurDownloadItem != null) {
          DownloadManager2.getInstance().deleteDownload(mCurDownloadItem.uri);
        }

        String fileName = getFileName(url);
        String description = null;

        // mPackageName is still null here, so ext2 is the old record's "ext2" field, "" when there
        // is no record or extra, and null when the field is missing.
        String ext2 = !TextUtils.isEmpty(mPackageName) ? mPackageName
            : mCurDownloadItem != null && !TextUtils.isEmpty(mCurDownloadItem.extra)
                ? getJsonString(mCurDownloadItem.extra, "ext2") : "";
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url) &&
            !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(icon_url)) {

          // The description JSON carries the package, icon, title and fixed source and page
          // values; if building it fails, description stays null and the request is still queued.
          if (!TextUtils.isEmpty(pkg)) {
            try {
              JSONObject json = new JSONObject();
              json.put("pkg_name", pkg);
              json.put("icon_url", icon_url);
              json.put("title", name);
              json.put("source", 10);
              json.put("page", 10);
              json.put("force_resume_download", is_user_op);
              json.put("user_op", 2);
              json.put("ext2",ext2);
              description = json.toString();
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // Named after the URL's last segment, limited to Wi-Fi and shown in a notification.
          DownloadRequest request = new DownloadRequest(url);
          request.name = fileName;
          request.onlyWifi = true;
          request.showNotification = true;
          request.description = description;

          DownloadManager2.getInstance().insertDownload(request);
        }
        // Reported as action 21 for a restart and 1 for a first start; the size comes from the
        // stored record when positive, else from report_fileSize.
        byte mReportAction = (byte) (mCurDownlaodAction == 3 ? 21 : 1);

        int mDownloadFileSize= (report_fileSize);
        if(mCurDownloadItem!=null && mCurDownloadItem.sizeMb()>0){
          mDownloadFileSize = mCurDownloadItem.sizeMb();
        }

        new MainProcessReport()
            .report(pkg, name, mReportAction, mDownloadFileSize,
                    (byte) 0, (byte) 10);
        String game_algorithm_rpt_info = getJsonString(null, "game_algorithm_rpt_info");
        DownloadManager2.getInstance();
        if (!TextUtils.isEmpty(game_algorithm_rpt_info)) {
        }
        break;

      case 1:
        if (mCurDownloadItem != null) {
          // The report source is the record's "source" extra, 0 when missing or unreadable; the
          // report is sent before the pause request.
          byte source = (byte)getJsonInt(mCurDownloadItem.extra, "source", 0);
          new MainProcessReport()
              .report(pkg, name, (byte) 2, mCurDownloadItem.sizeMb(),
                      (byte) 0, source);
          DownloadDbProxy.pauseItem(AppContextHolder.context, mCurDownloadItem.uri, true);
        }
        break;

      case 2:
        if (mCurDownloadItem != null) {
          byte source = (byte)getJsonInt(mCurDownloadItem.extra, "source", 0);
          new MainProcessReport()
              .report(pkg, name, (byte) 3, mCurDownloadItem.sizeMb(),
                      (byte) 0, source);
          DownloadDbProxy.resumeItem(AppContextHolder.context, mCurDownloadItem.uri, true);
        }
        break;

      case 4:
        if (mCurDownloadItem != null) {
          byte source = (byte)getJsonInt(mCurDownloadItem.extra, "source", 0);
          DownloadManager2
              .installApk(AppContextHolder.context, mCurDownloadItem.path, pkg, name, source);
        }
        break;

      case 5:
        if (mCurDownloadItem != null) {
          byte source = (byte)getJsonInt(mCurDownloadItem.extra, "source", 0);
          // Only reports action 8, and only when a record exists.
          new MainProcessReport()
              .report(pkg, name, (byte) 8, mCurDownloadItem.sizeMb(),
                      (byte) 0, source);
          DownloadManager2.getInstance();
        }
        break;

      default:
        break;
    }

  }

  public static String getFileName(String url) {
    if (!TextUtils.isEmpty(url)) {
      return url.substring(url.lastIndexOf("/") + 1);
    }
    return String.valueOf("down_" + System.currentTimeMillis());
  }

  /**
   * 获取文件类型
   */
  public static String getMimeType(String url) {
    // 链接中找不到已知后缀的文件名时按 APK 处理
    if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(findFileExtension(url))) {
      return "application/vnd.android.package-archive";
    }
    // Reached for URLs with a listed extension and for empty ones; an extension MimeTypeMap does
    // not know gives "".
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    if (type == null) {
      return "";
    }
    return type;
  }

  private static String findFileExtension(String ul) {
    try {
      // Looks for word characters, a dot and one listed extension anywhere in the string,
      // lowercase only and with no end anchor, so "a.mp4x" still matches "a.mp4"; no match gives
      // "".
      Pattern pattern = Pattern.compile("[\\w]+[\\.](" +
          "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc" + ")");
      Matcher matcher = pattern.matcher(ul);
      if (matcher.find())
        return matcher.group();
      else
        return "";
    } catch (Exception e) {
      return "";
    }
  }

  public static void onDownloadFinished(String pkg) {
    DownloadState item = DownloadDbProxy.findItemByApkid(null, pkg, false);
    // Acts only when the package's record is in state 3: reports action 7, deletes the record,
    // then reports action 8, using title, size and source read before the deletion.
    if (item != null && item.state == 3) {
      final String name = item.title != null ? item.title : "";
      final int lastSize = item.sizeMb();
      final byte source = (byte)getJsonInt(item.extra, "source", 0);
      new MainProcessReport()
          .report(pkg, name, (byte) 7,
              lastSize, (byte) 3, source);
      DownloadManager2 downloadInstance = DownloadManager2.getInstance();

      ListenerRegistry listenerRegistry = downloadInstance.taskQueue;
      synchronized (listenerRegistry.lock) {
        for (DownloadMarker listener : listenerRegistry.listeners) {
        }
      }
      DownloadManager2.getInstance().deleteDownload(item.uri);

      new MainProcessReport()
          .report(pkg, name, (byte) 8,
              lastSize, (byte) 0, source);
      DownloadManager2.getInstance();
    }
  }

  public static String putJsonInt(String json, String key, int value) {
    // Returns json unchanged when it or key is empty, null when json does not parse, else the
    // rewritten object; ("{}", "source", 10) gives {"source":10}.
    if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
      try {
        JSONObject object = new JSONObject(json);
        object.put(key, value);
        json = object.toString();
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return json;
  }

  public static int getJsonInt(String json, String key, int def) {
    // Gives def for empty input, unparsable JSON, a missing key or a value optInt cannot convert.
    if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
      try {
        JSONObject object = new JSONObject(json);
        return object.optInt(key, def);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return def;
  }

  public static String getJsonString(String json, String key) {
    // null for empty input, unparsable JSON or a missing key, since null is the fallback passed to
    // optString.
    if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
      try {
        JSONObject object = new JSONObject(json);
        return object.optString(key, null);
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }
}
