/*
 * Mutable in-memory AdContext that carries one ad request's values between callers through plain
 * setters and getters, plus a lazily created extras map. Some setters share a field, so the last
 * call wins: setName and setClickExtra both write the name, and setPriority and setActionType both
 * write the priority. Several getters return fields written by setters with different names. reset
 * clears the request values so the object can be reused.
 */
package com.cmcm.ad.adhandlelogic.state;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.state.AdContext;

import java.util.HashMap;
import java.util.Map;

public final class AdRequestStateImpl implements AdContext {
    private int type = 0;
    private String adId = "";
    /** 广告信息对象 */
    private AdItem adInfo = null;
    private Context context = null;
    private boolean cancelable = false;
    private AdContext.Callback2 listener = null;
    private int priority = 0;
    private String msg = "";
    private String title = "";
    private String button = "";
    /** 附加参数集合 */
    private Map<String, Object> extras;
    private int style = 0;
    /**
     * enabled and needReport both start true and keep their values across reset.
     */
    private boolean enabled = true;
    private boolean needReport = true;

    /** 重置除enabled以外的全部状态 */
    @Override
    public final void reset() {
        type = 0;
        adId = "";
        adInfo = null;
        context = null;
        cancelable = false;
        listener = null;
        priority = 0;
        msg = "";
        title = "";
        button = "";
        extras = null;
        style = 0;
    }

    @Override
    public final void setLevel(int type) {
        this.type = type;
    }

    @Override
    public final int getLevel() {
        return type;
    }

    @Override
    public final void setName(String adId) {
        this.adId = adId;
    }

    @Override
    public final String getName() {
        return adId;
    }

    @Override
    public final void attachAd(AdItem adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public final AdItem getAd() {
        return adInfo;
    }

    @Override
    public final void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    /**
     * The flag stored here is the one isActive returns.
     */
    @Override
    public final void setDebug(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final boolean isActive() {
        return cancelable;
    }

    @Override
    public final void setCallback(AdContext.Callback2 listener) {
        this.listener = listener;
    }

    @Override
    public final AdContext.Callback2 getCallback() {
        return listener;
    }

    @Override
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public final int getPriority() {
        return priority;
    }

    /**
     * setLandingUrl, setDeepLink and setClickUrl write the fields that getDescription, getTitle
     * and getUrl return, in that order.
     */
    @Override
    public final void setLandingUrl(String msg) {
        this.msg = msg;
    }

    @Override
    public final String getDescription() {
        return msg;
    }

    @Override
    public final void setDeepLink(String title) {
        this.title = title;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void setClickUrl(String button) {
        this.button = button;
    }

    @Override
    public final String getUrl() {
        return button;
    }

    public final void setStyle(int style) {
        this.style = style;
    }

    /**
     * The ad's raw action type; the click loader compares it with 121212 through getPriority.
     */
    @Override
    public final void setActionType(int actionType) {
        this.priority = actionType;
    }

    /**
     * The click extra is the name sent with the click report.
     */
    @Override
    public final void setClickExtra(String extra) {
        this.adId = extra;
    }

    /**
     * Nothing reads this back: the ad reports its clicks itself when false.
     */
    @Override
    public final void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void putValue(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }

    @Override
    public final Object getValue(String key) {
        if (TextUtils.isEmpty(key) || extras == null) {
            return null;
        }
        return extras.get(key);
    }
}
