package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import app.sdk.GameSdk;

import com.alterel.PrefsManager;
import com.alterel.security.util.AppInfoUtil;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.util.SdkUtil;

import org.json.JSONObject;

/**
 * Process-wide holder of the app context and a RequestSender, plus the common parameters sent with
 * earn-cash requests.
 */
public class ZenvoVikRepository {

    public static String networkErrorMessage = "网络错误";
    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile ZenvoVikRepository instance;
    public Context context;
    public RequestSender store;

    private ZenvoVikRepository(Context context) {
        this.context = context;
        store = new RequestSender(context);
    }

    /**
     * Built lazily from the appContext that GameSdk holds at the first call. Later calls keep that
     * same context.
     */
    public static ZenvoVikRepository getInstance() {
        if (instance == null) {
            synchronized (ZenvoVikRepository.class) {
                if (instance == null) {
                    instance = new ZenvoVikRepository(GameSdk.getInstance().appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the logged-in user's token, or "" when nobody is logged in or there is no user
     * record.
     */
    public final String getAccessToken() {
        UserInfoStore store = UserInfoStore.getInstance(context);
        boolean loggedIn = store.hasLoggedInUser();

        UserInfoBean info = UserInfoStore.getInstance(context).getLoggedInUser();

        if (info != null && loggedIn) {
            return info.getAccessToken();
        }
        return "";
    }

    public static String getDeviceId() {
        PrefsManager.getInstance();
        return GameSdk.getInstance().requestManager.getDeviceId();
    }

    public static String getAppVersion() {
        // Sends the numeric version code as a string, not the version name.
        return String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext));
    }

    public static String getApkChannel() {
        return String.valueOf(AppChannelUtils.getChannelId());
    }


    /**
     * Common request fields. If a put throws, the remaining keys are skipped, but the keys already
     * added are still returned.
     */
    public final JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("xaid", SdkUtil.getAndroidId(context));
            params.put("businessid", getBusinessId());
            params.put("app_token", getAccessToken());
            params.put("apkversion", getAppVersion());
            params.put("apkchannel", getApkChannel());
            params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));
            // Always the string "1", not a number.
            params.put("task_conf_id", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Fixed value that buildParams sends as businessid.
     */
    public static String getBusinessId() {
        return "395855142";
    }

}
