/*
 * Runs the core start-up work as a TraceTask. doWork fixes the SdkFlags values and package names,
 * initialises SdkInitializer, plugs package and config lookups into GameSdk, and queues
 * CloudConfigInitializer on the environment-init thread. It then replaces reporting and login
 * delegates. Five static accessors each return the adapter held by a LazyValue whose create()
 * builds it, so they do not depend on doWork. The adapters forward to app-side stores: preferences
 * to GlobalPref instance 0 or 3, config to CubeCfgDataWrapper, reports to Infoc and crash reports
 * to MyCrashHandler. Config lookups can run before the queued cloud-config load, because that load
 * happens on another thread.
 */
package com.melratec.game.main.app.module;

import app.sdk.pkg.info.AppInfo;
import app.sdk.config.GlideModuleConfig;
import app.sdk.config.GlideRequestBuilder;
import app.sdk.config.ModelFactory;
import app.sdk.config.ModuleConfig;
import app.sdk.config.ModuleRegistry;
import app.sdk.config.RequestManager;
import app.sdk.config.ResourceRegistry;

import app.sdk.GameSdk;
import app.sdk.SdkFlags;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.LoginSdkAdapter;
import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.GameConstants;
import com.alterel.security.util.LazyValue;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.cn.loginsdk.LoginCenter;
import com.melratec.game.cn.report.ReportStatusHolder;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.infoc.Infoc;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.app.init.SdkInitializer;
import com.melratec.game.main.bridge.CounterProvider;
import com.melratec.game.main.bridge.MainPageBridge;
import com.melratec.game.main.bridge.NotificationReporter;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.InfocReportTask;
import com.melratec.game.security.PackageInfoLoader;

import ks.cm.antivirus.notification.internal.ForwardingStatsReporter;

public final class CoreModule extends TraceTask {

    public static final String TAG = "b";

    @Override
    protected void doWork() {
        // These static flags are rewritten on each doWork call, before SdkInitializer.init() and
        // before any posted work.
        SdkFlags.versionCode = 20222006;
        SdkFlags.debugMode = false;
        SdkFlags.verbose = false;
        SdkFlags.crashReporting = false;
        SdkFlags.analyticsEnabled = true;
        SdkFlags.testMode = false;
        SdkFlags.offlineMode = false;
        // Forces class initialisation of android.os.AsyncTask on the thread running doWork, and
        // swallows any Throwable so start-up continues.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {

        }
        // GameConstants and GameSdk get separate package-name values, and neither is derived from
        // the other.
        GameConstants.packageName = "com.melratec.game.cn";

        // ServicesModule also calls SdkInitializer.init().
        SdkInitializer.init();

        GameSdk.packageName = "com.melratec.game";
        GameSdk.setResourceRegistry(new ResourceRegistry() {
            @Override
            public PackageInfo getPackageInfo(final String packageName) {
                // Uses the loader's no-cache lookup on each call.
                return PackageInfoLoader.getInstance().getPackageInfoNoCache(packageName);
            }

            @Override
            public AppInfo getAppInfo(final String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
                // Tries the loader first and falls back to PackageManager. For example, if the
                // loader returns null, the result wraps the platform ApplicationInfo together with
                // its loadLabel text.
                AppInfo app = PackageInfoLoader.getInstance().getCMSApplicationInfo(packageName);
                if (app == null) {
                    MelraTecApplication acxt = MelraTecApplication.getInstance();
                    PackageManager pm = acxt.getPackageManager();
                    // For an unknown package, getApplicationInfo throws NameNotFoundException
                    // itself, and the exception reaches the caller.
                    final ApplicationInfo ao = pm.getApplicationInfo(packageName, 0);

                    if (ao != null) {
                        app = new AppInfo(ao, ao.loadLabel(pm).toString());
                    }
                }

                // Null here means both lookups gave nothing, so the caller sees the same exception
                // type as for an unknown package.
                if (app == null) {
                    throw new android.content.pm.PackageManager.NameNotFoundException();
                }
                return app;
            }
        });
        // The SDK's feature switches and strings come from cube config, and getString passes null
        // as the fallback value.
        GameSdk.setDefaultBuilder(new GlideRequestBuilder() {
            @Override
            public boolean isEnabled(final String category, final String key) {
                return CubeCfgDataWrapper.getBoolean(category, key);
            }

            @Override
            public String getString(final String category, final String key) {
                return CubeCfgDataWrapper.getString(category, key, null);
            }
        });
        // Cloud-config set-up runs on the environment-init thread, and the lines below do not wait
        // for it.
        AsyncThread.getEvnInit().post(new CloudConfigInitializer(this));
        ScreenUtil.init(appContext);

