/*
 * Sends report data to a server over HTTP and keeps a file cache on local storage for data that
 * could not be sent. postData picks the server from the control file and posts at once when the
 * data is forced or Wi-Fi is up; otherwise it writes the bytes to a cache file named from the tag
 * and the current time. Broadcast receivers for charging, Wi-Fi, connectivity and a timer action
 * schedule autoPostTask on the main handler, which reposts cached files on a background thread.
 * The post callbacks tie these together: success deletes the source cache file, and failure caches
 * data sent with timestamp zero.
 */
package com.melratec.game.infoc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.async.AsyncThread;
import com.melratec.game.security.ActiveReporter;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Post data to report server, and cache the data on storage if an error occured.
 */
public final class InfocReporter {

	/**
	 * Filled lazily by deletePostCache from getCacheRoot.
	 */
	String cacheDir;

	Context context = null;

	/**
	 * When false, nothing new is cached, cache files are not deleted after a successful post, and
	 * autoPostTask sends nothing.
	 */
	boolean enabled = true;

	/**
	 * Age in whole days after which postFiles deletes a cached file instead of sending it; zero
	 * turns expiry off.
	 */
	long maxCacheDays = 0;

	/**
	 * When false, postFiles deletes every cached file it finds rather than posting it.
	 */
	private boolean cacheEnabled = true;

	String cacheRoot = null;

	public ControlFile config = null;

	private HttpPoster poster = null;

	Poster.Callback2 postListener = new Poster.Callback2() {
		@Override
		public final void onSuccess(long lastTime, PostData post) {
			AppLog.info("KInfoc", "Post successed, " + post.tag + ", last time: " + lastTime);

			long timeStamp = post.timestamp;
			if (timeStamp > 0 && enabled) {
				InfocReporter.this.deletePostCache(post.tag, timeStamp, post.flag);
			}
		}

		@Override
		public final void onFailure(PostData post) {
			AppLog.info("KInfoc", "[ERROR] Post failed, " + post.tag);
			// Only data posted with timestamp zero is cached on failure; a failed resend from the
			// cache keeps its existing file, so it is not written twice.
			if (post.timestamp == 0 && enabled) {
				InfocReporter.this.saveToCache(post.data, post.tag, post.flag);
			}
		}
	};

	public InfocReporter(Context context, ControlFile config, ThreadPoolExecutor executor) {
		// A null config leaves the field null. Without a context there is no main handler, so the
		// receivers cannot schedule autoPostTask.
		if (config != null) {
			this.config = config;
		}

		if (context != null) {
			this.context = context;
			this.mainHandler = new Handler(context.getMainLooper());
		}

		poster = new HttpPoster();
		poster.executor = executor;
	}

	/**
	 * Asks NetworkUtils at most once per ten minutes and otherwise returns the remembered answer.
	 * A check at 0 min is reused at 9 min and refreshed at 11 min.
	 */
	final boolean isWifiAvailable() {
		long now = System.currentTimeMillis();

		if (now - lastWifiCheck > WIFI_CHECK_INTERVAL_MS) {
			wifiAvailable = NetworkUtils.isWifiConnected(this.context);
			lastWifiCheck = now;
		}

		return wifiAvailable;
	}

	IntentFilter powerFilter = null;

	IntentFilter wifiFilter = null;

	IntentFilter connectivityFilter = null;

	IntentFilter timerFilter = null;

	Intent timerIntent = null;

	PendingIntent timerPendingIntent = null;

	Handler mainHandler = null;

	private long lastWifiCheck = 0;

	private boolean wifiAvailable = false;

	static final long SECOND_MS = 1000;

	static final long MINUTE_MS = 60 * SECOND_MS;

	static final long HOUR_MS = 60 * MINUTE_MS;

	static final long DAY_MS = 24 * HOUR_MS;

	static final long WIFI_CHECK_INTERVAL_MS = 10 * MINUTE_MS;

	static final long AUTO_POST_DELAY_MS = SECOND_MS * 20;

