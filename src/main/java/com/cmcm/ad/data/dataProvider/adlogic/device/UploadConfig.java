package com.cmcm.ad.data.dataProvider.adlogic.device;

/**
 * 上传配置
 *
 */
public final class UploadConfig {
    /**
     * 上传URL host
     */
    private static String uploadHost = "collector.example";

    /**
     * 上传URL scheme
     */
    private static String uploadScheme = "http://";

    /**
     * 获取上传地址国家后缀
     *
     * @return 上传地址国家后缀
     */
    public static String getRegionSuffix() {
        // Returns the same suffix on every call; no region lookup is made.
        return "_cn";
    }
}
