/*
 * Holds per-placement ad request settings and serializes them into a JSON string.
 */
package com.cmcm.ad.config2;

import org.json.JSONObject;

public final class AdRequestConfig {
    /**
     * -1 means unset for every int field except picksAdRequestVersion and ttAdLoaderType.
     */
    public int adCacheMaxSize = -1;
    public int adCacheMinSize = -1;
    private int adShowedCacheSize = -1;
    private int adReqType = -1;
    private boolean adIsLoadFromJuhe = true;
    private boolean needToCache = true;
    private boolean needToLoadImg = false;
    public int adRequestCnt = -1;
    private int splashAdShowTimes = -1;
    private boolean showClickDownloadTip = false;
    private int picksAdRequestVersion = 21;
    public int ttAdLoaderType = 0;
    private String posId = "";

    public AdRequestConfig(String posId) {
        this.posId = posId;
    }

    /**
     * Writes the boolean flags, picksAdRequestVersion, posid and ttAdLoaderType every time. Each
     * int that is still -1 is left out. For example, a new config with adRequestCnt = 3 yields
     * isNeedToCache true, isNeedToLoadImg false, adRequestCnt 3, adIsLoadFromJuhe true,
     * isShowClickDownloadTip false, picksAdRequestVersion 21, an empty-string-free posid and
     * ttAdLoaderType 0. It returns null if building the JSON throws.
     */
    public final String toJsonString() {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isNeedToCache", this.needToCache);
            jsonObject.put("isNeedToLoadImg", this.needToLoadImg);
            if (this.adRequestCnt != -1) {
                jsonObject.put("adRequestCnt", this.adRequestCnt);
            }
            if (this.adCacheMaxSize != -1) {
                jsonObject.put("adCacheMaxSize", this.adCacheMaxSize);
            }
            if (this.adCacheMinSize != -1) {
                jsonObject.put("adCacheMinSize", this.adCacheMinSize);
            }
            if (this.adShowedCacheSize != -1) {
                jsonObject.put("adShowedCacheSize", this.adShowedCacheSize);
            }
            if (this.splashAdShowTimes != -1) {
                jsonObject.put("splashAdShowTimes", this.splashAdShowTimes);
            }
            if (this.adReqType != -1) {
                jsonObject.put("adReqType", this.adReqType);
            }
            jsonObject.put("adIsLoadFromJuhe", this.adIsLoadFromJuhe);
            jsonObject.put("isShowClickDownloadTip", this.showClickDownloadTip);
            jsonObject.put("picksAdRequestVersion", this.picksAdRequestVersion);
            jsonObject.put("posid", this.posId);
            jsonObject.put("ttAdLoaderType", this.ttAdLoaderType);
            result = jsonObject.toString();
        } catch (Exception ignored) {
        }
        return result;
    }
}
