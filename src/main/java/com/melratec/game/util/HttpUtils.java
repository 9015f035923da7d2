/*
 * Gathers static HTTP helpers: formatting and parsing dates in the HTTP header form, building the
 * TLS pieces that ApiClients hands to OkHttp (trust manager, socket factory, hostname verifier),
 * and narrowing error codes to a fixed set.
 */
package com.melratec.game.util;

import android.text.TextUtils;

import com.melratec.game.core.net.LenientSslSocketFactory;

import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpUtils {

    /**
     * Adds the offset to the current time, e.g. time 90 with TimeUnit.SECONDS adds 90000 ms; a new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class.
     */
    public static final String formatHttpDateAfter(long time, TimeUnit unit) {
        Date date = new Date(System.currentTimeMillis() + unit.toMillis(time));
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * Expects the same English, GMT-based pattern; any other text throws ParseException.
     */
    public static final Date parseHttpDate(String httpDate) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.parse(httpDate);
    }

    private static SSLContext sslContext;

    /**
     * The TLS context behind createSslSocketFactory, made once over the platform trust manager.
     */
    public static final synchronized SSLContext initSslContext() {
        // Synchronized so only one context is made; if init throws, nothing is stored and the next
        // call tries again.
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{createTrustManager()}, null);
                sslContext = context;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sslContext;
    }

    public static final SSLSocketFactory createSslSocketFactory() {
        return new LenientSslSocketFactory();
    }

    /**
     * Returns the first X509TrustManager of the platform's default factory, or null when there is
     * none or the lookup throws, so callers must handle null.
     */
    public static final X509TrustManager createTrustManager() {
        try {
            // the platform's default trust manager
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A null or empty hostname fails; any other host must be absent from blockedHosts
                // and also pass the platform's default HostnameVerifier.
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                return !Arrays.asList(blockedHosts).contains(hostname)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    private static String[] blockedHosts = new String[]{};

    public static final int normalizeErrorCode(int errorCode) {
        // Keeps 0, 1 and 2000 through 2009 unchanged and maps every other code to 0, e.g. 2010 or
        // -1 both give 0.
        switch (errorCode) {
            case 0:
            case 1:
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
                return errorCode;
            default:
                return 0;
        }
    }
}
