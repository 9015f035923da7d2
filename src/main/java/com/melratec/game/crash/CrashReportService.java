/*
 * Background service that handles a crash by requesting a report URL and uploading a dump.
 * startReport packs the URL, dump key and process name into an intent and starts the service.
 * onHandleIntent runs on the IntentService worker thread, sends a GET to the URL through
 * postReport when a URL is given, then passes a non-empty dump key to DumpUploader. An empty input
 * skips its step, and any Throwable is printed and swallowed.
 */
package com.melratec.game.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melratec.game.util.HttpUtils;
import com.melratec.game.crash.dump.DumpUploader;
import com.melratec.game.crash.usage.NetworkUsageReporter;
import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.log.AppLog;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class CrashReportService extends IntentService {
	
	/**
	 * Only intents with this action are handled, and all others are ignored.
	 */
	private static final String ACTION_CRASH_REPORT = "com.melratec.game.crash.report";
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_DUMPKEY = "extra_dumpkey";
	private static final String EXTRA_PROC_NAME = "extra_procname";

	public CrashReportService() {
		super("CrashReportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) return;
		final String action = intent.getAction();
		if (ACTION_CRASH_REPORT.equals(action)) {
			AppLog.info("CrashReportService", "Report crash");
			try {
				String url = intent.getStringExtra(EXTRA_URL);
				if(!TextUtils.isEmpty(url)) {
					postReport(url);
				}
				String dumpkey = intent.getStringExtra(EXTRA_DUMPKEY);
				String procName = intent.getStringExtra(EXTRA_PROC_NAME);
				if(!TextUtils.isEmpty(dumpkey)) {					
					DumpUploader uploader = new DumpUploader(dumpkey,procName);
					uploader.upload();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean postReport(String urlString) {
		boolean successful = false;
		HttpURLConnection urlConnection = null;
		try {
			// 实例化URL
			URL url = new URL(urlString);
			// 打开URL连接
			urlConnection = (HttpURLConnection) url.openConnection();
			// The protocol check ignores case; for HTTPS a second connection is opened, given the
			// socket factory and hostname verifier from HttpUtils, and used in place of the first
			// one.
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				// https正文，若为http可忽略此步骤
				HttpUtils.createTrustManager();

				SSLSocketFactory sslSocketFactory = HttpUtils.createSslSocketFactory();

				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setSSLSocketFactory(sslSocketFactory);
				https.setHostnameVerifier(HttpUtils.createHostnameVerifier());

				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			// 设置连接属性
			urlConnection.setConnectTimeout(30000);
			// Both the connect and read timeouts are 30 seconds.
			urlConnection.setReadTimeout(30000);

			if (urlConnection != null && urlConnection != null) {
				// getResponseCode performs the request, and only 200 counts as success, so a 204
				// or a 500 returns false.
				int statusCode = urlConnection.getResponseCode();
				NetworkUsageReporter.reportConnection("reportCrash", urlConnection);
				if (statusCode == HttpURLConnection.HTTP_OK) {
					successful = true;
				} else {
					successful = false;
				}
			} else {
				successful = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			successful = false;
		} finally {
			// Disconnect runs on success and on failure alike, which releases the connection.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return successful;
	}

	/**
	 * Uses the application instance as the context, and a null extra simply makes the service skip
	 * the matching step.
	 */
	public static void startReport(String url,String mDumpkey,String mProcName) {
		Context context = MelraTecApplication.getInstance();
		Intent crashReportIntent = new Intent();
		crashReportIntent.setClass(context, CrashReportService.class);
		crashReportIntent.setAction(ACTION_CRASH_REPORT);
		crashReportIntent.putExtra(EXTRA_URL, url);
		crashReportIntent.putExtra(EXTRA_DUMPKEY, mDumpkey);
		crashReportIntent.putExtra(EXTRA_PROC_NAME, mProcName);
		context.startService(crashReportIntent);
	}

}
