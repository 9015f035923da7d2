package com.drarivik.cloudconfig.params;

/**
 * Stand-in for the cloud-config SDK (not served): what the app tells the config service about
 * itself. The app implements it (CloudConfigInfo).
 */
public interface CloudConfigParams {

    String getVersionName();

    String getVersionCode();

    String getPackageName();

    String getLanguage();

    String getChannelId();

    String getCountry();

    String getUserId();

    String getDeviceToken();

    String getInstallId();
}
