/*
 * Routes ad result, status and completion events from the ad engine to an event listener, and
 * decides how a finished ad is followed up. onResult is the main path. For a level-1 result it
 * first tries to hand the ad to the MIUI market. If that does not happen, it may show a download
 * confirmation as a dialog or an activity, and otherwise it calls onAdFinished straight away.
 * onAdFinished runs the context's callback and, when a loader has been set in listener, starts a
 * load. Loaded, click and progress events all go through the shared dataSource, and clicks are
 * forwarded only when the settings' isDebug() returns true.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.ad.R;
import com.cmcm.ad.AdSdkCore;
import com.cmcm.ad.adhandlelogic.callbacks.AdCompleteCallback;
import com.cmcm.ad.adhandlelogic.callbacks.AdResultCallback;
import com.cmcm.ad.adhandlelogic.callbacks.AdStatusCallback;
import com.cmcm.ad.common.util.ConfigProxy;
import com.cmcm.ad.common.util.DeviceUtil;
import com.cmcm.ad.data.dataProvider.adlogic.adconfig.AdConfig;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.state.AdContext;
import com.cmcm.ad.engine.ad.state.AdLoader;
import com.cmcm.ad.engine.ad.state.AdSettings;
import com.cmcm.ad.event.impl.DefaultCache;
import com.cmcm.ad.listener.AdEventListener;
import com.cmcm.ad.ui.util.miui.MiuiShopBroadcast;
import com.cmcm.ad.ui.util.miui.MiuiShopIntents;
import com.cmcm.ad.ui.util.miui.MiuiShopManager;
import com.cmcm.ad.utils.AdUtils;
import com.cmcm.ad.utils.rom.AppOpsUtils;
import com.cmcm.ad.utils.rom.DeviceUtils;
import com.cmcm.ad.utils.rom.EmuiUtils;
import com.cmcm.ad.utils.rom.FlymeVersion;
import com.cmcm.ad.utils.rom.MiuiUtils;
import com.cmcm.ad.utils.rom.OppoUtils;
import com.cmcm.ad.utils.rom.RomPermissionUtils;

/**
 * 广告回调处理，用于分发相应的广告状态至对应的回调接口
 */
public final class AdActionHandler implements AdResultCallback,AdStatusCallback,AdCompleteCallback{
    
    /**
     * Sink for loaded, clicked and progress events; it is private and never reassigned in this
     * class.
     */
    private AdEventListener dataSource=new DefaultCache();
   
    
    /**
     * Loader used by onAdFinished to start a follow-up load; while it stays null that step is
     * skipped and only the context callback runs.
     */
    public AdLoader listener = null;

