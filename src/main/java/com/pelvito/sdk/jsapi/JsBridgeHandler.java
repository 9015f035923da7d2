/*
 * Serves the page's JS bridge requests: each public method parses a JSON string, calls SDK clients
 * that were taken from SdkRegistry when the handler was built, and answers through a
 * CallBackFunction with short string codes. Replies that go through sendResult are posted to the
 * main thread, so they arrive after the method has returned; each handler itself returns null. Ad
 * work goes to the ClientListener, which must be present. Level and log data go to
 * ClientCallbacks, which is checked for null. reportOnce holds one flag for the whole handler, so
 * only the first rewarded-ad request makes an onShareRequest call.
 */
package com.pelvito.sdk.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.pelvito.sdk.SdkConfig;
import com.pelvito.sdk.availability.AvailabilityChecker;
import com.pelvito.sdk.h5platform.client.ClientCallbacks;
import com.pelvito.sdk.h5platform.client.ClientListener;
import com.pelvito.sdk.h5platform.client.SdkRegistry;
import com.pelvito.sdk.marker.Marker;
import com.pelvito.sdk.params.ParamSource;
import com.pelvito.sdk.support.SupportChecker;

public class JsBridgeHandler {

    private static final String TAG = "c";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewBridge activityHolder;
    private boolean lbReported = false;

    /**
     * Field initializers run before the constructor body, so the null check on adClient below sees
     * these values.
     */
    ClientCallbacks sdkClient = SdkRegistry.getInstance().clientCallbacks;
    AvailabilityChecker shareClient = SdkRegistry.getInstance().availabilityChecker;
    Marker statClient = SdkRegistry.getInstance().marker;
    ParamSource loginClient = SdkRegistry.getInstance().paramSource;
    ClientListener adClient = SdkRegistry.getInstance().clientListener;
    SupportChecker rankClient = SdkRegistry.getInstance().supportChecker;

    public static String getDefaultValue() {
        return null;
    }

    public JsBridgeHandler(WebViewBridge activityHolder) {
        this.activityHolder = activityHolder;
        // The rewarded-ad methods and reportOnce call adClient without a check, so construction
        // fails without it.
        if (adClient == null) {
            throw new RuntimeException("ClientListener don't allowed null.");
        }
    }

