/*
 * Stores one ad's settings behind the AdSettings interface, with each accessor reading or writing
 * one fixed private field and extra key/value pairs kept as a single JSON string. Setters and
 * getters are paired by field rather than by name, so a value must be read back through the getter
 * that shares the setter's field. putValue rebuilds the string on every write, and getValue
 * reparses it on every read.
 */
package com.cmcm.ad.event.data;

import android.text.TextUtils;

import com.cmcm.ad.data.dataProvider.adlogic.adentity.request.AdRequestClient;
import com.cmcm.ad.engine.ad.state.AdSettings;

import org.json.JSONObject;

/**
 * 缓存广告数据
 */
public final class AdInfoData implements AdSettings{
    
    
    /**
     * 广告的adId
     */
    private String adId = "";

    /**
     * 广告的标题
     */
    private String title = "";

    /**
     * 广告的描述
     */
    private String desc = "";

    /**
     * 广告的图标 url
     */
    private String iconUrl = "";

    /**
     * 广告的点击方式
     */
    private int clickType = 0;

    /**
     * 广告的展示方式
     */
    private int showType = 0;

    /**
     * landing-page 的 url
     */
    private String landingUrl = "";

    /**
     * 广告的deepLink
     */
    private String deepLink = "";

    /**
     * 广告的状态
     */
    private int status = AdRequestClient.DEFAULT_ADN;

    private int position;

    /**
     * 是否自动下载广告
     */
    private boolean autoDownload = true;

    /**
     * 是否显示弹窗
     */
    private boolean showDialog = true;    

    /**
     * json格式的扩展信息
     */
    private String jsonExtras = "";
    
    /**
     * 额外的数据
     */

    private String extra="";
    
    /**
     * Restores each listed field to the same value as its initializer.
     */
    @Override
    public void reset(){
        this.adId = "";
        this.title = "";
        this.desc = "";
        this.iconUrl = "";
        this.clickType = 0;
        this.showType = 0;
        this.landingUrl = "";
        this.deepLink = "";
        this.status = AdRequestClient.DEFAULT_ADN;
        this.autoDownload = true;
        this.showDialog = true;
        this.jsonExtras = "";
        this.extra = "";
    
        
    }
    @Override
    public void setKey(String key) {
      adId=key;
        
    }

    @Override
    public String getKey() {
        return adId;
    }

    @Override
    public void setName(String name) {
        this.title = name;
        
    }

   
    
    @Override
    public String getName() {
        
        return title;
    }
    
    @Override
    public void setUrl(String url) {
        this.desc=url;
        
    }

    @Override
    public String getUrl() {
        return this.desc;
    }
    
    @Override
    public void setToken(String token) {
        this.iconUrl=token;
        
    }


    @Override
    public String getToken() {
        return iconUrl;
    }


    @Override
    public void setMaxRetry(int maxRetry) {
        this.clickType=maxRetry;
    }


    /**
     * Reads clickType, which only setMaxRetry writes.
     */
    @Override
    public int getTimeout() {
        return clickType;
    }


    
    @Override
    public void setTimeout(int timeout) {
        this.showType=timeout;
    }


    /**
     * Reads showType, written by setTimeout.
     */
    @Override
    public int getPriority() {
        return showType;
    }


   
    @Override
    public void setExtra(String extra) {
        this.landingUrl=extra;
        
    }


    /**
     * Reads landingUrl, written by setExtra.
     */
    @Override
    public String getTitle() {
      return landingUrl;
    }


    @Override
    public void setTag(String tag) {
        this.deepLink=tag;
        
    }


    /**
     * Reads deepLink, written by setTag.
     */
    @Override
    public String getDescription() {
        return deepLink;
    }


    @Override
    public void setPriority(int priority) {
        this.status=priority;
        
    }


    /**
     * Reads status, written by setPriority; it starts at AdRequestClient.DEFAULT_ADN.
     */
    @Override
    public int getCount() {
        return status;
    }


    @Override
    public void setEnabled(boolean enabled) {
        this.autoDownload=enabled;
        
    }


    /**
     * Read by AdActionHandler.onComplete to decide whether a loaded event is forwarded.
     */
    @Override
    public boolean isEnabled() {
        return autoDownload;
    }


    @Override
    public void setDebug(boolean debug) {
        this.showDialog=debug;
        
    }


    /**
     * Gates AdActionHandler.reportClick.
     */
    @Override
    public boolean isDebug() {
        return showDialog;
    }


    @Override
    public void setTitle(String title) {
        this.extra=title;
        
    }


    /**
     * Reads extra, written by setTitle.
     */
    @Override
    public String getTag() {
        return extra;
    }


    @Override
    public void setCount(int count) {
        this.position=count;
        
    }


    /**
     * Reads position, written by setCount; it has no initializer, so it starts at 0.
     */
    @Override
    public int getRetryCount() {
       return position;
    }


    @Override
    public void putValue(String name, Object value) {
        // Starts from the stored JSON or a new object and adds the pair with putOpt, which does
        // nothing if name or value is null. The string is written back only after success, so on a
        // parse or JSON error the stored extras stay unchanged and the stack trace is printed.
        try {
            JSONObject json = null;
            if (TextUtils.isEmpty(this.jsonExtras)) 
                json = new JSONObject();
            else 
                json = new JSONObject(this.jsonExtras);
                            
            json.putOpt(name, value);
            
            this.jsonExtras = json.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    @Override
    public Object getValue(String name) {
        Object value = null;
        // With no extras stored, or stored text that does not parse, the exception is swallowed
        // and null is returned, the same as for a missing name.
        try {
            value = new JSONObject(this.jsonExtras).opt(name);
        } catch (Exception e) {
        }
        return value;
    }

}
