/*
 * Builds ad request URIs and fetches them over HTTP GET. RequestBuilder collects device, locale,
 * network and app values into its inherited params list and formats them into a query URI. fetchAd
 * sends that URI through fetchUrlWithListener and hands the body to AdResponseParser. Both fetch
 * methods create a fresh client per call, ask for gzip, decode the body with readStream, record
 * the kind of failure on a NetworkTracker, and shut the client's connection manager down before
 * returning. For one position id, a built-in response body replaces a server reply that
 * AdResponseValidator.shouldUseFallback rejects.
 */
package com.cmcm.ad.data.dataProvider.adlogic.adentity.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.common.util.StorageProxy;
import com.cmcm.ad.data.dataProvider.adlogic.adconfig.AdConfig;
import com.cmcm.ad.data.dataProvider.adlogic.device.AdUtils;
import com.cmcm.ad.data.dataProvider.adlogic.device.AppConfig;
import com.cmcm.ad.data.dataProvider.adlogic.device.LocaleHelper;
import com.cmcm.ad.data.dataProvider.adlogic.device.LocaleInfo;
import com.cmcm.ad.data.dataProvider.adlogic.device.MemoryInfo;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.data.dataProvider.adlogic.device.PackageUtil;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AdSdk;
import com.cmcm.ad.report.builder.RemoteLoadBuilder;
import com.cmcm.ad.utils.DeviceInfo;
import com.cmcm.ad.utils.rom.NetworkTracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds only static fetch helpers and the nested RequestBuilder; no instance state is kept between
 * calls.
 */
public final class AdRequestClient {
    /**
     * The Picks request version sent by default ("v", and the adn of a request).
     */
    public static final int DEFAULT_ADN = 21;
    /**
     * The picksAdRequestVersion a position uses when its config names none.
     */
    public static final int DEFAULT_REQUEST_VERSION = 21;
    /**
     * Because it is assigned in a static block rather than in its declaration, this is not a
     * compile-time constant, so other classes read the field at run time instead of inlining 17.
     */
    public static final int REQUEST_TYPE;
    static {
        REQUEST_TYPE = 17;
    }

