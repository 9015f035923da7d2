/*
 * Detects new screenshots by watching MediaStore's internal and external image tables.
 * startListening registers one content observer per table, clears the handled-path history and
 * records a start time. Each change arrives on the main thread and, when storage read permission
 * is granted, reads the newest image row. That row is accepted only if it was taken after the
 * start and within the last ten seconds, fits the screen in either orientation and has a
 * screenshot keyword in its path. A path that was already accepted is skipped.
 */
package com.melratec.game.main.screenshot;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.log.AppLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ScreenShotListenManager {

	/**
	 * Each flag is set when its observer is registered and cleared only after a successful
	 * unregister, so startListening never registers the same observer twice.
	 */
	private boolean internalRegistered = false;
	private boolean externalRegistered = false;
    private boolean permissionDenied = false;

    /**
     * Wall-clock milliseconds of the last startListening call. Images with an earlier DATE_TAKEN
     * are rejected, and stopListening resets it to 0.
     */
    private long startedAt;

    /**
     * Static and measured only by the first constructor run. While it is null, the size test in
     * isScreenshotCandidate is skipped.
     */
    private static Point screenSize;

    private MediaChangeObserver internalObserver;

	private MediaChangeObserver externalObserver;

    /**
     * The observers deliver onChange through this main-looper handler. handledPaths and the flags
     * are therefore used on the main thread, the same thread checkMainThread enforces for start
     * and stop.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<String> handledPaths = new ArrayList<String>();

	private static final String TAG				= "ScreenShotListenManager";
	private static final String[] projection = {
			Images.Media.DATA,
			Images.Media.DATE_TAKEN, // 毫秒数
            Images.Media.WIDTH,
            Images.Media.HEIGHT
	};
	/**
	 * Matched as substrings of the lower-cased path, so each entry must stay lower case.
	 */
	private static final String[] screenshotKeywords = {
			"screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap"
	};

    private ScreenShotListenManager() {
        if (screenSize == null) {
            screenSize = getRealScreenSize();
			if (screenSize != null) {
				AppLog.debug(TAG, "Screen Real Size: " + screenSize.x + " * " + screenSize.y);
			} else {
				AppLog.warn(TAG, "Get screen real size failed.");
			}
        }

        internalObserver = new MediaChangeObserver(Images.Media.INTERNAL_CONTENT_URI, mainHandler);
        externalObserver = new MediaChangeObserver(Images.Media.EXTERNAL_CONTENT_URI, mainHandler);
    }

	/**
	 * Java initializes this holder, and so builds the single instance, on the first getInstance
	 * call.
	 */
	private static final class InstanceHolder {

		private static ScreenShotListenManager instance = new ScreenShotListenManager();
	}

	public static ScreenShotListenManager getInstance() {
		return ScreenShotListenManager.InstanceHolder.instance;
	}

	private static Point getRealScreenSize() {
		Point size = null;

		try {
			size = new Point();
			WindowManager windowManager = (WindowManager) MelraTecApplication.getInstance()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// API 17 and later give the display size without subtracting window decor. Older
			// versions try the hidden raw-size methods by reflection and fall back to getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealSize(size);
			} else {
				try {
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					size.set((Integer) mGetRawW.invoke(display), (Integer) mGetRawH.invoke(display));
				} catch (Exception e) {
					size.set(display.getWidth(), display.getHeight());
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
    }

	public final void startListening() {
		checkMainThread();

		// Calling this again while already registered only clears the history and moves the time
		// window forward.
		handledPaths.clear();
		startedAt = System.currentTimeMillis();
        permissionDenied = false;

		if (!internalRegistered) {
			internalRegistered = true;
			// notifyForDescendants is false, so only changes notified on this table URI or its
			// ancestors reach the observer.
			MelraTecApplication.getInstance().getContentResolver().registerContentObserver(
                    Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
		}

        if (!externalRegistered) {
			externalRegistered = true;
			MelraTecApplication.getInstance().getContentResolver().registerContentObserver(
                    Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
		}
	}

	public final void stopListening() {
		checkMainThread();

		// A failed unregister is logged and leaves its flag true, so a later startListening will
		// not register that observer again.
		if (internalObserver != null && internalRegistered) {
			try {
				MelraTecApplication.getInstance().getContentResolver().unregisterContentObserver(
						internalObserver);
				internalRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (externalObserver != null && externalRegistered) {
			try {
				MelraTecApplication.getInstance().getContentResolver().unregisterContentObserver(
						externalObserver);
				externalRegistered = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        startedAt = 0L;
		handledPaths.clear();
	}

	private static void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			String preMethodName = null;
			if (elements != null && elements.length >= 4) {
				// A thread with no looper also fails the check, because its myLooper is null. The
				// message names stack element 3, or null if the trace has fewer than four
				// elements.
				preMethodName = elements[3].toString();
			}
			throw new IllegalStateException("Call the method must be in main thread: " + preMethodName);
		}
	}

    /**
     * Runs the tests in order: time window, screen size, empty path, keywords. For example, after
     * starting at 5000 ms, a shot dated 4000 is rejected, and one dated 6000 passes only until the
     * clock passes 16000.
     */
    private boolean isScreenshotCandidate(String path, long date, int width, int height) {
        // 剔除非候选的情况：添加截图监听前拍摄的照片 或 拍摄时间在 10 秒之前
        if (date < startedAt || System.currentTimeMillis() - date > 10000) {
            return false;
        }

		String lowerPath = null;

        /**
         * 判断图片尺寸是否符合屏幕尺寸
         * 两种情况都符合:
         * 图片高 <= 屏高，且图片宽 <= 屏宽
         * 图片高 <= 屏宽，且图片宽 <= 屏高
         */
        if (screenSize != null && (width > screenSize.x || height > screenSize.y)) {
			// This is reached only when the image overflows the screen upright, and it is rejected
			// only if it also overflows when rotated. On a 1080x1920 screen, 1920x1080 passes,
			// while 2000x1000 fails because 2000 exceeds 1920.
			if (height > screenSize.x || width > screenSize.y) {
                return false;
            }
		}

		if (TextUtils.isEmpty(path)) {
			return false;
		}

        // 判断图片路径是否含有指定的关键字之一，如果有，则认为当前截屏了
		lowerPath = path.toLowerCase();
		// For example, "Pictures/Screenshots/Screenshot_1.png" lower-cases to contain
		// "screenshot", so it returns true.
		for (String keyWork : screenshotKeywords) {
			if (lowerPath.contains(keyWork)) {
				return true;
			}
		}
        return false;
    }

	private boolean isDuplicate(String path) {
		if (handledPaths.contains(path)) {
            return true;
		}

		// 限制缓存的路径数量
		if (handledPaths.size() >= 20) {
			// isDuplicate records every new path, so it is called only for accepted images. At 20
			// entries the five oldest are dropped, so 20 becomes 16 after the add.
			for (int i = 0; i < 5; i++) {
				handledPaths.remove(0);
			}
		}

        handledPaths.add(path);
        return false;
	}

	/**
	 * Reads the newest row of the changed table and checks it with isScreenshotCandidate before
	 * isDuplicate, so rejected images never enter the history. Exceptions are logged, and the
	 * cursor is closed in finally.
	 */
	private void handleMediaChange(Uri contentUri) {
		Cursor cursor = null;
        try {
            // 数据改变时查询数据库中最后加入的一条数据
			cursor = MelraTecApplication.getInstance().getContentResolver().query(contentUri,
					projection, null, null, Images.Media.DATE_ADDED + " desc limit 1");
			// The sort text also carries "limit 1", so only the row with the latest DATE_ADDED is
			// read. A null or empty cursor just logs and returns.
			if (cursor == null) {
				AppLog.debug(TAG, "Deviant logic.");
				return;
			}

			if (!cursor.moveToFirst()) {
				AppLog.debug(TAG, "Cursor no data.");
				return;
			}
			int dataIndex = cursor.getColumnIndex(Images.Media.DATA);
			int dateIndex = cursor.getColumnIndex(Images.Media.DATE_TAKEN);
            int widthIndex = -1;
            int heightIndex = -1;
            // WIDTH and HEIGHT are looked up only from API 16. Below that, or when a column is
            // missing, the indexes stay -1 and the size is read from the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(Images.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(Images.Media.HEIGHT);
            }
			String path = cursor.getString(dataIndex);
			long date = cursor.getLong(dateIndex);

            int width;
            int height;
            if (widthIndex >= 0 && heightIndex >= 0) {
                // 直接从数据库读取宽高
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // 读取文件获取宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding reads the header without allocating pixels. If decoding
                // fails, outWidth and outHeight are -1, which passes the size test.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                Point size = new Point(options.outWidth, options.outHeight);
                width = size.x;
                height = size.y;
            }

            if (!isScreenshotCandidate(path, date, width, height)) {
                AppLog.warn(TAG, "Media content changed, but not screenshot: path = " + path
                        + "; size = " + width + " * " + height + "; date = " + date);
                return;
            }

            AppLog.debug(TAG, "ScreenShot: path = " + path + "; size = " + width + " * "
                    + height + "; date = " + date);
			if (isDuplicate(path)) {
				return;
			}

            if (!TextUtils.isEmpty(path)) {
                String[] nameStrArray = path.split("/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    private final class MediaChangeObserver extends ContentObserver {

		private Uri uri;

		public MediaChangeObserver(Uri uri, Handler handler) {
			super(handler);
			this.uri = uri;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
            // Permission is checked on every change, so granting it while listening takes effect
            // at the next change. Without it, nothing is queried.
            if (ActivityCompat.checkSelfPermission(MelraTecApplication.getInstance(),
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                handleMediaChange(uri);
            } else {
                if (!permissionDenied) {
                    permissionDenied = true;
                }
            }
            if(AppLog.isDebugEnabled()){
                Log.e("ScreenShotListenManager","onChange--->>>>>>>");
            }

		}

	}

}
