package com.syrevan.com.zenvovik.data;

import android.content.Context;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.syrevan.com.zenvovik.data.bean.TaskExtraBean;

/**
 * Coin summary of the user for the task-center header: the coin totals from /1/api/me and the
 * avatar of the logged-in user ("-" for a guest).
 */
public class CashSummary {

    public TaskExtraBean extra;
    public String iconUrl;

    public static CashSummary from(Context context, TaskExtraBean extra) {
        CashSummary summary = new CashSummary();
        summary.extra = extra;
        UserInfoBean user = UserInfoStore.getInstance(context).getLoggedInUser();
        summary.iconUrl = user == null ? "-" : user.getHeadIconUrl();
        return summary;
    }
}
