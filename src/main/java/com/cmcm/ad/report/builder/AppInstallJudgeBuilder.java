/*
 * Builds the event named by the user-agent prefix plus _liehu_app_install_judge. It carries byte
 * judge_type and result plus package and version strings, all defaulted in the constructor, and is
 * sent through BaseReport.send.
 */
package com.cmcm.ad.report.builder;

import com.cmcm.ad.AdSdkCore;

public final class AppInstallJudgeBuilder extends BaseReport {
    public AppInstallJudgeBuilder() {
        final String prefix = AdSdkCore.getInstance().getSettingsSource().getUserAgent();
        final String event = prefix + "_liehu_app_install_judge";
        setEventName(event);
        setJudgeType((byte) 0);
        setResult((byte) 0);
        setPkgName("");
        setInstalledVer("");
        setAdApkVer("");
    }

    public final AppInstallJudgeBuilder setJudgeType(final byte value) {
        put("judge_type", value);
        return this;
    }

    public final AppInstallJudgeBuilder setResult(final byte value) {
        put("result", value);
        return this;
    }

    /**
     * A null argument is skipped by put, so the previous value stays; that is "" right after
     * construction.
     */
    public final AppInstallJudgeBuilder setPkgName(final String value) {
        put("pkg_name", value);
        return this;
    }

    public final AppInstallJudgeBuilder setInstalledVer(final String value) {
        put("installed_ver", value);
        return this;
    }

    public final AppInstallJudgeBuilder setAdApkVer(final String value) {
        put("ad_apk_ver", value);
        return this;
    }

    /**
     * The constructor does not set infoc_ver, so it appears in the event only when this is called
     * before send.
     */
    public final AppInstallJudgeBuilder putInfocVersion() {
        put("infoc_ver", (byte) 1);
        return this;
    }
}
