/*
 * A placeholder ad entity whose getters return null, 0 or false and whose actions have empty
 * bodies. Its real work is parseExtras, which copies html, miui_download_url and land_url from the
 * incoming JSON into the stored ad JSON through putExtra. land_url is stored under the key
 * landingpage_url. getDescription returns the public packageName field, while getPackageName goes
 * through resolvePackageName.
 */
package com.cmcm.ad.data.dataProvider.adlogic.model;

import android.text.TextUtils;
import android.view.View;

import android.util.Base64;
import com.cmcm.ad.engine.cache.download.DownloadProgress;
import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空的ad, 占位用
 */
public final class EmptyAd extends BaseAdEntity<EmptyAd> {

    private boolean enabled = true;

    /**
     * Style constants; getStyle in this class returns 0 whatever is set here.
     */
    public static int styleDefault = 0;
    public static int styleSingle = 1;
    public static int styleDouble = 2;
    public static int styleTriple = 3;
    public String packageName;

    /*
     * 处理扩展的参数
     */
    @Override
    protected void parseExtras(JSONObject ad) {
        // The html value is Base64-decoded, and the bytes are turned into a String with
        // the platform charset before storing.
        if (!ad.isNull("html")) {
            // The isNull check skips missing keys and JSON null; the empty check then skips blank
            // values, so only non-empty strings are stored.
            String cominfoHtml = ad.optString("html");
            if (!TextUtils.isEmpty(cominfoHtml)) {
                putExtra("html", new String(Base64.decode(cominfoHtml, Base64.DEFAULT)));
            }

        }

        if (!ad.isNull("miui_download_url")) {// miui 自定义下载素材
            String download_url = ad.optString("miui_download_url");
            if (!TextUtils.isEmpty(download_url)) {
                putExtra("miui_download_url", download_url);
            }
        }

        if (!ad.isNull("land_url")) {
            String land_url = ad.optString("land_url");
            if (!TextUtils.isEmpty(land_url)) {
                // Renamed key: the stored JSON uses landingpage_url, not land_url.
                putExtra("landingpage_url", land_url);
            }
        }
    }

    /**
     * Each call parses the current ad JSON string, or starts a new object when it is empty, sets
     * one key and writes the whole JSON back through setAdJson. So extras accumulate across calls,
     * and a key already present is overwritten. If the stored string is not valid JSON, the
     * exception is printed and the value is not stored.
     */
    private void putExtra(String name, String value) {
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(ad)) {
                json = new JSONObject(ad);
            } else {
                json = new JSONObject();
            }
            json.put(name, value);
            setAdJson(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public String getDescription() {
        // Returns the public field as set by callers, not the value from resolvePackageName.
        return packageName;
    }

    @Override
    public String getPackageName() {
        return resolvePackageName();
    }

    /**
     * Never expires, so expiry checks never remove it.
     */
    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void onAdClick(Object data) {

    }

    @Override
    public Object getExtra(String key) {
        return null;
    }

    @Override
    public Object invoke(Object... params) {
        return null;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public String getPosId() {
        return null;
    }

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void setAdType(int adType) {

    }

    @Override
    public DownloadProgress getDownloadProgress() {
        return null;
    }

    @Override
    public AdInfoProvider getInfo() {
        return null;
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void unShow() {
    }

    @Override
    public void click() {
    }

    @Override
    public int getImpressions() {
        return 0;
    }

    @Override
    public String getCreativeId() {
        return null;
    }
}
