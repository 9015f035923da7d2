package com.cmcm.ad.engine.ad.config;

import android.content.Context;

/**
 * 应用信息
 */
public interface AppInfo {
    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * 获取App包名
     */
    String getPackageName();

    /**
     * 获取版本名称
     */
    String getVersionName();
}
