package com.cmcm.ad.market;

import static com.cmcm.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.ad.AdTestSupport;
import com.cmcm.ad.R;
import com.cmcm.ad.market.activity.MarketAppWebActivity;
import com.cmcm.ad.market.widget.AppWebView;
import com.cmcm.ad.utils.WebViewCacheUtils;
import com.melratec.game.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The market web page as an ad's landing page (loading, progress, the error view when the page's
 * server is down) and its JS bridge "android" called as the page's script calls it.
 * The page builds its WebView only where the old WebView's cache database opens; its name is a
 * blanked literal in this checkout, so these tests run on a device that holds that database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MarketWebPageTest.DeviceWithWebViewCache.class,
        instrumentedPackages = "com.cmcm.ad.utils.WebViewCacheUtils")
public class MarketWebPageTest {
    /** A device where /data/data/(package)/databases/webviewCache.db exists. */
    @Implements(value = WebViewCacheUtils.class, isInAndroidSdk = false)
    public static class DeviceWithWebViewCache {
        @Implementation
        public static boolean isWebViewCacheCleared(Context context) {
            return false;
        }
    }

    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void useThisTestsApp() {
        AdTestSupport.useThisTestsApp();
    }

    static MarketAppWebActivity open(Intent intent) {
        return Robolectric.buildActivity(MarketAppWebActivity.class, intent).setup().get();
    }

    static WebView webViewOf(Activity page) {
        return (WebView) ((android.view.ViewGroup) page.findViewById(R.id.webviewLayout)).getChildAt(0);
    }

