/*
 * Process-wide holder for SDK state. getInstance returns null until init runs; init stores the
 * application context rather than the one passed in and builds the settings object. The request
 * manager, Glide config, module registry and model factory start out null. The config, resource
 * registry and default builder are static and shared through plain getters and setters, without
 * synchronization.
 */
package app.sdk;

import app.sdk.config.GlideModuleConfig;
import app.sdk.config.GlideRequestBuilder;
import app.sdk.config.ModelFactory;
import app.sdk.config.ModelRegistry;
import app.sdk.config.ModuleConfig;
import app.sdk.config.ModuleRegistry;
import app.sdk.config.RequestManager;
import app.sdk.config.ResourceRegistry;
import app.sdk.config.SdkConfig;
import app.sdk.config.SdkOptions;
import app.sdk.config.SdkSettings;

import android.annotation.SuppressLint;
import android.content.Context;

public final class GameSdk {

    /**
     * Only the application context is stored, and it lives as long as the process, which is why
     * the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static GameSdk instance;
    private static SdkConfig sdkConfig;
    private static ResourceRegistry resourceRegistry;
    private static GlideRequestBuilder defaultBuilder;

    public RequestManager requestManager;
    public GlideModuleConfig glideConfig;
    public ModuleRegistry moduleRegistry;
    public SdkSettings settings;
    public SdkOptions options;
    public ModuleConfig moduleConfig;
    public ModelRegistry modelRegistry;
    public ModelFactory modelFactory;

    public Context appContext;
    public static String packageName = "com.melratec.game";

    private GameSdk(Context context) {
        this.requestManager = null;
        this.glideConfig = null;
        this.moduleRegistry = null;
        this.modelFactory = null;
        this.appContext = context;
        // Settings is the only component built at construction, and it gets the application
        // context.
        this.settings = new OverlaySettings(context);
    }

    public static GameSdk getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Each call replaces the previous instance, discarding any fields set on it.
        instance = new GameSdk(context.getApplicationContext());
    }

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static ResourceRegistry getResourceRegistry() {
        return resourceRegistry;
    }

    public static void setResourceRegistry(ResourceRegistry registry) {
        resourceRegistry = registry;
    }

    public static GlideRequestBuilder getDefaultBuilder() {
        return defaultBuilder;
    }

    public static void setDefaultBuilder(GlideRequestBuilder defaultBuilder) {
        GameSdk.defaultBuilder = defaultBuilder;
    }
}
