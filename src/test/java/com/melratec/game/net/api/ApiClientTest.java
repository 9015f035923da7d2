package com.melratec.game.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.sdk.GameSdk;
import app.sdk.ServerHosts;

import com.google.gson.JsonObject;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.net.api.config.NetworkConfig;
import com.melratec.game.standin.StandInServer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's REST client (ApiClient over ApiClients' OkHttp client): every request goes to the one
 * server setting with the app's headers; a method marked @NetworkConfig is sent again while it
 * fails; without a network only the cache may answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    static StandInServer server;

    /** Calls as a service of the app declares them, to a path the server has no answer for. */
    interface Unanswered {
        @NetworkConfig(maxRetries = 2)
        @GET("/no/such/answer")
        Call<ResponseBody> twoRetries();

        @NetworkConfig(retry = true)
        @GET("/no/such/answer")
        Call<ResponseBody> defaultRetries();

        @GET("/no/such/answer")
        Call<ResponseBody> noRetries();
    }

    /** A call to a path whose answer a test serves. */
    interface Served {
        @GET("/served/envelope")
        Call<ApiResponse<JsonObject>> envelope();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    private static Call<ApiResponse<JsonObject>> onlineNum() {
        return ApiClient.createService(GameAPI.baseUrl, GameAPI.class)
                .getOnlineNum(RequestBody.create(MediaType.parse("application/json"), "{\"data\":{}}"));
    }

    @Test
    public void requestsGoToTheServerSettingWithTheAppsHeaders() throws Exception {
        server.takeRequests("/v1/games/getonlinenum");
        AtomicReference<Object> result = new AtomicReference<>();
        enqueue(onlineNum(), result);
        assertTrue(result.get() instanceof Response);
        assertEquals(100, ((Response<ApiResponse<JsonObject>>) result.get()).body().status);

        RecordedRequest request = server.awaitRequest("/v1/games/getonlinenum", 5000);
        assertNotNull(request);
        Context app = GameSdk.getInstance().appContext;
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                request.getHeader("client-ver"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), request.getHeader("sdk-ver"));
        assertEquals(app.getPackageName(), request.getHeader("package-name"));
    }

    @Test
    public void failingCallsAreRepeatedAsTheirNetworkConfigSays() throws Exception {
        Unanswered api = ApiClient.createService(GameAPI.baseUrl, Unanswered.class);
        server.takeRequests("/no/such/answer");
        assertEquals(404, api.twoRetries().execute().code());
        assertEquals(3, server.takeRequests("/no/such/answer").size());

        // retry without a count sends it five more times.
        assertEquals(404, api.defaultRetries().execute().code());
        assertEquals(6, server.takeRequests("/no/such/answer").size());

        // The same service object: the retrying clients of the methods above stay theirs.
        assertEquals(404, api.noRetries().execute().code());
        assertEquals(1, server.takeRequests("/no/such/answer").size());
    }

    @Test
    public void anAnswerWithAnEmptyMessageKeepsItsData() throws Exception {
        server.serveFile("/served/envelope", "{\"status\":100,\"msg\":\"\",\"data\":{\"num\":7}}".getBytes("UTF-8"));
        ApiResponse<JsonObject> body = ApiClient.createService(GameAPI.baseUrl, Served.class).envelope().execute().body();
        assertEquals(100, body.status);
        assertEquals(7, body.data.get("num").getAsInt());
    }

    @Test
    public void serverDownReachesTheCallbackAsAFailure() throws Exception {
        String base = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        try {
            AtomicReference<Object> result = new AtomicReference<>();
            enqueue(onlineNum(), result);
            assertTrue(String.valueOf(result.get()), result.get() instanceof IOException);
        } finally {
            ServerHosts.baseUrl = base;
        }
    }

    @Test
    public void withoutANetworkOnlyTheCacheMayAnswer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) GameSdk.getInstance().appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = Shadows.shadowOf(cm);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadow.setActiveNetworkInfo(null);
        try {
            server.takeRequests("/v1/games/getonlinenum");
            Response<ApiResponse<JsonObject>> response = onlineNum().execute();
            // Nothing cached for this post: OkHttp's "unsatisfiable request" answer, and no request sent.
            assertEquals(504, response.code());
            assertNull(server.awaitRequest("/v1/games/getonlinenum", 500));
        } finally {
            // The app keeps the context it started with: later tests of this run share its network.
            shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadow.setActiveNetworkInfo(active);
        }
    }

    /** ApiClient.enqueue as the app's callers use it; the callback's result or failure. */
    private static <T> void enqueue(Call<T> call, AtomicReference<Object> result) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ApiClient.enqueue(call, new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                result.set(response);
                done.countDown();
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                result.set(t);
                done.countDown();
            }
        });
        // Callbacks come on the main thread, as on Android.
        long end = System.currentTimeMillis() + 20000;
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, done.getCount());
    }
}
