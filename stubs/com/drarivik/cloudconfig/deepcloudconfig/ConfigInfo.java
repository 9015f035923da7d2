package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud-config SDK (not served): one config entry of a section; d is its JSON
 * object text, e.g. {"signin_switch":"1"}.
 */
public final class ConfigInfo {

    public final int type;
    public final String section;
    public final String d;

    public ConfigInfo(int type, String section, String d) {
        this.type = type;
        this.section = section;
        this.d = d;
    }
}
