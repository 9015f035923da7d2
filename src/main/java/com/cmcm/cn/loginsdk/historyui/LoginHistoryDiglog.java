/*
 * Wraps a dialog supplied by the caller as an account picker. The constructor fills it with the
 * dlg_login layout, lists every user from UserInfoStore and sizes the window. Picking a row
 * reports that user through the LoginStateCallback and closes the dialog, while the add-account
 * row just closes it. When the store holds no users, show() does nothing.
 */
package com.cmcm.cn.loginsdk.historyui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melratec.game.cn.R;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;

import java.util.List;

/**
 * Description: 多用户列表Dialog
 *
 */
public class LoginHistoryDiglog {

    private static final int DLG_WIDTH = 314;
    private static final int DLG_HEIGHT = 253;

    private Dialog mDialog;
    private Context mContext;
    private LoginStateCallback loginStateCallback;

    @Deprecated
    public LoginHistoryDiglog(Context context, AlertDialog dialog, final LoginStateCallback loginCallback) {
        mContext = context;
        mDialog = dialog;
        mDialog.setContentView(getLoginView());
        adjustDialog();
        this.loginStateCallback = loginCallback;
    }
    /**
     * Set by getLoginView when the user list is empty; once true, show() never displays the
     * dialog.
     */
    private boolean isNon= false;


    public void show() {
        if(isNon){
            return;
        }
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void adjustDialog() {
        if (mDialog == null) {
            return;
        }
        Window window = mDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Fixed size of 314 by 253 dp, converted with dp2px; at density 1.5 that is 471 by 380 px.
        params.width = dp2px(DLG_WIDTH);
        params.height = dp2px(DLG_HEIGHT);
        window.setAttributes(params);
    }

    
    @SuppressLint("InflateParams")
	private View getLoginView() {

        try {
            View contentView = View.inflate(mContext,
                    R.layout.dlg_login, null);

            // 新增账号
            contentView.findViewById(R.id.rlAddAccount)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });

            ListView lvUsers = (ListView) contentView.findViewById(R.id.lvUsers);
            final List<UserInfoBean> userInfos = UserInfoStore.getInstance(mContext).getAllUsers();
            isNon= userInfos.isEmpty();
            UserAdapter adapter = new UserAdapter(mContext, userInfos);
            lvUsers.setAdapter(adapter);

            lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (loginStateCallback == null) {
                        return;
                    }
                    try {
                        // The position indexes the same list given to the adapter, so each row
                        // maps directly to its user; any failure in onSuccess is turned into
                        // onError code 3.
                        loginStateCallback.onSuccess(userInfos.get(position));
                    } catch (Throwable e) {
                        loginStateCallback.onError(3, "null");
                    }
                    // Dismissal follows either outcome, but not when no callback is set.
                    dismiss();
                }
            });
            return contentView;
        } catch (Throwable t) {
            throw t;
        }
    }

    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 253 dp at density 1.5 gives
        // 379.5 + 0.5, so 380 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
