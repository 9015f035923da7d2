/*
 * Starts the remaining app services as a TraceTask. doWork initialises crash reporting and
 * SdkInitializer, restores saved game metadata, and wires one AdManager into both the H5 game
 * registry and the game SDK client. It also gates CoreManager on the ad switch and sets up the ad
 * components, the account client, the login SDK with device registration and an activity-close
 * receiver. Most steps run on the calling thread; the metadata read and the anti-fraud set-up run
 * on other threads.
 */
package com.melratec.game.main.app.module;

import android.content.Context;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.syrevan.com.zenvovik.login.LoginManager;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginClient;
import com.syrevan.com.zenvovik.logic.login.aidl.ClientSwitcherCallback;
import com.syrevan.com.zenvovik.logic.manager.ZenvoVikManager;
import com.alterel.security.async.AsyncThread;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.adsdk.AdProviderFactory;
import com.melratec.game.ad.manager.AdManager;
import com.melratec.game.ad.util.AdSwitch;
import com.melratec.game.cn.delegate.CoreManager;
import com.melratec.game.util.NetworkMonitor;
import com.melratec.game.main.app.init.SdkInitializer;
import com.melratec.game.crash.report.CrashReporter;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.h5host.H5GameHost;
import com.melratec.game.main.game.playing.client.GameSdkClient;
import com.melratec.game.main.game.resmanager.GameMetaLoader;
import com.melratec.game.main.game.resmanager.GameMetaSetter;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;
import com.pelvito.sdk.h5platform.client.SdkRegistry;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.ishumei.smantifraud.SmAntiFraud;

import ks.cm.antivirus.common.channel.ChannelInfo;

import java.io.File;

public class ServicesModule extends TraceTask {

    public static final String TAG = "f";

    static NetworkMonitor.NetworkListener defaultListener = new NetworkMonitor.NetworkListener() {
    };

    @Override
    protected void doWork() {
        CrashReporter.init();
        SdkInitializer.init();

        // The previous thread policy is kept only in debug builds, so it can be restored once the
        // state-file check is done.
        StrictMode.ThreadPolicy cache = null;
        if (AppLog.isDebugEnabled()) {
            cache = StrictMode.getThreadPolicy();
            final StrictMode.ThreadPolicy.Builder builder
                    = new StrictMode.ThreadPolicy.Builder(cache).permitDiskReads().permitDiskWrites();
            StrictMode.setThreadPolicy(builder.build());
        }
        GameResourceManager instance = GameResourceManager.getInstance();
        final File file = instance.getStateFile();
        // Without a state file, the metadata map starts empty at once; with one, the map is filled
        // later.
        if (!file.exists()) {
            instance.metas = new ArrayMap<>();
        } else {
            // GameMetaLoader reads on the io scheduler and GameMetaSetter applies the result on
            // the main thread, while an error goes to printError instead.
            Observable.just(file)
                    .flatMap(new GameMetaLoader(instance), false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GameMetaSetter(instance), GameResourceManager::printError);
        }

        // Restored right after the synchronous part; thread policies are per thread, so the io
        // read is not affected by them.
        if (AppLog.isDebugEnabled() && cache != null) {
            StrictMode.setThreadPolicy(cache);
        }

        // 初始化AD manager
        final AdManager adManager = new AdManager();

        // 初始化H5游戏sdk
        final SdkRegistry registry = SdkRegistry.getInstance();
        registry.context = MelraTecApplication.getInstance().getBaseContext();
        registry.clientListener = adManager;
        // Checked after assignment, so a missing base context fails start-up here with a
        // RuntimeException.
        if (registry.context == null || registry.clientListener == null) {
            throw new RuntimeException("Params can not be null");
        }
        SdkRegistry.getInstance().clientCallbacks = new H5GameHost();
        // 初始化Game sdk
        final GameSdkClient sdkClient = GameSdkClient.getInstance();
        // The same AdManager instance acts as the H5 registry's client listener and as the game
        // SDK client, so both share its state.
        sdkClient.sdkClient = adManager;
        if (sdkClient.sdkClient == null) {
            throw new RuntimeException("Params can not be null");
        }

        // CoreManager calls the lambda each time it checks, so it sees the current ad switch
        // rather than its value at start-up.
        CoreManager.getInstance().condition = () -> {
            return AdSwitch.isAdEnabled();
        };

        AdSdkCore.getInstance().setComponents(new AdProviderFactory());

        AccountLoginClient accountLoginClient = AccountLoginClient.getInstance();
        // The callback is given the client it belongs to.
        accountLoginClient.connect(new ClientSwitcherCallback(accountLoginClient));

        //初始化登录sdk
        LoginSDK.getInstance().init(MelraTecApplication.getInstance(), "YOUR_LOGIN_APP_ID", 0L, "YOUR_LOGIN_APP_SECRET");
        // WeChat's sign-in code arrives as LoginManager's broadcast (WXEntryActivity).
        LoginManager.getInstance();
        LoginSDK.getInstance().doDeviceRegister(MelraTecApplication.getInstance(), new AccessTokenObtentionCallback() {
            @Override
            public void onObtention(String accessToken) {

                // A null or empty token ends the callback without saving anything or logging in.
                if (TextUtils.isEmpty(accessToken)) {
                    return;
                }

                // The token is saved before the session login starts.
                AppSaveAccountInfoUtils.saveDeviceLoginAccessToken(MelraTecApplication.getInstance(), accessToken);
                // With an account to speak for, a new user logs in to the game server.
                UserSession.getInstance().login();

            }
        }, null);

        ZenvoVikManager initEarnHomeFragment =
                ZenvoVikManager.InstanceHolder.getInstance();
        Context applicationContext = MelraTecApplication.getInstance();
        // Skips registration if a receiver is already set, so a repeat doWork does not register a
        // second receiver for the close action.
        if (null == initEarnHomeFragment.adDoneReceiver) {
            initEarnHomeFragment.adDoneReceiver = initEarnHomeFragment.new AdDoneBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("MELRATEC_ACTION_ACTIVITY_CLOSE");
            // Registered on the application object, so it is not tied to any activity.
            applicationContext.registerReceiver(initEarnHomeFragment.adDoneReceiver, intentFilter);
        }


        // Queued behind whatever the environment-init thread already holds, such as the
        // cloud-config and image-loader tasks if their modules ran first.
        AsyncThread.getEvnInit().post(new Runnable() {
            public void run() {
                MelraTecApplication application = MelraTecApplication.getInstance();
                SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                option.setOrganization("YOUR_SHUMEI_ORGANIZATION");
                // Passes the same channel id that cloud config receives.
                option.setChannel(ChannelInfo.getChannelId());
                SmAntiFraud.create(application, option);

            }
        });
    }
}
