/*
 * Sets up the cloud-config library in a task that CoreModule posts to the environment-init thread.
 * It initialises the environment with the module's context, sets the channel and product, installs
 * the info provider, and then prepares the shared PullCloudConfig object: it registers a broadcast
 * receiver, builds the version URL and only then marks the object initialized. After that it loads
 * the configuration and signals that set-up has finished. Extra cube-config steps run only in the
 * dog process, or in the ad process for the receiver and the version log. A SecurityException is
 * printed and skips the remaining steps, but the closing process-name log still runs.
 */
package com.melratec.game.main.app.module;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.utils.AdUtils;
import com.melratec.game.cubeconfig.CloudConfigInfo;
import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.main.app.ProcessType;
import com.drarivik.cloudconfig.core.CloudConfigEnv;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigLoader;
import com.drarivik.cloudconfig.deepcloudconfig.CloudDataChangeReceiver;
import com.drarivik.cloudconfig.deepcloudconfig.EnvChangeReceiver;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.drarivik.cloudconfig.info.CloudInfoHolder;
import com.drarivik.log.AppLog;

import ks.cm.antivirus.common.channel.ChannelInfo;

/**
 * init cloudconfig sdk lib
 */
final class CloudConfigInitializer implements Runnable {
    /**
     * Owner whose appContext starts every cloud-config call here.
     */
    private final CoreModule module;

    CloudConfigInitializer(CoreModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        // init CloudConfigure

        CoreModule self = module;
        try {
            CloudConfigEnv.init(self.appContext);
            // Read once, so the two receiver branches below exclude each other: the dog process
            // gets only the locale receiver, and other processes get only the data-change
            // receiver, and only when data change is enabled.
            boolean isDogProcess = ProcessType.isDogProcess();

            // Must run before the product check below, which reads the product back.
            CloudConfigEnv.setChannelAndProduct(ChannelInfo.getChannelId(), "melratec_cn");
            CloudInfoHolder.setInfoProvider(new CloudConfigInfo());
            PullCloudConfig instance = PullCloudConfig.getInstance();

            // An empty product throws IllegalAccessError. That is an Error, so the
            // SecurityException handler does not catch it, and it skips the load and the final
            // log.
            if (!TextUtils.isEmpty(CloudConfigEnv.getProduct())) {
                instance.context = CloudConfigEnv.getContext();
                if (isDogProcess) {
                    EnvChangeReceiver receiver = new EnvChangeReceiver();
                    final IntentFilter intent = new IntentFilter();
                    intent.addAction(Intent.ACTION_LOCALE_CHANGED);
                    // If registering on this context throws, the same receiver is registered on
                    // the application context instead.
                    try {
                        instance.context.registerReceiver(receiver, intent);
                    } catch (Exception e) {
                        instance.context.getApplicationContext().registerReceiver(receiver, intent);
                    }
                }
                if (!isDogProcess && CloudConfigEnv.isDataChangeEnabled()) {
                    CloudDataChangeReceiver receiver = new CloudDataChangeReceiver();
                    final IntentFilter intent = new IntentFilter();
                    intent.addAction("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange");
                    try {
                        instance.context.registerReceiver(receiver, intent);
                    } catch (Exception e) {
                        instance.context.getApplicationContext().registerReceiver(receiver, intent);
                    }
                }
                // The result has the form host + product + path + "?v=<formatted
                // version>&pkgname=<package>&apkversion=<apk version>". For example, with product
                // "melratec_cn" it is "<host>melratec_cn<path>?v=...".
                instance.versionUrl = String.format("%s%s%s?v=%s&pkgname=%s&apkversion=%s", instance.host,
                        CloudConfigEnv.getProduct(), instance.path,
                        PullCloudConfig.formatVersion(CloudInfoHolder.getVersion()),
                        CloudInfoHolder.getPackageName(), CloudInfoHolder.getApkVersion());
                Log.i("CloudConfig", "init version_url as " + instance.versionUrl);
                // Set only after context and versionUrl are filled in, so the flag means the
                // object is fully prepared.
                instance.initialized = true;
            } else {
                throw new IllegalAccessError("PullCloudConfig init error, the prodect is empty, please check...");
            }
            if (isDogProcess) {
                CubeCfgDataWrapper.refresh();
            }

            // Loads after the URL exists and, in the dog process, after the cube-config refresh.
            CloudConfigLoader.getInstance().load();
            CloudConfigEnv.onInitFinished();
            // The dog-process check is queried again here instead of reusing the value read
            // earlier.
            if (ProcessType.isDogProcess() || AdUtils.isAdProcess()) {
                CubeCfgDataWrapper.registerReceiver();
                CubeCfgDataWrapper.logVersion();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Outside the try, so it also runs after a caught SecurityException, but not after the
        // IllegalAccessError thrown above.
        AppLog.logToFile("App", "proName:" + ProcessType.getProcessSuffix());
    }
}