    /**
     * Replies with a JSON object whose "data" entry is the request's data as a string. For
     * example, {"interfaceName":"x","data":5} gives {"data":"5"}, and with no data it gives {}.
     * There is no reply if interfaceName is missing or the JSON is invalid.
     */
    public final String handleGetData(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            if (!json.has("interfaceName")) return null;
            String interfaceType = String.valueOf(json.get("interfaceName"));
            String result = null;
            if (json.has("data")) result = String.valueOf(json.get("data"));
            Map<String, String> retObj = new HashMap<>();
            if (!TextUtils.isEmpty(result)) retObj.put("data", result);
            sendResult(callback, new Gson().toJson(retObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * param 1 and 4 choose type "1", 5 and 6 choose "2", and anything else leaves null. The
     * callback can fire several times: "2" on start and on stop, "1" on pause, and "0" on resume
     * only if onStart never came.
     */
    public final String showRewardedAd(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            int param = 0;
            // getInt throws JSONException for a non-numeric value, which ends in a "0" reply.
            if (json.has("param")) param = json.getInt("param");
            final String adType;
            if (param == 1) {
                adType = "1";
                reportOnce("gamekey_lb_pinao");
            } else if (param == 4) {
                adType = "1";
                reportOnce("gamekey_lb_softgame");
            } else if (param == 5) {
                adType = "2";
                reportOnce("gamekey_lb_softgame");
            } else if (param == 6) {
                adType = "2";
                reportOnce("gamekey_lb_pinao");
            } else {
                adType = null;
            }
            if (adClient.hasAd(adType, "default")) {
                adClient.showAd(adType, "default", new GameLifecycleListener() {
                    private boolean started = false;
                    @Override
                    public void onStart() {
                        sendResult(callback, "2");
                        started = true;
                    }
                    @Override
                    public void onPause() {
                        sendResult(callback, "1");
                    }
                    @Override
                    public void onResume() {
                        if (!started) sendResult(callback, "0");
                    }
                    @Override
                    public void onStop() {
                        sendResult(callback, "2");
                    }
                });
            } else {
                // With no ad ready, a load is started and "0" is sent at once, so the page has to
                // ask again later.
                adClient.loadAd(adType, "default", null);
                sendResult(callback, "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callback, "0");
        }
        return null;
    }

    /**
     * Uses the same param-to-type mapping and one-time report as showRewardedAd, but only asks
     * whether an ad is ready, replying "1" or "0". Invalid JSON replies "0".
     */
    public final String checkRewardedAd(String data, CallBackFunction callback) {
        String adType = null;
        try {
            JSONObject json = new JSONObject(data);
            int param = 0;
            if (json.has("param")) param = (int) json.get("param");
            if (param == 1) {
                adType = "1";
                reportOnce("gamekey_lb_pinao");
            } else if (param == 4) {
                adType = "1";
                reportOnce("gamekey_lb_softgame");
            } else if (param == 6) {
                adType = "2";
                reportOnce("gamekey_lb_pinao");
            } else if (param == 5) {
                adType = "2";
                reportOnce("gamekey_lb_softgame");
            }
            if (adClient.hasAd(adType, "default")) {
                sendResult(callback, "1");
            } else {
                sendResult(callback, "0");
            }
        } catch (JSONException e) {
            sendResult(callback, "0");
        }
        return null;
    }

    public static String logInfo(String data) {
        Log.i(TAG, data);
        return null;
    }

    /**
     * Missing keys reach onLogEvent as empty strings and false. No reply is sent.
     */
    public final String saveGameData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String key = json.optString("table");
            String value = json.optString("data");
            boolean force = json.optBoolean("force");
            if (sdkClient != null) {
                sdkClient.onLogEvent(key, value, force);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replies "1" for any parsable JSON and sends no reply for invalid JSON.
     */
    public final String initAppId(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String appId = json.optString("appId");
            sendResult(callback, "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only reply is "0" when there is no activity. A null shareClient, empty data, or a
     * missing or empty game_name returns with no reply.
     */
    public final String handleGameNameCheck(String data, CallBackFunction callback) {
        if (shareClient == null) return null;
        if (TextUtils.isEmpty(data)) return null;
        if (getActivity() == null) {
            sendResult(callback, "0");
            return null;
        }
        String gameName = null;
        try {
            JSONObject json = new JSONObject(data);
            if (!json.has("game_name")) return null;
            gameName = json.getString("game_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(gameName)) return null;
        if (SdkConfig.gameNames.contains(gameName)) {
            getActivity();
            new Object() {};
        }
        return null;
    }

    /**
     * Asks the launcher to pin a home-screen shortcut that opens this game page again with the
     * activity's own intent. data may name the label as "title"; else the activity's title is
     * used. Replies "1" when the request was made, "0" when it could not be.
     */
    public final String addDesktopShortcut(String data, CallBackFunction callback) {
        Activity activity = getActivity();
        if (activity == null) {
            sendResult(callback, "0");
            return null;
        }
        String label = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                // optString with a null fallback yields null when "title" is absent; an empty
                // title is replaced below as well.
                label = new JSONObject(data).optString("title", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(label)) {
            label = String.valueOf(activity.getTitle());
        }
        // A copy of the activity's intent, aimed explicitly at this activity class and given
        // ACTION_VIEW, because a shortcut intent must carry an action.
        Intent launch = new Intent(activity.getIntent()).setClass(activity, activity.getClass())
                .setAction(Intent.ACTION_VIEW);
        // An icon of 0 means the application has no icon resource, so the system default icon is
        // used.
        int icon = activity.getApplicationInfo().icon != 0
                ? activity.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        boolean requested = false;
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
            // The shortcut id comes from the label, so pinning again with the same label reuses
            // the id; for example, the label "Knife" gives "game_Knife".
            ShortcutInfo info = new ShortcutInfo.Builder(activity, "game_" + label)
                    .setShortLabel(label)
                    .setIcon(Icon.createWithResource(activity, icon))
                    .setIntent(launch)
                    .build();
            // true means the pin request reached the launcher, not that the user accepted it.
            requested = shortcutManager.requestPinShortcut(info, null);
        }
        sendResult(callback, requested ? "1" : "0");
        return null;
    }

    /**
     * Unlike reportOnce, this forwards gameId to onShareRequest on every call, then replies "1".
     * Invalid JSON gets no reply.
     */
    public final String setGameId(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String cpKey = json.optString("cpKey");
            String gameId = json.optString("gameId");
            if (adClient != null) {
                adClient.onShareRequest(gameId);
            }
            sendResult(callback, "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite its name, this starts a load. The reply is "1" on start; each progress code is
     * mapped by AdCodeMapper, so 1001 and 1002 pass through and any other code becomes "1000".
     */
    public final String showAd(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String adType = json.optString("adType");
            String scene = json.optString("gameScene");
            // An empty or absent gameScene falls back to "default"; an absent adType stays as "".
            if (TextUtils.isEmpty(scene)) scene = "default";
            if (adClient != null) {
                adClient.loadAd(adType, scene, new ValueListener() {
                    @Override
                    public void onStart() {
                        sendResult(callback, "1");
                    }
                    @Override
                    public void onProgress(int code) {
                        sendResult(callback, AdCodeMapper.toResultCode(code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replies "1" when the ad for this type and scene is ready, and "0" otherwise, including when
     * the JSON is invalid.
     */
    public final String isAdReady(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String adType = json.optString("adType");
            String scene = json.optString("gameScene");
            if (TextUtils.isEmpty(scene)) scene = "default";
            if (adClient == null) {
                sendResult(callback, "0");
                return null;
            }
            if (adClient.hasAd(adType, scene)) {
                sendResult(callback, "1");
            } else {
                sendResult(callback, "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callback, "0");
        }
        return null;
    }

    /**
     * Uses the same reply codes as showRewardedAd, but takes adType directly from the JSON, skips
     * the readiness check and makes no one-time report.
     */
    public final String showVideoAd(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String adType = json.optString("adType");
            String scene = json.optString("gameScene");
            if (TextUtils.isEmpty(scene)) scene = "default";
            if (adClient != null) {
                adClient.showAd(adType, scene, new GameLifecycleListener() {
                    private boolean started = false;
                    @Override
                    public void onStart() {
                        sendResult(callback, "2");
                        started = true;
                    }
                    @Override
                    public void onPause() {
                        sendResult(callback, "1");
                    }
                    @Override
                    public void onResume() {
                        if (!started) sendResult(callback, "0");
                    }
                    @Override
                    public void onStop() {
                        sendResult(callback, "2");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callback, "0");
        }
        return null;
    }

    /**
     * Replies "1" directly on the calling thread instead of through sendResult, so callback must
     * not be null here.
     */
    public static String openLeaderboard(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String id = json.optString("leaderboardID");
            callback.onCallBack("1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like openLeaderboard, this replies "1" synchronously and needs a non-null callback.
     */
    public static String submitScore(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String lbId = json.optString("leaderboardID");
            long score = json.optLong("score");
            callback.onCallBack("1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes mode, score, level and is_pass to applyViewport in that order; missing fields default
     * to 0 and false. "1" is sent even when sdkClient is null.
     */
    public final String saveLevelProgress(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            int type = json.optInt("mode");
            int category = json.optInt("score");
            int scoreVal = json.optInt("level");
            boolean result = json.optBoolean("is_pass");
            if (sdkClient != null) {
                sdkClient.applyViewport(type, category, scoreVal, result);
            }
            sendResult(callback, "1");
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callback, "0");
        }
        return null;
    }

    /**
     * The same fields and defaults as saveLevelProgress, sent to applyLayout instead.
     */
    public final String saveLevelResult(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            int type = json.optInt("mode");
            int category = json.optInt("score");
            int scoreVal = json.optInt("level");
            boolean result = json.optBoolean("is_pass");
            if (sdkClient != null) {
                sdkClient.applyLayout(type, category, scoreVal, result);
            }
            sendResult(callback, "1");
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(callback, "0");
        }
        return null;
    }

    // ---- package-accessible helpers for inner classes ----

    final Activity getActivity() {
        // Returns null when there is no holder or the holder has no activity.
        if (activityHolder == null) return null;
        return activityHolder.getActivity();
    }

    final void sendResult(final CallBackFunction callback, final String result) {
        // A null callback drops the reply silently.
        if (callback == null) return;
        // Replies are posted to the main thread in call order, so one callback's results arrive in
        // the order they were sent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(result);
            }
        });
    }

    /**
     * A single flag covers every key. For example, checkRewardedAd with param 1 and then
     * showRewardedAd with param 4 sends only "gamekey_lb_pinao".
     */
    final void reportOnce(String key) {
        if (!lbReported) {
            lbReported = true;
            adClient.onShareRequest(key);
        }
    }
}
