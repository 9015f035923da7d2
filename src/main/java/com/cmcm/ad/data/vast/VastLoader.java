package com.cmcm.ad.data.vast;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.sdk.ServerHosts;

/**
 * Network side of VAST: loading a (wrapper) document and firing tracking URLs. Both run on the
 * VAST background thread.
 */
public final class VastLoader {
    private static final int TIMEOUT_MILLIS = 10000;

    public interface LoadCallback {
        void onLoaded(InputStream is, String encoding);

        void onError(VastError error);
    }

    /**
     * GETs url and hands the body with its charset ("UTF-8" when the server names none) to the
     * callback, or a VastError when the request fails.
     */
    public static void load(final String url, final LoadCallback callback) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onError(VastError.LOAD_ERROR);
                        return;
                    }
                    String encoding = conn.getContentEncoding();
                    String type = conn.getContentType();
                    if (type != null && type.contains("charset=")) {
                        encoding = type.substring(type.indexOf("charset=") + 8).trim();
                    }
                    byte[] body = readAll(conn.getInputStream());
                    callback.onLoaded(new ByteArrayInputStream(body), TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
                } catch (Exception e) {
                    callback.onError(VastError.LOAD_ERROR.fromException(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * A connection to url (through the server setting) with the loader's timeouts.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerHosts.rewrite(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        return conn;
    }

    /**
     * The stream's text in the given charset, or null when it cannot be read.
     */
    public static String read(InputStream is, String encoding) {
        try {
            return new String(readAll(is), TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * GETs a tracking URL and ignores the answer.
     */
    public static void fireUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.getResponseCode();
                } catch (Exception e) {
                    // tracking is fire-and-forget
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        return out.toByteArray();
    }
}