    @Override
    public final void onResult(final AdSettings adSettings, final AdContext adContext) {
        // If either argument is missing, nothing is done at all, not even onAdFinished.
        if(adSettings==null||adContext==null){
            return;
        }
        // Stays true unless a confirmation UI is shown; in that case onAdFinished waits for the
        // user's choice instead of running at the end.
        boolean needDialog = true;
        if (adContext.getLevel() == 1) {
            AdItem finishedAdItem = adContext.getAd();
            if (finishedAdItem != null) {
             // MIUI商店启动检测处理
                boolean shouldHandIntent = false; 
                // The market hand-off needs all three conditions: a MIUI device, the config
                // switch, and a settings key found among the MIUI shop placement ids.
                if (DeviceUtil.isMiui() && 
                        ConfigProxy.getBoolean(true) && 
                        MiuiShopIntents.getPlacementIds().contains(adSettings.getKey())) { 
                    Intent marketIntent = MiuiShopIntents.buildMarketIntent(finishedAdItem);
                    if (marketIntent != null) {
                        if (MiuiShopIntents.launchIntent(marketIntent)) {
                            // 商店跳转成功，需要始终监听下载安装结果状态
                            MiuiShopManager shopManager = MiuiShopManager.getInstance();
                            // The install-result receiver is registered only while enabled is
                            // true, and enabled is cleared right after, so later launches reuse
                            // the existing receiver; it is registered at highest priority on the
                            // application context rather than the ad's context.
                            if (shopManager.enabled) {
                                shopManager.receiver = new MiuiShopBroadcast();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
                                filter.setPriority(Integer.MAX_VALUE);
                                AdSdkCore.getInstance().getAppInfo().getContext().registerReceiver(shopManager.receiver, filter);
                                shopManager.enabled = false;
                            }
                            // Records these settings under the ad's placement id in the shared
                            // MiuiShopManager.
                            MiuiShopManager.getInstance().pendingAds.put(finishedAdItem.getPlacementId(), adSettings);
                            shouldHandIntent = true;
                        }
                    } 
                }
                // A successful market launch counts as a click and ends here, skipping both the
                // confirmation UI and onAdFinished.
                if (shouldHandIntent) {
                  //上报点击
                    reportClick(adSettings);
                    return;
                }
            }
           //不满足条件，需要展现dialog 页面
            finishedAdItem = adContext.getAd();
            // Only a missing ad or source types 1 and 2 can get a confirmation; any other type
            // falls through to onAdFinished.
            boolean canStartActivity = finishedAdItem == null || (finishedAdItem != null && (finishedAdItem.getSourceType() == 1 || finishedAdItem.getSourceType() == 2));
            
            if (canStartActivity && 1 == ConfigProxy.getInt(1)){
                finishedAdItem = adContext.getAd();
                boolean showActivity = finishedAdItem != null && finishedAdItem.getSourceType() == 5;
                // The first value only vetoes source type 5. Otherwise confirmation is asked when
                // Wi-Fi is not ready, when the numeric app version name is 100008 or 2010000010
                // and the config check passes, or when the context is active.
                showActivity = !showActivity && (!NetworkUtil.isWifiReady(AdSdkCore.getInstance().appContext) || ((parseSourceId() == 100008 || parseSourceId() == 2010000010) && (1 == ConfigProxy.getInt(1))) || adContext.isActive());
                
                if (showActivity) {
                    final Context context = adContext.getContext();
                    final AdItem adItem = adContext.getAd();
                    // Returning here also skips onAdFinished: needDialog is still true, but the
                    // method exits before it is checked.
                    if (context == null || adItem == null) {
                        return;
                    }
                    String text = null;
                                // Reaching here with Wi-Fi ready means one of the other
                                // showActivity conditions held, so the Wi-Fi wording is used only
                                // in that case.
                                if (NetworkUtil.isWifiReady(context)) {
                                    text = context.getString(R.string.downlaod_dialog_tip_xiaomi);
                                } else {
                                    text = context.getString(R.string.downlaod_dialog_tip);
                                }

                                final DialogResultCallback callback = new DialogResultCallback() {
                                    @Override
                                    public void onDialogResult(int position) {
                                        // Only choice 1 continues the ad flow; any other position
                                        // drops it without calling onAdFinished.
                                        if (position == 1) {
                                            onAdFinished(adContext,adSettings);
                                        }
                                    }
                                };

                                
                                // 检测弹窗类型
                                boolean shouldUseActivity = false;
                                
                                // 是否需要检测通知权限
                                boolean needCheckNotification = false;
                                // An Activity context always gets the plain dialog. For other
                                // contexts, Android N and above always use the activity. Older
                                // versions check notifications only on MIUI V8 combined with one
                                // of the listed ROM checks, including a Flyme version that is not
                                // -1 and is at least 45.
                                if (!(context instanceof Activity)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        shouldUseActivity = true;
                                    } else {
                                        boolean isMiuiV8 = DeviceUtil.isMiuiV8();
                                        if (isMiuiV8) {
                                            boolean hasExtraLimitCondition = MiuiUtils.isMiui()
                                                    || EmuiUtils.isEmui2() || EmuiUtils.isEmui3()
                                                    || EmuiUtils.isEmui4Or5();
                                            if (!hasExtraLimitCondition) {
                                                float flymeVersion = FlymeVersion.getFlymeVersion();
                                                hasExtraLimitCondition = (-1.0F != flymeVersion && flymeVersion >= 45.0F)
                                                        || OppoUtils.isOppoV2() || OppoUtils.isOppoV2Or3()
                                                        || DeviceUtils.isSmartisanYq601();
                                            }
                                            needCheckNotification = hasExtraLimitCondition;
                                        }//if
                                    }//else
                                }
                                
                                // 通知权限检测
                                if (needCheckNotification) {
                                    boolean enableNotification;
                                    // The MIUI and EMUI helper results are negated, while the
                                    // AppOps result and the application-flags bit test are used as
                                    // they are.
                                    if (MiuiUtils.isMiui()) {
                                        enableNotification = RomPermissionUtils.checkMiuiPermission(context);
                                        enableNotification = !enableNotification;
                                    } else if (EmuiUtils.isEmui2() || EmuiUtils.isEmui3() || EmuiUtils.isEmui4Or5()) {
                                            enableNotification = RomPermissionUtils.checkOtherPermission(context);
                                        enableNotification = !enableNotification;
                                    } else {
                                        if (AppOpsUtils.isApi19Plus()) {
                                            enableNotification = AppOpsUtils.checkOpAllowed(context);
                                        }else{
                                            
                                            enableNotification=(context.getApplicationInfo().flags&0x8000000)==0x8000000; 
                                        }
                                    }
                                    
                                    // When notifications are judged unavailable, the plain dialog
                                    // is avoided and the activity is used instead.
                                    if (!enableNotification) {
                                        shouldUseActivity = true;
                                    }
                                }
                                
                                if (shouldUseActivity) {
                                        // Outside the main process, the activity is started only
                                        // from a process whose name contains :service. In any
                                        // other process nothing is shown and, with needDialog
                                        // cleared, onAdFinished never runs.
                                        if (AdUtils.isMainProcess()) {
                                            AdDialogActivity.startInUi(context, adItem, text, "", callback);
                                        } else {
                                            
                                            String procName = AdUtils.getProcessName();
                                            boolean serviceProcess = !TextUtils.isEmpty(procName) && procName.contains(":service");
                                            if (serviceProcess) {
                                                AdDialogActivity.startInService(context, adItem, text, "", callback);
                                            }
                                        }
                                    } else {
                                        
                                        AdDialog.createAndShow(context, adItem, text, "", callback);
                                }
                        // The confirmation now owns the follow-up: onAdFinished runs only from the
                        // dialog callback.
                        needDialog = false;
                    }               
            }           
            
            
        }
        // Reached for non-level-1 results, for ads that skip confirmation, and when the feature
        // config is not 1.
        if (needDialog) {
            onAdFinished(adContext,adSettings);
        }
    }
     @Override
    public final void onComplete(AdSettings adSettings) {
        if(dataSource==null ||adSettings==null){
            return;
        }
        // Loaded events are forwarded only when the settings report isEnabled(); for AdInfoData
        // that is the flag set by setEnabled, true by default.
        if(!adSettings.isEnabled()){
          return;  
        }
        dataSource.onAdLoaded(adSettings);
    }
    
    
    final void reportClick(AdSettings adSettings){
        if(dataSource==null ||adSettings==null){
            return;
        }
        // Every click report, from any caller, is gated here; for AdInfoData isDebug() returns the
        // value stored by setDebug, which defaults to true.
        if(!adSettings.isDebug()){
          return;  
        }
        dataSource.onAdClicked(adSettings);        
    }
    
    
    /**
     * Reads the app's version name as an integer; for example "100008" gives 100008. A non-numeric
     * or missing name yields 0, which matches neither special id in onResult.
     */
    private static int parseSourceId() {
        int id = 0;
        try {
            id = Integer.parseInt(AdSdkCore.getInstance().getAppInfo().getVersionName());
        } catch (Exception e) {
        }
        return id;
    }
    
    @Override
    public final void onStatus(AdSettings adSettings,int position) {
        
        if(dataSource==null ||adSettings==null){
            return;
        }
         
        // Position is passed through unchanged, with AdConfig's maximum as the upper bound.
        dataSource.onAdProgress(adSettings, position, AdConfig.getProgressMax());
    }
    
    
    /**
     * The two steps are independent: a context with a callback and an enabled state with a loader
     * set reports a click twice, once now and once when the load finishes.
     */
    final void onAdFinished(final AdContext adContext,final AdSettings adSettings) {
        if(adContext.getCallback() != null){
            
            reportClick(adSettings);
            adContext.getCallback().onCallback();
        }
        // isEnabled here is the context's flag, not the settings'; a finished load only triggers a
        // click report.
        if (adContext.isEnabled() && listener != null) {
            listener.load(adSettings, adContext, new AdLoader.LoaderCallback() {
                @Override
                public void onLoaded() {
                    reportClick(adSettings);
                }
            });
        }
    }
    
}
