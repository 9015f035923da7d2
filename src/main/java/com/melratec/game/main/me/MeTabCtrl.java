package com.melratec.game.main.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmcm.cn.loginsdk.LoginActivity;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.MainPageEvent;
import com.alterel.security.util.ScreenUtil;
import com.syrevan.com.zenvovik.logic.activity.AccountManagementActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "Me" tab: the logged-in user's avatar and name. The avatar opens account management for a
 * phone or WeChat login, else the login page. The info reloads when the tab is shown and when a
 * game hands control back to the main page.
 */
public final class MeTabCtrl {
    private final Context context;
    private final LinearLayout rootLayout;
    private CircleImageView avatarView;
    private TextView nameView;

    public MeTabCtrl(Context context, LinearLayout rootLayout) {
        this.context = context;
        this.rootLayout = rootLayout;
    }

    public final void initView() {
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = ScreenUtil.dpToPx(72.0F);
        avatarView = new CircleImageView(context);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);
        avatarParams.topMargin = ScreenUtil.dpToPx(48.0F);
        rootLayout.addView(avatarView, avatarParams);
        nameView = new TextView(context);
        nameView.setTextSize(16.0F);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = ScreenUtil.dpToPx(12.0F);
        rootLayout.addView(nameView, nameParams);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSDK.isPhoneLoginSP() || LoginSDK.isWeChatLoginSP()) {
                    Intent intent = new Intent(context, AccountManagementActivity.class);
                    if (!(context instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else {
                    LoginActivity.start(context, "2");
                }
            }
        });
        EventBus.getDefault().register(this);
        loadUserInfo();
    }

    public final void loadUserInfo() {
        if (avatarView == null) {
            return;
        }
        UserInfoBean user = UserInfoStore.getInstance(context).getLoggedInUser();
        if (user == null) {
            avatarView.setImageResource(R.drawable.anum_default_avatar);
            nameView.setText(R.string.me_tab_login);
            return;
        }
        nameView.setText(user.getNickName());
        if (TextUtils.isEmpty(user.getHeadIconUrl())) {
            avatarView.setImageResource(R.drawable.anum_default_avatar);
        } else {
            Glide.with(context).load(user.getHeadIconUrl()).placeholder(R.drawable.anum_default_avatar)
                    .into(avatarView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainPageEvent(MainPageEvent event) {
        loadUserInfo();
    }
}
