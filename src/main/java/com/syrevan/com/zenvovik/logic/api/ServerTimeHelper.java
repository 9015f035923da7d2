/*
 * Reads the current time from a server's HTTP Date header and falls back to the device clock.
 * getServerTime wraps the blocking fetchServerTime in a Maybe that runs on the io scheduler and is
 * cut off after five seconds. Any error or timeout is replaced with local time, so a subscriber
 * receives one value. fetchServerTime catches exceptions from the request, logs them, and returns
 * local time whenever the header is missing or unusable.
 */
package com.syrevan.com.zenvovik.logic.api;

import app.sdk.ServerHosts;
import com.melratec.game.util.HttpUtils;
import com.drarivik.log.AppLog;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class ServerTimeHelper {
    /**
     * 获取服务器时间戳
     */
    public static Maybe<Long> getServerTime(String serverUrl) {
        // Maybe.just rejects a null URL at once, before any scheduler is involved.
        Maybe<Long> request = Maybe.just(serverUrl)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Long>() {
                    @Override
                    public final Long apply(String s) {
                        return fetchServerTime(s);
                    }
                })
                .timeout(5L, TimeUnit.SECONDS);
        // 出错或超时时回退到本地时间
        Function<Throwable, Long> fallback = new Function<Throwable, Long>() {
            @Override
            public final Long apply(Throwable throwable) {
                return Calendar.getInstance().getTimeInMillis();
            }
        };
        // onErrorReturn comes after timeout, so a TimeoutException also turns into the local time
        // rather than an error.
        return request.onErrorReturn(fallback).observeOn(Schedulers.trampoline());
    }

    /**
     * 获取服务器时间戳--阻塞操作
     */
    static long fetchServerTime(String serverUrl) {
        AppLog.logToFile("score_task", "get server time -->");
        // Local time is read before the request and becomes the result whenever the server value
        // is unusable.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long serverTime = currentTimeMillis;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(ServerHosts.rewrite(serverUrl));
            conn = (HttpURLConnection) url.openConnection();
            // For https, the connection uses the socket factory and hostname verifier from
            // HttpUtils instead of the platform defaults.
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpUtils.initSslContext();
                SSLSocketFactory sf = HttpUtils.createSslSocketFactory();
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setSSLSocketFactory(sf);
                httpsConn.setHostnameVerifier(HttpUtils.createHostnameVerifier());
                conn = httpsConn;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            // The timeouts must be set before getDate, because that call is what connects and
            // reads the headers. Connect and read each allow five seconds, so the five-second
            // Maybe timeout can fire first.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // getDate returns the Date header in milliseconds, or 0 when the header is absent or
            // cannot be parsed.
            serverTime = conn.getDate();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AppLog.logToFile("score_task", "get server time error1:" + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logToFile("score_task", "get server time error2:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logToFile("score_task", "get server time error3:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        AppLog.logToFile("score_task", "<-- server time:" + serverTime);
        // Example: with no Date header, getDate gives 0, so the local time taken before the
        // request is returned. Any positive server value is returned as is.
        if (serverTime <= 0) {
            AppLog.logToFile("score_task", "server time invalid, use local:" + currentTimeMillis);
        } else {
            currentTimeMillis = serverTime;
        }
        return currentTimeMillis;
    }
}