	final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)
					&& action.equals(Intent.ACTION_POWER_CONNECTED)) {
				ActiveReporter.reportActiveOncePerDay();

				if (mainHandler != null) {
					mainHandler.post(autoPostTask);
				}
			}
		}
	};

	final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)
					&& action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				ActiveReporter.reportActiveOncePerDay();

				NetworkInfo networkInfo = null;
				try {
					networkInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				} catch (Throwable t) {
					Log.w("KInfocReporter", "onReceive: " + t.getMessage());
				}
				if (networkInfo != null && networkInfo.isConnected() && mainHandler != null) {
					mainHandler.post(autoPostTask);
				}
			}
		}
	};

	final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)
					&& action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ActiveReporter.reportActiveOncePerDay();

				if (mainHandler != null) {
					// Delay 20s to post data
					mainHandler.postDelayed(autoPostTask, AUTO_POST_DELAY_MS);
				}
			}
		}
	};

	final BroadcastReceiver activityTimerReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("com.melratec.common.kinfoc.ActivityTimer")) {
				ActiveReporter.reportActiveOncePerDay();

				if (mainHandler != null) {
					mainHandler.post(autoPostTask);
				}
			}

		}
	};

	final Runnable autoPostTask = new Runnable() {
		// Set before the background task is queued and cleared when it ends, so triggers arriving
		// in between are dropped instead of stacking up repeat uploads.
		volatile boolean running = false;

		private final Object lock = new Object();

		@Override
		public final void run() {
			synchronized (lock) {
				if (!running) {
					AppLog.info("KInfoc", "Auto Post");

					try {
						running = true;
						Runnable task = new Runnable() {
							@Override
							public final void run() {
								//send locally cached data to server.
								if (enabled && NetworkUtils.isNetworkConnected(context)) {
									// The forced cache goes out on any network; the normal cache
									// waits for Wi-Fi.
									postCache(true);

									if (isWifiAvailable()) {
										postCache(false);
									}
								}

								running = false;
							}
						};
						AsyncThread.getBaseInfocAsync().post(task);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	final void postData(byte[] data, String tag, boolean flag, long timeStamp) {
		if ((context == null) || (tag == null) || (data == null)) {
			return;
		}

		if (NetworkUtils.isNetworkConnected(context)) {
			PostData post = new PostData();
			post.data = data;
			post.tag = tag;
			post.flag = flag;
			post.timestamp = timeStamp;

			int priority = 0;
			ControlFile config = this.config;
			// Without a ready control file, the priority stays 0 and the default URL is used. With
			// priority 2, the URL is read from key server2 of the common section, falling back to
			// the default.
			if (config.ready) {
				priority = config.file.getInt(tag, "priority");
			}
			String url = "https://reports.example/c/v2/";
			if (config.ready) {
				String k = "server" + priority;
				url = config.file.getString("common", k, url);
			}

			// Forced data is sent on any connection. Other data needs Wi-Fi and is cached
			// otherwise, but only when its timestamp is zero, so a resend from the cache never
			// creates a second file.
			if (flag) {
				AppLog.info("KInfoc", "Post data via network.");
				try {
					poster.post(post, url, postListener);
				} catch (Exception e) {
					Log.w("KInfocReporter", "postData: " + e.getMessage());
				}
			} else if (isWifiAvailable()) {
				AppLog.info("KInfoc", "Post data, allowNonWifi: " + false);
				try {
					poster.post(post, url, postListener);
				} catch (Exception e) {
					Log.w("KInfocReporter", "postData: " + e.getMessage());
				}
			} else if (timeStamp == 0 && this.enabled) {
				// Save to cache if not connected to wifi
				saveToCache(data, tag, flag);
			}
		} else if (timeStamp == 0 && enabled) {
			// Save to cache if not connected to network
			saveToCache(data, tag, flag);
		}

		return;
	}

	/**
	 * Returns false when no cache root is available or writing fails. Forced data goes to the
	 * infoc_force folder and the rest goes to infoc.
	 */
	final boolean saveToCache(byte[] data, String tag, boolean flag) {
		FileCache cache = new FileCache(context);
		AppLog.info("KInfoc", "Save file to cache.");

		boolean success = false;
		String dir = flag ? "infoc_force" : "infoc";
		try {
			String cacheDir = getCacheRoot(context);
			if (cacheDir == null || cacheDir.length() <= 0) {
				return success;
			}
			File folder = new File(cacheDir + File.separatorChar + dir);
			folder.mkdir();
			// The name encodes tag and creation time, which postFiles parses back and
			// deletePostCache rebuilds; tag page_view saved at 12345 ms gives page_view_12345.ich.
			String fileName = tag + "_" + System.currentTimeMillis() + ".ich";
			success = cache.saveFile(dir, fileName, data);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return success;
	}

	private void postFiles(boolean flag, File[] files) throws IOException,
			InterruptedException {
		AppLog.info("KInfoc", "Post files.length: " + files.length);

		int j = 0;
		while (j < files.length) {
			AppLog.info("KInfoc", "Post cache " + (j + 1));
			String name = files[j].getName();
			if (files[j].isFile()) {
				// lastIndexOf lets tags contain underscores. For page_view_12345.ich this yields
				// tag page_view and, after dropping the four-character .ich suffix, timestamp
				// 12345. An unparsable time stays 0, so the file is posted as if fresh.
				int index = name.lastIndexOf('_');
				if (index != -1) {
					String tag = name.substring(0, index);
					String timeStampString = name.substring(index + 1, name
							.length() - 4);
					long timeStamp = 0;
					try {
						timeStamp = Long.parseLong(timeStampString);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					if (!cacheEnabled) {
						files[j].delete();
					} else {
						if (maxCacheDays > 0
								&& daysSince(timeStamp) >= maxCacheDays) {
							files[j].delete();
						} else {
							byte[] content = FileCache.readFile(files[j]);
							if (content != null) {
								postData(content, tag, flag, timeStamp);
							}

							// Pauses one second after each file to space out uploads.
							Thread.sleep(1000);
						}
					}
				}
			}

			j++;
		}
	}

	/**
	 * Fallback for large folders: it uses the name list and builds File arrays of 200 at a time,
	 * with the last batch taking the remainder. With 450 names there are 2 batches: names 0–199,
	 * then 200–449 (250 files). Below 200 names it lists the whole folder at once.
	 */
	private void batchPostFiles(boolean flag, File folder) {
		try {
			String[] names = folder.list();
			int fileCount = names.length;
			int iterationCount = fileCount / 200;
			if (iterationCount > 0) {
				int remaining = fileCount % 200;
				int j = 200 + remaining;
				AppLog.info("KInfoc", String.format("We got %d files to post, split into %d iteration, final iteration is %d", fileCount, iterationCount, j));

				int i = 0;
				while (i < iterationCount) {
					int batchSize = 200;
					if (i == iterationCount - 1) {
						batchSize = j;
					}

					File[] files = new File[batchSize];
					int k = 0;
					while (k < batchSize) {
						files[k] = new File(folder, names[(200 * i + k)]);

						k += 1;
					}

					postFiles(flag, files);

					i += 1;
				}
			} else {
				File[] files = folder.listFiles();
				postFiles(flag, files);
			}
		} catch (Throwable t) {
			Log.w("KInfocReporter", "batchPostFiles: " + t.getMessage());
		}
		return;
	}

	/**
	 * Return the days between the specified time in milliseconds and current time.
	 */
	static long daysSince(long time_ms) {
		// The long division truncates before 0.5 is added, so the cast yields whole days elapsed;
		// 1.9 days gives 1.
		return (long) ((System.currentTimeMillis() - time_ms) / DAY_MS + 0.5);
	}

	/**
	 * Synchronized so the root path is looked up once and then reused by callers on any thread.
	 */
	synchronized final String getCacheRoot(Context context) {
		if (this.cacheRoot == null || this.cacheRoot.length() <= 0) {
			this.cacheRoot = PathUtil.getCacheDirPath(context);
		}
		return this.cacheRoot;
	}

	/**
	 * allowNonWifi picks the same folder that the flag picked in saveToCache, and the name is
	 * rebuilt from tag and timestamp. A missing file is only logged.
	 */
	final void deletePostCache(String tag, long timeStamp, boolean allowNonWifi) {
		if (context != null) {
			String dir = allowNonWifi ? "infoc_force" : "infoc";
			if (cacheDir == null) {
				cacheDir = getCacheRoot(context);
			}
			if (cacheDir == null || cacheDir.length() <= 0) {
				return;
			}

			String name = cacheDir + File.separatorChar + dir
					+ File.separatorChar + tag + "_" + timeStamp
					+ ".ich";
			File cacheFile = new File(name);
			boolean deleted = false;
			if (cacheFile.isFile() && cacheFile.exists()) {
				cacheFile.delete();
				deleted = true;
			}
			if (AppLog.isDebugEnabled()) {
				if (deleted) {
					AppLog.info("KInfoc", "Post successed, delete '"
							+ name + "'");
				} else {
					AppLog.info("KInfoc",
							"Post successed, but cannot delete '"
									+ name + "'");
				}
			}
		}
	}

	/**
	 * Post the cached files of the forced or the normal cache folder.
	 */
	private static void postCache(InfocReporter reporter, boolean flag) {
		reporter.postCache(flag);
	}

	private void postCache(boolean flag) {
		if (context != null) {
			String dir = flag ? "infoc_force" : "infoc";
			try {
				String cacheDir = getCacheRoot(context);
				if (cacheDir == null || cacheDir.length() <= 0) {
					return;
				}

				File folder = new File(cacheDir + File.separatorChar
						+ dir);
				if (!folder.exists() || !folder.isDirectory()) {
					return;
				}

				// If listing the whole folder runs out of memory, a collection is requested and
				// the files are sent through batchPostFiles in groups of 200 instead.
				try {
					postFiles(flag, folder.listFiles());
				} catch (OutOfMemoryError e) {
					System.gc();

					batchPostFiles(flag, folder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