    /**
     * 请求 url，返回响应内容
     */
    public static String fetchUrl(String url) {
        // A new client is built on every call and its connection manager is shut down in the
        // finally block, so no connection is reused across calls.
        HttpClient httpClient = createHttpClient();
        NetworkTracker networkTracker = new NetworkTracker();
        HttpGet request = null;
        String adResp = null;
        try {
            request = new HttpGet(url);
            // Only asks for compression; the server may still send plain text, which is why the
            // Content-Encoding header is checked before unzipping.
            request.setHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            networkTracker.parseResponse(response);
            // A non-200 status returns null at once, but the finally block still runs and shuts
            // the client down.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            // If the response carries no entity, the NullPointerException raised here is caught
            // below and recorded as NO_RESPONSE.
            InputStream instream = entity.getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // The match ignores case, so GZIP also unzips; any other encoding is read as raw
            // bytes.
            if (contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                instream = new GZIPInputStream(new BufferedInputStream(
                        instream));
            }
            // readStream returns null when reading or decoding throws, for example on a corrupt
            // gzip body, so null here is recorded as an IO error.
            adResp = readStream(instream);
            if (adResp == null) {
                networkTracker.errorType = NetworkTracker.ErrorType.IO_ERROR;
            }
        } catch (ClientProtocolException e) {
            // The catch order is required by the compiler: each narrower IOException subtype must
            // come before IOException, ConnectException before SocketException, and
            // ConnectionPoolTimeoutException before ConnectTimeoutException.
            networkTracker.errorType = NetworkTracker.ErrorType.PROTOCOL_ERROR;
        } catch (SocketTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (ConnectException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } catch (SocketException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } catch (MalformedURLException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.PROTOCOL_ERROR;
        } catch (ConnectionPoolTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (ConnectTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (NoHttpResponseException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.NO_RESPONSE;
        } catch (NullPointerException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.NO_RESPONSE;
        } catch (IOException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.IO_ERROR;
            // Aborting drops the connection that failed mid-exchange instead of leaving it half
            // read.
            request.abort();
        } catch (Throwable t) {
            // Anything not caught above, such as an IllegalArgumentException from HttpGet on a
            // malformed url string, is reported as a connect error.
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } finally {
            try {
                // Shutdown has its own try so that an exception here cannot replace the method's
                // return value.
                httpClient.getConnectionManager().shutdown();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Null after a non-200 status, any caught exception or a failed read; otherwise the
        // decoded body, which may be an empty string.
        return adResp;
    }

    public static AdResponseParser fetchAd(String posId, URI uri, RemoteLoadBuilder remoteLoadBuilder) {
        // A null URI, for instance from a failed buildUri, returns null without sending anything.
        if (uri == null)
            return null;

        // toASCIIString percent-encodes any non-ASCII characters so the string is a valid request
        // line.
        String adResults = fetchUrlWithListener(uri.toASCIIString(), remoteLoadBuilder);

        // 广告位 108316 使用内置的广告数据，2017-11-11 当天使用另一份
        if ("108316".equals(posId) && AdResponseValidator.shouldUseFallback(adResults)) {
            if ("108316".equals(posId)) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int day = cal.get(Calendar.DATE); // 某天
                int month = cal.get(Calendar.MONTH) + 1;// 注意月份需要加一
                boolean isFame = false;
                // isFame is true on just one calendar day, taken from the device's default time
                // zone.
                if (year == 2017 && month == 11 && day == 11) {
                    isFame = true;
                }
                // This first body is kept only when isFame is true; on every other day it is
                // overwritten just below.
                adResults = "{\n" +
                        "    \"adn\": 1,\n" +
                        "    \"ads\": [\n" +
                        "        {\n" +
                        "            \"ad_weight\": 10,\n" +
                        "            \"animation\": 0,\n" +
                        "            \"app_action_type\": 0,\n" +
                        "            \"app_id\": 21211748,\n" +
                        "            \"app_show_type\": 1070,\n" +
                        "            \"app_tag\": 0,\n" +
                        "            \"background\": \"\",\n" +
                        "            \"brand_type\": 1,\n" +
                        "            \"button_txt\": \"下载\",\n" +
                        "            \"des\": \"971_222_1758|c2e8849879143d4a|21211751||||0|1070|app_id=21211748|isad=1|logf=1|pg=0|osl=21|net_type=1|ch=100000|cvr=0.000008|rtr=0.000000|ecpm=0.00|ecpm1=0.00|cp=2|plan_id=21091906|utag_id=|bi=1|uid=53934|agid=21211748|apn=53934.21091906|place=1|category_id=0|ay=3|pr=0|ex=0|nw=1|cft=0.000000|gvol=0|qqyun=0|plid=|rcat=1|isdsp=0|abh=64|jmc=nZssxjDdnj6vP1cYrjPtn6|uge=3|uag=5|mk=huawei|md=huawei_gra-ul00|dt=1|mc2=-1|ct=cn_1067_beijing|ctno=1|cn=cn|fv=4|lt=1508672483|tfs=1|imei=868756025686641|bh=|liid=|tag=0\",\n" +
                        "            \"desc\": \"\",\n" +
                        "            \"detail_id\": \"53934.21091906|zh\",\n" +
                        "            \"download_num\": \"\",\n" +
                        "            \"editor_ext\": \"\",\n" +
                        "            \"editor_head_logo\": \"\",\n" +
                        "            \"editor_name\": \"\",\n" +
                        "            \"editor_recommend\": \"\",\n" +
                        "            \"ext_pics\": null,\n" +
                        "            \"extension\": {\n" +
                        "                \"wormhole\": \"1\",\n" +
                        "                \"action_type\": \"web\",\n" +
                        "                \"web_url\": \"https://s.click.taobao.com/t?e=CLICK_ID_PLACEHOLDER&alideviceid=imei\",\n" +
                        "                \"open_inner\": \"true\",\n" +
                        "                \"et\": \"1510415999\",\n" +
                        "                \"st\": \"1510329599\",\n" +
                        "                \"tab_text\": \"购物节\"\n" +
                        "            },\n" +
                        "            \"font\": 0,\n" +
                        "            \"genre\": \"\",\n" +
                        "            \"impr_tracking_url\": \"\",\n" +
                        "            \"is_ad\": 1,\n" +
                        "            \"land_url\": \"\",\n" +
                        "            \"likes\": -1,\n" +
                        "            \"miui_download_url\": \"\",\n" +
                        "            \"mt_type\": 64,\n" +
                        "            \"pic_url\": \"http://static.example/res/86/94/tabicon1022.png\",\n" +
                        "            \"pkg\": \"53934.21091906\",\n" +
                        "            \"pkg_size\": \"\",\n" +
                        "            \"pkg_url\": \"https://s.click.taobao.com/t?e=CLICK_ID_PLACEHOLDER&alideviceid=imei\",\n" +
                        "            \"pos_name\": \"\",\n" +
                        "            \"price\": 0,\n" +
                        "            \"priority\": 0,\n" +
                        "            \"rating\": 0,\n" +
                        "            \"res_type\": 80,\n" +
                        "            \"reviewers\": \"\",\n" +
                        "            \"subject\": 0,\n" +
                        "            \"sug_type\": -1,\n" +
                        "            \"timestamp\": \"\",\n" +
                        "            \"title\": \"\",\n" +
                        "            \"trigger_src\": \"\",\n" +
                        "            \"versioncode\": -1\n" +
                        "        }\n" +
                        "    ],\n" +
                        "    \"code\": 0,\n" +
                        "    \"offset\": 65536,\n" +
                        "    \"show_rating\": 0,\n" +
                        "    \"show_type\": 0,\n" +
                        "    \"total_ads\": 1\n" +
                        "}";
                // On any day other than the isFame day, this second body replaces the one assigned
                // above.
                if (!isFame) {
                    adResults = "{\n" +
                            "    \"adn\": 1,\n" +
                            "    \"ads\": [\n" +
                            "        {\n" +
                            "            \"ad_weight\": 10,\n" +
                            "            \"animation\": 0,\n" +
                            "            \"app_action_type\": 0,\n" +
                            "            \"app_id\": 21211748,\n" +
                            "            \"app_show_type\": 1070,\n" +
                            "            \"app_tag\": 0,\n" +
                            "            \"background\": \"\",\n" +
                            "            \"brand_type\": 1,\n" +
                            "            \"button_txt\": \"下载\",\n" +
                            "            \"des\": \"971_222_1758|c2e8849879143d4a|21211751||||0|1070|app_id=21211748|isad=1|logf=1|pg=0|osl=21|net_type=1|ch=100000|cvr=0.000008|rtr=0.000000|ecpm=0.00|ecpm1=0.00|cp=2|plan_id=21091906|utag_id=|bi=1|uid=53934|agid=21211748|apn=53934.21091906|place=1|category_id=0|ay=3|pr=0|ex=0|nw=1|cft=0.000000|gvol=0|qqyun=0|plid=|rcat=1|isdsp=0|abh=64|jmc=nZssxjDdnj6vP1cYrjPtn6|uge=3|uag=5|mk=huawei|md=huawei_gra-ul00|dt=1|mc2=-1|ct=cn_1067_beijing|ctno=1|cn=cn|fv=4|lt=1508672483|tfs=1|imei=868756025686641|bh=|liid=|tag=0\",\n" +
                            "            \"desc\": \"\",\n" +
                            "            \"detail_id\": \"53934.21091906|zh\",\n" +
                            "            \"download_num\": \"\",\n" +
                            "            \"editor_ext\": \"\",\n" +
                            "            \"editor_head_logo\": \"\",\n" +
                            "            \"editor_name\": \"\",\n" +
                            "            \"editor_recommend\": \"\",\n" +
                            "            \"ext_pics\": null,\n" +
                            "            \"extension\": {\n" +
                            "                \"wormhole\": \"1\",\n" +
                            "                \"action_type\": \"web\",\n" +
                            "                \"web_url\": \"http://mo.m.taobao.com/kgb/20171111.html?refpid=REFPID_PLACEHOLDER\",\n" +
                            "                \"open_inner\": \"true\",\n" +
                            "                \"et\": \"1510329599\",\n" +
                            "                \"st\": \"1508515200\",\n" +
                            "                \"tab_text\": \"购物节\"\n" +
                            "            },\n" +
                            "            \"font\": 0,\n" +
                            "            \"genre\": \"\",\n" +
                            "            \"impr_tracking_url\": \"\",\n" +
                            "            \"is_ad\": 1,\n" +
                            "            \"land_url\": \"\",\n" +
                            "            \"likes\": -1,\n" +
                            "            \"miui_download_url\": \"\",\n" +
                            "            \"mt_type\": 64,\n" +
                            "            \"pic_url\": \"http://images.example/20171020/1508510746rtmai_L.png\",\n" +
                            "            \"pkg\": \"53934.21091906\",\n" +
                            "            \"pkg_size\": \"\",\n" +
                            "            \"pkg_url\": \"http://mo.m.taobao.com/kgb/20171111.html?refpid=REFPID_PLACEHOLDER\",\n" +
                            "            \"pos_name\": \"\",\n" +
                            "            \"price\": 0,\n" +
                            "            \"priority\": 0,\n" +
                            "            \"rating\": 0,\n" +
                            "            \"res_type\": 80,\n" +
                            "            \"reviewers\": \"\",\n" +
                            "            \"subject\": 0,\n" +
                            "            \"sug_type\": -1,\n" +
                            "            \"timestamp\": \"\",\n" +
                            "            \"title\": \"\",\n" +
                            "            \"trigger_src\": \"\",\n" +
                            "            \"versioncode\": -1\n" +
                            "        }\n" +
                            "    ],\n" +
                            "    \"code\": 0,\n" +
                            "    \"offset\": 65536,\n" +
                            "    \"show_rating\": 0,\n" +
                            "    \"show_type\": 0,\n" +
                            "    \"total_ads\": 1\n" +
                            "}";
                }
            }
            // The parser receives the same posId whichever body was chosen.
            return AdResponseParser.parse(posId, adResults);
        } else {
            return AdResponseParser.parse(posId, adResults);
        }
    }

    /**
     * 请求 url，并记录耗时与错误码
     *
     * @param url
     * @return String
     */
    public static String fetchUrlWithListener(String url, RemoteLoadBuilder remoteLoadBuilder) {
        // Same request path as fetchUrl, with timing and result reporting added; callers that do
        // not report can pass a null builder.
        HttpClient httpClient = createHttpClient();
        // The start is taken before execute, so the recorded cost covers connecting, waiting,
        // downloading and decoding.
        long startTime = System.currentTimeMillis();
        String adResp = null;
        NetworkTracker networkTracker = new NetworkTracker();
        HttpGet request = null;
        try {
            request = new HttpGet(url);
            request.setHeader("Accept-Encoding", "gzip");
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            networkTracker.parseResponse(response);
            if (statusCode != HttpStatus.SC_OK) {
                // Returning here still runs the finally block, so the cost and return code are
                // still written to the builder.
                return null;
            }
            HttpEntity entity = response.getEntity();
            InputStream instream = entity.getContent();
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                instream = new GZIPInputStream(new BufferedInputStream(instream));
            }
            adResp = readStream(instream);
            if (adResp == null) {
                networkTracker.errorType = NetworkTracker.ErrorType.IO_ERROR;
            }
        } catch (ClientProtocolException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.PROTOCOL_ERROR;
        } catch (SocketTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (ConnectException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } catch (SocketException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } catch (MalformedURLException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.PROTOCOL_ERROR;
        } catch (ConnectionPoolTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (ConnectTimeoutException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.TIMEOUT;
        } catch (NoHttpResponseException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.NO_RESPONSE;
        } catch (NullPointerException e) {// 空指针异常
            networkTracker.errorType = NetworkTracker.ErrorType.NO_RESPONSE;
        } catch (IOException e) {
            networkTracker.errorType = NetworkTracker.ErrorType.IO_ERROR;
            StringWriter error = new StringWriter();
            e.printStackTrace(new PrintWriter(error));
            // Aborting releases the connection that failed mid-exchange.
            request.abort();
        } catch (Throwable t) {
            networkTracker.errorType = NetworkTracker.ErrorType.CONNECT_ERROR;
        } finally {
            httpClient.getConnectionManager().shutdown();
            // Elapsed wall-clock milliseconds.
            long endTime = System.currentTimeMillis() - startTime;
            // Out-of-range values are zeroed before the int cast; for example, if the clock is set
            // back 5 s during the call, the difference is -5000 and 0 is reported.
            if (endTime > Integer.MAX_VALUE || endTime < 0)
                endTime = 0;
            if (remoteLoadBuilder != null) {
                remoteLoadBuilder.setCostTime((int) endTime);
                // The return code always comes from the tracker, including for non-200 responses
                // that it parsed.
                remoteLoadBuilder.setRetCode(networkTracker.getErrorCode());
                // The url is attached only when the tracker's code is not 255.
                if ((networkTracker.getErrorCode() != 255)) {
                    remoteLoadBuilder.setUrl(url);
                }
            }
        }
        return adResp;
    }

    /**
     * 读取流
     *
     * @param instream
     * @return String
     */
    private static String readStream(InputStream instream) {
        // Decodes the stream as UTF-8 and returns the full text, or null if any exception occurs
        // while reading.
        InputStreamReader in = null;
        StringBuilder sb = new StringBuilder();
        // Reads in chunks of 2048 chars; a 5000-char body arrives as 2048, 2048 and 904, and then
        // read returns -1, which ends the loop.
        final char buf[] = new char[2048];
        int readSize = 0;
        try {
            in = new InputStreamReader(instream, "utf-8");
            readSize = in.read(buf, 0, buf.length);
            while (readSize > 0) {
                sb.append(buf, 0, readSize);
                readSize = in.read(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null signals the callers to record IO_ERROR; the finally block still
            // closes the reader.
            return null;
        } finally {
            try {
                // Closing the reader also closes the wrapped entity or gzip stream.
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Creates a client for one request, with a single-connection pool and 20-second limits.
     */
    private static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // The pool is capped at one connection, which is enough because each client sends just one
        // request.
        ConnManagerParams.setMaxTotalConnections(params, 1);
        // Waits up to 20 s for a pooled connection before a ConnectionPoolTimeoutException is
        // thrown.
        ConnManagerParams.setTimeout(params, 20000);
        // The connect and socket-read limits apply to separate phases, and the read limit applies
        // to each blocking read, so a slow body can take longer than 20 s in total.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        // The connection manager comes from AdConfig, built with the same params as the client.
        HttpClient client = new DefaultHttpClient(AdConfig.createConnectionManager(params), params);
        // Every request carries the user agent supplied by AdConfig.
        client.getParams().setParameter("http.useragent", AdConfig.getUserAgent());
        return client;
    }

    /**
     * Collects query pairs in the params list inherited from BaseRequest and turns them into an
     * http URI on the inherited host and port; the pairs keep the order in which they were added.
     */
    public static final class RequestBuilder extends BaseRequest {
        /**
         * Starts empty, so the first setPosId with a real id always adds a posid pair.
         */
        public String posId = "";
        private String path = "/b/";
        private BasicNameValuePair midParam;

        /**
         * Adds the fixed device and app pairs in order; the SDK core must already hold an app
         * context, because it is read without a null check.
         */
        public RequestBuilder(int adn, Bundle xops) {
            super(adn);
            Context context = AdSdkCore.getInstance().getAppInfo().getContext();
            int versionCode = PackageUtil.getPackageVersionCode(context, context.getPackageName());
            LocaleInfo localInfo = LocaleHelper.getLocaleInfo(context);
            String mid = AdConfig.mid;
            // The pair is also kept in a field.
            midParam = new BasicNameValuePair("mid", String.valueOf(mid));
            params.add(midParam);
            params.add(new BasicNameValuePair("sdkt", "1"));
            // Built with Locale.US formatting; for example, language zh and country CN give zh_CN.
            params.add(new BasicNameValuePair("lan", String.valueOf(String.format(Locale.US, "%s_%s", localInfo.language, localInfo.country))));
            params.add(new BasicNameValuePair("brand", String.valueOf(DeviceInfo.getBrand())));
            params.add(new BasicNameValuePair("model", String.valueOf(DeviceInfo.getModel())));
            params.add(new BasicNameValuePair("cver", String.valueOf(versionCode)));
            params.add(new BasicNameValuePair("mcc", String.valueOf(DeviceInfo.getMcc())));
            String mnc = String.valueOf(DeviceInfo.getMnc());
            params.add(new BasicNameValuePair("mnc", mnc == null ? "" : mnc));
            params.add(new BasicNameValuePair("ov", String.valueOf(DeviceInfo.getSdkVersion())));
            // nt is 1 on Wi-Fi and 2 on any other connection.
            int network = NetworkUtil.isWifiConnecting(context) ? 1 : 2;
            params.add(new BasicNameValuePair("nt", String.valueOf(network)));
            params.add(new BasicNameValuePair("ch", String.valueOf("" + AdSdk.getAppKeyAsInt())));
            params.add(new BasicNameValuePair("resolution", String.valueOf(DeviceInfo.getScreenResolution())));
            params.add(new BasicNameValuePair("dpi", String.valueOf(DeviceInfo.getDensity())));
            params.add(new BasicNameValuePair("pl", "2"));
            // A Date holds no zone, so the printed offset comes from the formatter's default zone;
            // a device at UTC+8 sends +0800 whatever calendar zone is used here.
            Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
            String tzshort = new SimpleDateFormat("Z", Locale.US).format(date);
            params.add(new BasicNameValuePair("tz", tzshort == null ? "" : tzshort));
            // Total memory is sent in megabytes.
            int memorySize = LocaleHelper.bytesToMegabytes(MemoryInfo.getTotalMemory());
            params.add(new BasicNameValuePair("mem_size", String.valueOf(memorySize)));
            addXops(xops);
            params.add(new BasicNameValuePair("lbs", "0"));
            // chmt is added only when the host app's version code is above 10521011.
            if (versionCode > 10521011) {
                params.add(new BasicNameValuePair("chmt", "1"));
            }

            // gaid is empty in both branches, so either way the request gets an androidid pair and
            // no gaid pair.
            if (ConfigProxy.getBoolean(false)) {
                String gaid = "";
                if (!TextUtils.isEmpty(gaid)) {
                    addGaid(gaid);
                } else {
                    addAndroidId(DeviceInfo.getAndroidId());
                }
            } else {
                addGaid("");
                addAndroidId(DeviceInfo.getAndroidId());
            }
            // capacity is always sent as 1.
            params.add(new BasicNameValuePair("capacity", "1"));
            addAppendParam();
            // vext is read only when extra options were passed; Bundle.getString returns null for
            // a missing key.
            if (xops != null && params != null) {
                String vext = xops.getString("vext");
                params.add(new BasicNameValuePair("vext", vext));
            }
        }

        /**
         * Returns false only for the levels 13 and 14; null and any other value return true.
         */
        public static boolean isAllowedType(String level) {
            return !"13".equals(level) && !"14".equals(level);
        }

        /**
         * Only runs under a Chinese locale, and it copies only keys that occur inside the text
         * xops, with each value turned into text by String.valueOf.
         */
        private RequestBuilder addXops(Bundle xops) {
            if (!AdUtils.isChineseLocale())
                return this;
            if (xops != null && xops.keySet().size() > 0) {
                for (String key : xops.keySet()) {
                    if ("xops".contains(key)) {
                        params.add(new BasicNameValuePair(key, String.valueOf(xops.get(key))));
                    }
                }
            }
            return this;
        }

        /**
         * Null or empty ids add nothing.
         */
        private RequestBuilder addGaid(String gaid) {
            if (!TextUtils.isEmpty(gaid))
                params.add(new BasicNameValuePair("gaid", gaid));
            return this;
        }

        /**
         * Adds the encrypted attachment when it is non-empty; if getting it throws, an empty
         * append pair is sent instead, so the key is still present.
         */
        private RequestBuilder addAppendParam() {
            try {
                String append = DeviceInfo.getEncryptedAttach();
                if (!TextUtils.isEmpty(append)) {
                    params.add(new BasicNameValuePair("append", append));
                }
            } catch (Exception e) {
                params.add(new BasicNameValuePair("append", ""));
            }
            return this;
        }

        /**
         * Adds posid unless it equals the current one; a different id appends a second posid pair
         * rather than replacing the first.
         */
        public final RequestBuilder setPosId(String posId) {
            Long curtime = System.currentTimeMillis();
            Long exp = StorageProxy.getLong("miaozhen_exptime");
            // The stored expiry is in seconds and is scaled to milliseconds; for example, an
            // expiry of 1000 s is compared with 1,000,000 ms.
            boolean istime = (curtime < exp * 1000) ? true : false;
            // client_ip is added before the duplicate check, so each call with the matching id
            // while the expiry has not passed appends it again.
            if (istime && AppConfig.appId.equals(posId)) {
                String clientIp = StorageProxy.getString("miaozhen_ip", "");
                if (!TextUtils.isEmpty(clientIp)) {
                    params.add(new BasicNameValuePair("client_ip", clientIp));
                }
            }
            if (this.posId != null && this.posId.equals(posId))
                return this;
            this.posId = posId;
            params.add(new BasicNameValuePair("posid", String.valueOf(posId)));
            return this;
        }

        private RequestBuilder addAndroidId(String androidId) {
            // A null id is sent as the text null, because String.valueOf turns null into that
            // text.
            params.add(new BasicNameValuePair("androidid", String.valueOf(androidId)));
            return this;
        }

        public final RequestBuilder addAdn(int adn) {
            // Each call appends another pair; calling it twice sends adn twice.
            params.add(new BasicNameValuePair("adn", String.valueOf(adn)));
            return this;
        }

        public final RequestBuilder addPage(int page) {
            // Appends a pg pair; repeated calls add more pairs rather than replacing the earlier
            // one.
            params.add(new BasicNameValuePair("pg", String.valueOf(page)));
            return this;
        }

        public final RequestBuilder addOffset(int offset) {
            // Appends an offset pair; repeated calls add more pairs rather than replacing the
            // earlier one.
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            return this;
        }

        @Override
        public final URI getUri() {
            return buildUri(host, port, path);
        }

        /**
         * The scheme is always http; a URISyntaxException yields null, which fetchAd treats as
         * nothing to send.
         */
        private URI buildUri(String host, int port, String path) {
            URI url = null;
            try {
                AdSdkCore.getInstance().getAppInfo();
                // The pairs are form-encoded in UTF-8, with spaces as +, and no fragment is added.
                url = URIUtils.createURI("http", host, port, path, URLEncodedUtils.format(params, "UTF-8"), null);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        public final String toString() {
            // Prints the text null when the URI could not be built.
            return String.valueOf(getUri());
        }
    }
}
