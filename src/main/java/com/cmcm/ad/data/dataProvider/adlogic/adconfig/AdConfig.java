package com.cmcm.ad.data.dataProvider.adlogic.adconfig;

import android.text.TextUtils;
import android.webkit.WebSettings;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.data.dataProvider.adlogic.device.PrefsHelper;
import com.cmcm.ad.data.dataProvider.adlogic.device.TlsSocketFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import java.security.KeyStore;

/**
 * Constants and shared settings of the Picks ad client.
 */
public final class AdConfig {
    /**
     * The product id sent to the ad server as "mid".
     */
    public static String mid = "";
    private static String userAgent;

    /**
     * Reads the user agent once: the one the app saved, else the system WebView's default.
     */
    public static synchronized void init() {
        if (!TextUtils.isEmpty(userAgent)) {
            return;
        }
        try {
            userAgent = PrefsHelper.getUserAgent();
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = WebSettings.getDefaultUserAgent(AdSdkCore.getInstance().getAppInfo().getContext());
            }
        } catch (Throwable e) {
            userAgent = System.getProperty("http.agent", "");
        }
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            init();
        }
        return userAgent;
    }

    /**
     * Download and click progress is reported in percent.
     */
    public static int getProgressMax() {
        return 100;
    }

    /**
     * A thread-safe connection manager for http and https; https goes through TlsSocketFactory.
     */
    public static ClientConnectionManager createConnectionManager(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslFactory;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            sslFactory = new TlsSocketFactory(trustStore);
        } catch (Exception e) {
            sslFactory = SSLSocketFactory.getSocketFactory();
        }
        registry.register(new Scheme("https", sslFactory, 443));
        return new ThreadSafeClientConnManager(params, registry);
    }
}