    @Test
    public void anAdLandingPageLoadsShowsItsProgressAndTheErrorViewWhenItsServerIsDown() {
        Application app = RuntimeEnvironment.getApplication();
        String landing = server.url("/ad/land/3535181-1");
        // As the ad click handler opens a landing page: from the application context.
        MarketAppWebActivity.openAdWebPage(app, landing, "3535181", "Ad 3535181-1", "{\"app_show_type\":50001}");
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MarketAppWebActivity page = open(started);

        WebView webView = webViewOf(page);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertEquals(landing, shadow.getLastLoadedUrl());
        assertEquals("Ad 3535181-1", ((TextView) page.findViewById(R.id.custom_title_txt)).getText().toString());
        // An ad's page adds no bridge.
        assertEquals(null, shadow.getJavascriptInterface("android"));

        View container = page.findViewById(R.id.webviewLayout);
        View loading = page.findViewById(R.id.viewflipper_layout);
        ProgressBar progress = page.findViewById(R.id.progressbar_Horizontal);
        View error = page.findViewById(R.id.refresh_notify_view);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, landing, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, container.getVisibility());
        // Early progress is shown faster (30 → 36); past half the page shows.
        shadow.getWebChromeClient().onProgressChanged(webView, 30);
        assertEquals(36, progress.getProgress());
        assertEquals(View.INVISIBLE, container.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(66, progress.getProgress());
        assertEquals(View.VISIBLE, container.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageFinished(webView, landing);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A page that finishes with no network up shows the error view.
        android.net.ConnectivityManager network = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        client.onPageFinished(webView, landing);
        assertEquals(View.VISIBLE, error.getVisibility());
        Shadows.shadowOf(network).setActiveNetworkInfo(up);

        // The page's server is down: the WebView reports the failed connection.
        client.onPageStarted(webView, landing, null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", landing);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(((TextView) ((android.view.ViewGroup) error).getChildAt(1)).getText().length() > 0);

        // Back with no history closes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** A page opened with a bridge mode (is_raiders 5) and the bridge the activity added. */
    static MarketAppWebActivity bridgePage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketAppWebActivity.class);
        intent.putExtra("app_web_url", url);
        intent.putExtra("is_raiders", 5);
        return open(intent);
    }

    static AppWebView.JsBridge bridgeOf(Activity page) {
        Object bridge = Shadows.shadowOf(webViewOf(page)).getJavascriptInterface("android");
        assertNotNull(bridge);
        return (AppWebView.JsBridge) bridge;
    }

    @Test
    public void theBridgeAnswersInstallChecksDeviceInfoToastsAndClosesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
        String url = server.url("/ad/land/page-1");
        MarketAppWebActivity page = bridgePage(url);
        // A bridge mode asks for the page in the user's language and says whether its app is installed.
        assertEquals(url + "?language=&isinstall=false", Shadows.shadowOf(webViewOf(page)).getLastLoadedUrl());
        AppWebView.JsBridge js = bridgeOf(page);

        JSONObject check = new JSONObject(js.checkInstall("[\"com.example.installed\",\"com.example.absent\",7]"));
        assertEquals(2, check.length());
        assertTrue(check.getBoolean("com.example.installed"));
        assertFalse(check.getBoolean("com.example.absent"));
        assertEquals(null, js.checkInstall(""));
        assertTrue(js.isPkInstall("com.example.installed"));
        assertFalse(js.isPkInstall("com.example.absent"));

        Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimOperator("46001");
        JSONObject device = new JSONObject(js.getDeviceinfo());
        assertEquals(1, device.getInt("apiVersion"));
        assertEquals(35, device.getInt("ov"));
        // An English-language device: mid 104 (108 for Chinese).
        assertEquals("104", device.getString("mid"));
        assertEquals("460", device.getString("mcc"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, device.getInt("cver"));
        assertTrue(device.has("nt"));

        js.showToast("Saved");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        assertFalse(page.isFinishing());
        js.toFinishAct();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void modesAddTheDeviceToTheAddressOrTheirUserAgent() throws Exception {
        String url = server.url("/ad/land/page-4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketAppWebActivity.class)
                .putExtra("app_web_url", url + "/").putExtra("is_raiders", 1);
        Uri loaded = Uri.parse(Shadows.shadowOf(webViewOf(open(intent))).getLastLoadedUrl());
        // Mode 1: the device info as a query parameter (the trailing slash dropped).
        assertEquals(url, loaded.buildUpon().clearQuery().build().toString());
        assertEquals(1, new JSONObject(loaded.getQueryParameter("deviceInfo")).getInt("apiVersion"));
        assertEquals("false", loaded.getQueryParameter("isinstall"));

        // Mode 10: the ad SDK's user agent marked "CM", its own title, and the bridge.
        MarketAppWebActivity page = open(new Intent(RuntimeEnvironment.getApplication(), MarketAppWebActivity.class)
                .putExtra("app_web_url", url).putExtra("is_raiders", 10));
        assertTrue(webViewOf(page).getSettings().getUserAgentString().endsWith("CM"));
        assertEquals(page.getString(R.string.cm_knowledge),
                ((TextView) page.findViewById(R.id.custom_title_txt)).getText().toString());
        bridgeOf(page);
    }

    @Test
    public void anAppClickedOnThePageOpensItsWebPageAndIsReported() throws Exception {
        MarketAppWebActivity page = bridgePage(server.url("/ad/land/page-2"));
        AppWebView.JsBridge js = bridgeOf(page);
        String inner = server.url("/ad/land/inner-1");
        JSONObject ad = new JSONObject()
                .put("title", "Inner page").put("pkg", "com.example.inner").put("app_show_type", 50001)
                .put("action_type", "web").put("open_inner", "true").put("web_url", inner)
                .put("click_tracking_url", new org.json.JSONArray().put(new JSONObject().put("url", server.url("/ad/click/inner-1"))));
        server.takeRequests("/ad/click/inner-1");
        assertTrue(js.onClickCmApp(ad.toString(), 0));

        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(inner, next.getStringExtra("app_web_url"));
        assertEquals("Inner page", next.getStringExtra("app_web_title"));
        assertEquals("{\"app_show_type\":50001}", next.getStringExtra("app_append_msg"));
        // The ad's click tracking URL is pinged.
        assertNotNull(server.awaitRequest("/ad/click/inner-1", 10000));
        // Text that is no ad JSON is refused.
        assertFalse(js.onClickCmApp("not json", 0));
    }

    /** The picker's documents: one image, its file path in the media store's _data column. */
    public static final class PickedImages extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if ("42".equals(args[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The page asks to upload an image; the user picks one; returns the script the page is sent. */
    static String uploadPicked(String uploadUrl) throws Exception {
        MarketAppWebActivity page = bridgePage(server.url("/ad/land/page-3"));
        WebView webView = webViewOf(page);
        bridgeOf(page).webViewJsUploadImg(uploadUrl, "onUploadProgress", "onUploaded");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(105, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        Shadows.shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowWebView shadow = Shadows.shadowOf(webView);
        assertTrue(waitFor(() -> String.valueOf(shadow.getLastLoadedUrl()).startsWith("javascript: onUploaded("), 20000));
        return shadow.getLastLoadedUrl();
    }

    @Test
    public void aPickedImageIsUploadedAndThePageGetsTheAnswerOrTheFailureTextWhenTheServerIsDown() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PickedImages.path = image.getPath();
        Robolectric.setupContentProvider(PickedImages.class, MediaStore.AUTHORITY);

        server.takeRequests("/ad/upload");
        String script = uploadPicked(server.url("/ad/upload?uid=7"));
        RecordedRequest post = server.awaitRequest("/ad/upload", 5000);
        assertEquals("POST", post.getMethod());
        assertEquals("7", post.getRequestUrl().queryParameter("uid"));
        assertNotNull(post.getRequestUrl().queryParameter("timestamp"));
        assertTrue(post.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = post.getBody().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"aws_upload_file\";filename=\"a.jpg\""));
        // The server's JSON answer goes to the page's callback as an object.
        JSONObject answer = new JSONObject(script.substring("javascript: onUploaded(".length(), script.length() - 2));
        assertEquals(0, answer.getInt("code"));
        assertTrue(script.endsWith(");"));

        // Server down: the callback gets the failure text, quoted, so the script still runs.
        assertEquals("javascript: onUploaded(\"upload fail!\");", uploadPicked("http://127.0.0.1:1/ad/upload?uid=7"));
    }
}
