package app.sdk;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting for every server the code names (api, ws, points, sso, account, reports, the
 * debug addresses): when set, each URL built from those names goes to this base instead, keeping
 * its path and query. The system property "melratec.server" sets it (e.g. http://127.0.0.1:8080,
 * the local stand-in server); unset, the named hosts are used as they are.
 */
public final class ServerHosts {

    public static String baseUrl = System.getProperty("melratec.server", "");

    private ServerHosts() {
    }

    /**
     * The url with its scheme, host and port replaced by baseUrl. "https://api.example/1/api/x"
     * gives "http://127.0.0.1:8080/1/api/x"; a ws:// url keeps ws as its scheme.
     */
    public static String rewrite(String url) {
        if (TextUtils.isEmpty(baseUrl) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        if (url.startsWith("ws") && base.startsWith("http")) {
            base = "ws" + base.substring(4);
        }
        return base + rest;
    }

    /**
     * Sends each request of an OkHttp client to baseUrl (when set), keeping path and query.
     */
    public static final class Rewriter implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl target = HttpUrl.parse(rewrite(request.url().toString()));
            if (target == null || target.equals(request.url())) {
                return chain.proceed(request);
            }
            return chain.proceed(request.newBuilder().url(target).build());
        }
    }
}