        // The delegates set below are static fields, so each doWork call replaces the previous
        // ones.
        Infoc.init(appContext, MelraTecApplication.APP_KEY);
        ForwardingStatsReporter.delegate = new NotificationReporter();
        CashCenter.delegate = new MainPageBridge();
        ReportStatusHolder.instance = new CounterProvider();
        LoginCenter.instance = new LoginSdkAdapter();
    }

    public static RequestManager getSpStorage() {
        return spFactory.get();
    }

    public static GlideModuleConfig getClient() {
        return clientFactory.get();
    }

    public static ModuleRegistry getCubeConfig() {
        return cubeConfigFactory.get();
    }

    public static ModelFactory getLoginHandler() {
        return loginHandlerFactory.get();
    }

    public static ModuleConfig getCrashHandler() {
        return crashHandlerFactory.get();
    }

    /**
     * Store 0 holds plain values and login state; store 3 backs the Secure* methods and the flag
     * pair.
     */
    private static LazyValue<RequestManager> spFactory = new LazyValue<RequestManager>() {
        @Override
        protected RequestManager create() {
            RequestManager cachedInstance = new RequestManager() {
                @Override
                public void putString(String name, String value) {
                    GlobalPref.getInstance(0).writeValue(name, value);
                }

                @Override
                public String getString(String name, String defValue) {
                    return GlobalPref.getInstance(0).getString(name, defValue);
                }

                @Override
                public void putSecureString(String name, String value) {
                    GlobalPref.getInstance(3).writeValue(name, value);
                }

                @Override
                public String getSecureString(String name, String defValue) {
                    return GlobalPref.getInstance(3).getString(name, defValue);
                }

                @Override
                public void putInt(String name, int value) {
                    GlobalPref.getInstance(0).putInt(name, value);
                }

                @Override
                public int getInt(String name, int defvalue) {
                    return GlobalPref.getInstance(0).getInt(name, defvalue);
                }

                // setFlag writes 1 to store 3, so getFlag returns 1 after it was set and 0 when it
                // never was.
                @Override
                public void setFlag(String name) {
                    GlobalPref.getInstance(3).putInt(name, 1);
                }

                @Override
                public int getFlag(String name) {
                    return GlobalPref.getInstance(3).getInt(name, 0);
                }

                // putBoolean and setBoolean write store 0 in the same way, and getBoolean and
                // getBooleanValue both read it with a false default.
                @Override
                public void putBoolean(String key, boolean value) {
                    GlobalPref.getInstance(0).putBoolean(key, value);
                }

                // Login state is kept under fixed keys in store 0. Its getters default to false
                // for booleans and to the empty string for the sid, openid and phone number.
                @Override
                public void setAccessToken(String loginSdkAccessToken) {
                    GlobalPref.getInstance(0).writeValue("key_loginsdk_accesstoken", loginSdkAccessToken);
                }

                @Override
                public void setLoggedIn(boolean is_logined) {
                    GlobalPref.getInstance(0).putBoolean("key_is_logined", is_logined);
                }

                @Override
                public boolean isLoggedIn() {
                    return GlobalPref.getInstance(0).getBoolean("key_is_logined", false);
                }

                @Override
                public void setWechatLoggedIn(boolean isWechatLogined) {
                    GlobalPref.getInstance(0).putBoolean("key_wechat_is_logined", isWechatLogined);
                }

                @Override
                public boolean isWechatLoggedIn() {
                    return GlobalPref.getInstance(0).getBoolean("key_wechat_is_logined", false);
                }

                @Override
                public void setWechatSid(String sid) {
                    GlobalPref.getInstance(0).writeValue("wechat_login_sid", sid);
                }

                @Override
                public String getWechatSid() {
                    return GlobalPref.getInstance(0).getString("wechat_login_sid", "");
                }

                @Override
                public void setWechatOpenId(String wechatOpenId) {
                    GlobalPref.getInstance(0).writeValue("wechat_login_openid", wechatOpenId);
                }

                @Override
                public String getWechatOpenId() {
                    return GlobalPref.getInstance(0).getString("wechat_login_openid", "");
                }

                @Override
                public void setPhoneNumber(String phoneNumber) {
                    GlobalPref.getInstance(0).writeValue("key_phone_number", phoneNumber);
                }

                @Override
                public String getPhoneNumber() {
                    return GlobalPref.getInstance(0).getString("key_phone_number", "");
                }

                @Override
                public void setBoolean(String key, boolean value) {
                    GlobalPref.getInstance(0).putBoolean(key, value);
                }

                @Override
                public boolean getBoolean(String key) {
                    return GlobalPref.getInstance(0).getBoolean(key, false);
                }

                @Override
                public boolean getBooleanValue(String key) {
                    return GlobalPref.getInstance(0).getBoolean(key, false);
                }

                @Override
                public void putLong(String key, long value) {
                    GlobalPref.getInstance(0).putLong(key, value);
                }

                // No default is passed, so a missing key yields whatever GlobalPref.getLong
                // returns.
                @Override
                public long getLong(String key) {
                    return GlobalPref.getInstance(0).getLong(key);
                }

                @Override
                public long getSecureLong(String key) {
                    return GlobalPref.getInstance(3).getLong(key);
                }
            };
            return cachedInstance;
        }
    };
    /**
     * The anonymous client overrides nothing and relies entirely on GlideModuleConfig's own
     * behaviour.
     */
    private static LazyValue<GlideModuleConfig> clientFactory = new LazyValue<GlideModuleConfig>() {
        @Override
        protected GlideModuleConfig create() {
            GlideModuleConfig cachedInstance = new GlideModuleConfig() {
            };
            return cachedInstance;
        }
    };
    /**
     * Uses the same cube-config source as the request builder set in doWork, plus an int lookup
     * that takes the caller's default.
     */
    private static LazyValue<ModuleRegistry> cubeConfigFactory = new LazyValue<ModuleRegistry>() {
        @Override
        protected ModuleRegistry create() {
            ModuleRegistry cachedInstance = new ModuleRegistry() {
                @Override
                public String getString(String category, String key) {
                    return CubeCfgDataWrapper.getString(category, key, null);
                }

                @Override
                public int getInt(String category, String key, int defVal) {
                    return CubeCfgDataWrapper.getInt(category, key, defVal);
                }
            };
            return cachedInstance;
        }
    };
    private static LazyValue<ModelFactory> loginHandlerFactory = new LazyValue<ModelFactory>() {
        @Override
        protected ModelFactory create() {
            ModelFactory cachedInstance = new ModelFactory() {
                @Override
                public void report(String key, String event, boolean hasOption) {
                    MelraTecApplication.getInstance();
                    final Infoc.SendListener sendListener = new Infoc.SendListener() {
                    };
                    // Each report gets a new SendListener that overrides nothing.
                    Infoc.getInstance().reportWithCallback(key, event, hasOption, sendListener);
                }

                @Override
                public void startReport() {
                    // Reporting runs as an InfocReportTask on the base-infoc async thread, not on
                    // the caller's thread.
                    AsyncThread.getBaseInfocAsync().post(new InfocReportTask());
                }
            };
            return cachedInstance;
        }
    };
    private static LazyValue<ModuleConfig> crashHandlerFactory = new LazyValue<ModuleConfig>() {
        @Override
        protected ModuleConfig create() {
            ModuleConfig cachedInstance = new ModuleConfig() {
                @Override
                public void reportException(Throwable exception, String message) {
                    // Custom exceptions go to the app's crash handler along with the caller's
                    // message.
                    MyCrashHandler.getInstance().reportCustomException(exception, message);
                }
            };
            return cachedInstance;
        }
    };

}
