/*
 * WebView bridge for H5 games. initWebView enables JavaScript and DOM storage, creates the
 * BridgeDelegate whose JsBridgeHandler does the work, registers a fixed list of handler names on
 * the BridgeWebView, and calls three JavaScript functions with a greeting, the OS API level and
 * the app id. Every registered name goes to the single messageHandler, which dispatches on the
 * name. Each branch either hands off to JsBridgeHandler, fires a ClientCallbacks game event, or
 * replies through the callback itself. initWebView has to run before the page calls any handler,
 * since it creates the delegate.
 */
package com.pelvito.sdk.jsapi;

import android.os.Build;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.pelvito.sdk.h5platform.client.ClientCallbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class GameJsBridge extends WebViewBridge {
    private String appId;
    /**
     * Dispatch for all JS calls. Yes/no answers come back as "1" or "0", and "0" also stands for
     * no data; several branches, such as the game session events, send no reply at all.
     */
    private MessageHandler messageHandler = new MessageHandler() {

        @Override
        public final void handle(String handlerName, String data, CallBackFunction callback) {
            // delegate is read when a call arrives, not when this anonymous class is built, so
            // declaring it after this field works as long as initWebView has set it.
            JsBridgeHandler jsBridgeHandler = delegate.controller;
            // Example: when sdkClient returns a map with level=3, the page receives the JSON
            // {"level":3}; with no sdkClient or no live activity it receives "0".
            if ("onInit".equals(handlerName)) {
                Map<String, Object> params;
                if (jsBridgeHandler.sdkClient != null && jsBridgeHandler.getActivity() != null) {
                    ClientCallbacks clientCallbacks = jsBridgeHandler.sdkClient;
                    jsBridgeHandler.getActivity().getIntent();
                    params = clientCallbacks.getParams();
                } else {
                    params = null;
                }
                jsBridgeHandler.sendResult(callback, params == null ? "0" : new Gson().toJson(params));
                return;
            }
            if ("onGameX".equals(handlerName)) {
                jsBridgeHandler.handleGetData(data, callback);
                return;
            }
            // The game session events here only notify ClientCallbacks when one is registered, and
            // they never reply to the page.
            if ("onStartGame".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onGameStart();
                }
                return;
            }
            if ("onGameOver".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onGameOver();
                }
                return;
            }
            if ("onPauseGame".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onGamePause();
                }
                return;
            }
            if ("onResumeGame".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onGameResume();
                }
                return;
            }
            if ("actionLogcat".equals(handlerName)) {
                JsBridgeHandler.logInfo(data);
                return;
            }
            if ("actionShowAdvertisement".equals(handlerName)) {
                jsBridgeHandler.showRewardedAd(data, callback);
                return;
            }
            if ("actionHasAdvertisement".equals(handlerName)) {
                jsBridgeHandler.checkRewardedAd(data, callback);
                return;
            }
            // Both advertisement calls first pass a fixed key to reportOnce and then use placement
            // "0" and type "default"; this branch asks adClient to show an ad, and
            // actionPreLoadAdvertisement asks it to load one.
            if ("actionLoadAdvertisement".equals(handlerName)) {
                jsBridgeHandler.reportOnce("gamekey_lb_pinao");
                jsBridgeHandler.adClient.showAd("0", "default", new AdShowCallback(jsBridgeHandler, callback));
                return;
            }
            if ("actionReportData".equals(handlerName)) {
                jsBridgeHandler.saveGameData(data);
                return;
            }
            if ("actionPreLoadAdvertisement".equals(handlerName)) {
                jsBridgeHandler.reportOnce("gamekey_lb_softgame");
                jsBridgeHandler.adClient.loadAd("0", "default", new AdRequestCallback(jsBridgeHandler, callback));
                return;
            }
            if ("actionAddDesktopShortCut".equals(handlerName)) {
                jsBridgeHandler.addDesktopShortcut(data, callback);
                return;
            }
            if ("actionLaunchPurchase".equals(handlerName)) {
                jsBridgeHandler.handleGameNameCheck(data, callback);
                return;
            }
            // data is replaced by the answer: "1" when shareClient reports itself available,
            // otherwise "0", including when no shareClient is registered.
            if ("actionIsIabAvailable".equals(handlerName)) {
                if (jsBridgeHandler.shareClient != null) {
                    data = jsBridgeHandler.shareClient.isAvailable() ? "1" : "0";
                } else {
                    data = "0";
                }
                jsBridgeHandler.sendResult(callback, data);
                return;
            }
            // Nothing is replied here; the DelayedTaskHolder is given the callback, and with no
            // statClient the page gets no reply.
            if ("actionLoadPromotData".equals(handlerName)) {
                if (jsBridgeHandler.statClient != null) {
                    new DelayedTaskHolder(jsBridgeHandler, callback);
                }
                return;
            }
            // Replies "0" at once when no activity is alive; with an activity and a loginClient
            // the callback goes to DelayedTaskHolder2, and with no loginClient there is no reply.
            if ("actionFBLogin".equals(handlerName)) {
                if (jsBridgeHandler.getActivity() == null) {
                    jsBridgeHandler.sendResult(callback, "0");
                    return;
                }
                if (jsBridgeHandler.loginClient != null) {
                    jsBridgeHandler.getActivity();
                    new DelayedTaskHolder2(jsBridgeHandler, callback);
                }
                return;
            }
            // Sends loginClient's params as JSON, or "0" when they are null; with no loginClient
            // the page gets no reply.
            if ("actionFBLoginStat".equals(handlerName)) {
                if (jsBridgeHandler.loginClient != null) {
                    Map<String, Object> loginParams = jsBridgeHandler.loginClient.getParams();
                    jsBridgeHandler.sendResult(callback, loginParams == null ? "0" : new Gson().toJson(loginParams));
                }
                return;
            }
            if ("actionGetCloudValue".equals(handlerName)) {
                JsBridgeHandler.getDefaultValue();
                return;
            }
            // The reply is null when an sdkClient is registered and an empty string otherwise.
            if ("actionGameExtraInfo".equals(handlerName)) {
                jsBridgeHandler.sendResult(callback, jsBridgeHandler.sdkClient != null ? null : "");
                return;
            }
            if ("onInitialize".equals(handlerName)) {
                jsBridgeHandler.setGameId(data, callback);
                return;
            }
            if ("actionLoadAd".equals(handlerName)) {
                jsBridgeHandler.showAd(data, callback);
                return;
            }
            if ("actionHasAd".equals(handlerName)) {
                jsBridgeHandler.isAdReady(data, callback);
                return;
            }
            if ("actionShowAd".equals(handlerName)) {
                jsBridgeHandler.showVideoAd(data, callback);
                return;
            }
            if ("actionSysShare".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onShare(data);
                }
                return;
            }
            // Answers "1" only when rankClient exists and isSupported returns true; a missing
            // rankClient and an unsupported one both answer "0".
            if ("actionSupportLeaderboard".equals(handlerName)) {
                if (jsBridgeHandler.rankClient != null) {
                    if (jsBridgeHandler.rankClient.isSupported()) {
                        jsBridgeHandler.sendResult(callback, "1");
                        return;
                    } else {
                        jsBridgeHandler.sendResult(callback, "0");
                        return;
                    }
                } else {
                    jsBridgeHandler.sendResult(callback, "0");
                }
                return;
            }
            if ("actionShowLeaderboard".equals(handlerName)) {
                JsBridgeHandler.openLeaderboard(data, callback);
                return;
            }
            if ("actionSubmitScore".equals(handlerName)) {
                JsBridgeHandler.submitScore(data, callback);
                return;
            }
            if ("actionUploadScore".equals(handlerName)) {
                jsBridgeHandler.saveLevelProgress(data, callback);
                return;
            }
            if ("onGameLoadCompleted".equals(handlerName)) {
                if (jsBridgeHandler.sdkClient != null) {
                    jsBridgeHandler.sdkClient.onGameLoaded();
                }
                return;
            }
            if ("actionUploadScoreImmediate".equals(handlerName)) {
                jsBridgeHandler.saveLevelResult(data, callback);
                return;
            }

            // Reached only for a name with no branch above; every name registered in initWebView
            // has a branch, so the list there and this chain must be changed together.
            callback.onCallBack("current sdk version no such handle name.");
        }
    };
    /**
     * Created in initWebView; holds the JsBridgeHandler that every branch of messageHandler uses.
     */
    BridgeDelegate delegate;

    /**
     * appId is kept for the functionInJsAppId call made in initWebView.
     */
    public GameJsBridge(BridgeWebView bridgeWebView, String appId) {
        super(bridgeWebView);
        this.appId = appId;
    }

    @Override
    public final void initWebView() {
        // JavaScript must be on for the page to reach the bridge; DOM storage lets the game use
        // web storage, and overview mode fits a wide page to the screen width.
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // The delegate must exist before registerHandlers, because a registered handler can fire
        // as soon as the page calls it.
        this.delegate = new BridgeDelegate(this);
        // Each name here becomes one bridge handler routed to messageHandler; a name left out of
        // this list never reaches the dispatch chain, even when a branch exists for it.
        ArrayList arrayList = new ArrayList();
        arrayList.add("onGameX");
        arrayList.add("onInit");
        arrayList.add("onStartGame");
        arrayList.add("onStartGame");
        arrayList.add("onGameOver");
        arrayList.add("onPauseGame");
        arrayList.add("onResumeGame");
        arrayList.add("actionLogcat");
        arrayList.add("actionPreLoadAdvertisement");
        arrayList.add("actionLoadAdvertisement");
        arrayList.add("actionShowAdvertisement");
        arrayList.add("actionHasAdvertisement");
        arrayList.add("actionReportData");
        arrayList.add("actionAddDesktopShortCut");
        arrayList.add("actionLaunchPurchase");
        arrayList.add("actionIsIabAvailable");
        arrayList.add("actionLoadPromotData");
        arrayList.add("actionFBLogin");
        arrayList.add("actionFBLoginStat");
        arrayList.add("actionGetCloudValue");
        arrayList.add("actionGameExtraInfo");
        arrayList.add("actionSysShare");

        arrayList.add("onInitialize");
        arrayList.add("actionLoadAd");
        arrayList.add("actionHasAd");
        arrayList.add("actionShowAd");
        arrayList.add("actionSupportLeaderboard");
        arrayList.add("actionShowLeaderboard");
        arrayList.add("actionSubmitScore");
        arrayList.add("actionUploadScore");
        arrayList.add("onGameLoadCompleted");
        arrayList.add("actionUploadScoreImmediate");
        registerHandlers(arrayList, this.messageHandler);
        // These three calls send values to named JavaScript functions and ignore the replies; the
        // OS value is the API level as a decimal string, such as "30" for API level 30.
        callJs("functionInJs", "i am from android client", new CallBackFunction() {
            @Override
            public final void onCallBack(String response) {
            }
        });
        callJs("functionInJsOsVersion", String.valueOf(Build.VERSION.SDK_INT), new CallBackFunction() {
            @Override
            public final void onCallBack(String response) {
            }
        });
        callJs("functionInJsAppId", this.appId, new CallBackFunction() {
            @Override
            public final void onCallBack(String response) {
            }
        });
    }

    /**
     * Each name gets its own BridgeHandler that captures the name, so the one shared
     * messageHandler can tell which JS call arrived; a null messageHandler registers nothing.
     */
    private void registerHandlers(ArrayList<String> arrayList, MessageHandler messageHandler) {
        if (messageHandler != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                final String handlerName = (String) it.next();
                BridgeWebView bridgeWebView = this.webView;
                BridgeHandler bridgeHandler = new BridgeHandler() {
                    @Override
                    public final void handler(String data, CallBackFunction callback) {
                        messageHandler.handle(handlerName, data, callback);
                    }
                };
                bridgeWebView.registerHandler(handlerName, bridgeHandler);
            }
        }
    }

    /**
     * The caller's callback is wrapped so that a null one is tolerated: the reply is then dropped
     * instead of causing a NullPointerException.
     */
    private void callJs(String handlerName, String data, final CallBackFunction callback) {
        BridgeWebView bridgeWebView = this.webView;
        CallBackFunction responseCallback = new CallBackFunction() {
            @Override
            public final void onCallBack(String response) {
                if (callback != null) {
                    callback.onCallBack(response);
                }
            }
        };
        // The bridge gives the call its unique callback id and passes the payload on as it is.
        bridgeWebView.callHandler(handlerName, data, responseCallback);
    }
}
