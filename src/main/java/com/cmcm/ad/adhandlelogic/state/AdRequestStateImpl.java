package com.cmcm.ad.adhandlelogic.state;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.state.AdContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable per-request state with no synchronization. reset() returns every field except enabled to
 * its default, so one object can be reused across requests.
 */
public final class AdRequestStateImpl implements AdContext {
    private int type = 0;
    private String adId = "";
    /** 广告信息对象 */
    private AdItem adInfo = null;
    private Context context = null;
    private boolean cancelable = false;
    private AdContext.Callback listener = null;
    private int priority = 0;
    private String msg = "";
    private String title = "";
    private String button = "";
    /** 附加参数集合 */
    private Map<String, Object> extras;
    private int style = 0;
    /**
     * Starts true and survives reset(); only setEnabled changes it.
     */
    private boolean enabled = true;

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
        // The next putExtra allocates a fresh map.
        extras = null;
        style = 0;
    }

    @Override
    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    public final String getAdId() {
        return adId;
    }

    @Override
    public final void setAdItem(AdItem adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public final AdItem getAdItem() {
        return adInfo;
    }

    @Override
    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final boolean isCancelable() {
        return cancelable;
    }

    @Override
    public final void setCallback(AdContext.Callback listener) {
        this.listener = listener;
    }

    @Override
    public final AdContext.Callback getCallback() {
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

    @Override
    public final void setMessage(String msg) {
        this.msg = msg;
    }

    @Override
    public final String getMessage() {
        return msg;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void setButtonText(String button) {
        this.button = button;
    }

    @Override
    public final String getButtonText() {
        return button;
    }

    @Override
    public final void setStyle(int style) {
        this.style = style;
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
    public final void putExtra(String key, Object value) {
        if (extras == null) {
            // The map is created on the first put, so extras stays null until then and again after
            // reset().
            extras = new HashMap<String, Object>();
        }
        // HashMap accepts null values, so getExtra cannot tell a stored null from a missing key.
        extras.put(key, value);
    }

    @Override
    public final Object getExtra(String key) {
        // A null or empty key always yields null, even if putExtra stored a value under that key.
        if (TextUtils.isEmpty(key) || extras == null) {
            return null;
        }
        return extras.get(key);
    }
}
