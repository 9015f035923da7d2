/*
 * Supplies the identity fields the cloud-config library asks for through CloudConfigParams. These
 * are a fixed version name, version code and package name, the channel id from ChannelInfo, and
 * the device token and install id from AppIdentity for the application instance. Language, country
 * and user id are left empty.
 */
package com.melratec.game.cubeconfig;

import com.alterel.security.util.AppIdentity;
import com.melratec.game.main.app.MelraTecApplication;
import com.drarivik.cloudconfig.params.CloudConfigParams;

import ks.cm.antivirus.common.channel.ChannelInfo;

public final class CloudConfigInfo implements CloudConfigParams {

    @Override
    public String getVersionName() {
        return "2.2.2";
    }

    @Override
    public String getVersionCode() {
        return "20222006";
    }

    @Override
    public String getPackageName() {
        return "com.melratec.game.cn";
    }

    @Override
    public String getLanguage() {
        return "";
    }

    @Override
    public String getChannelId() {
        return ChannelInfo.getChannelId();
    }

    @Override
    public String getCountry() {
        return "";
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getDeviceToken() {
        return AppIdentity.getDeviceToken(MelraTecApplication.getInstance());
    }

    @Override
    public String getInstallId() {
        return AppIdentity.getInstallId(MelraTecApplication.getInstance());
    }
}
