/*
 * Shows the saved accounts in a picker activity that returns the chosen user to its caller.
 * startActivity launches it for result from a background executor, and only when the user is
 * logged out. onCreate binds UserInfoCache's list to the ListView, and a row tap, on a new thread,
 * marks that user as logged in, reports it and sets the result. The add-account row, the row tap's
 * finally block and onDestroy all clear UserInfoCache.userInfoList.
 */
package com.cmcm.cn.loginsdk.historyui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melratec.game.cn.R;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoCache;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.LoginReport;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.cmcm.cn.loginsdk.util.SdkUtil;

import java.util.List;

public class LoginHistoryDiglogActivity extends Activity {
    public static String RESULT_CODE_HISTORY = "history";
    /**
     * Serves both as the request code in startActivity and as the result code set after a pick.
     */
    public static int RESULT_CODE_CALLBACK = 23;
    /**
     * Extra key under which the chosen UserInfoBean is returned.
     */
    public static String RESULT_CODE_CALLBACKUSER="LoginCallBack";

    private static final int DLG_WIDTH = 314;
    private static final int DLG_HEIGHT = 253;

    private ListView lvUsers;

    private List<UserInfoBean> userInfos;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_login);
        
        // initView must run first because initData and initClickListener use lvUsers.
        initView();
        initData(getIntent());
        initClickListener();

    }

    private void adjustList() {
        ViewGroup.LayoutParams params = lvUsers.getLayoutParams();
        // Gives the list the fixed height from SdkUtil.dp180ToPx; called only when there are three
        // or more users.
        params.height = SdkUtil.dp180ToPx(this);
        lvUsers.setLayoutParams(params);
    }

    private void initData(Intent intent) {
        try {
            if (intent == null) {
                finish();
                return;
            }
            userInfos = UserInfoCache.getUserInfoList(this);

            // finish() only schedules closing, so the code below still runs and binds the empty
            // list.
            if (userInfos.isEmpty()) {
                finish();
            }

            UserAdapter adapter = new UserAdapter(this, userInfos);
            lvUsers.setAdapter(adapter);
            if(userInfos.size() >= 3){
                adjustList();
            }

        } catch (Throwable t) {
            t.printStackTrace();
            finish();
        }
    }

    private void initView() {
        lvUsers = (ListView) findViewById(R.id.lvUsers);
        // A touch outside the window finishes without setResult, so the caller sees the default
        // cancelled result.
        setFinishOnTouchOutside(true);
    }

    private void initClickListener() {
        findViewById(R.id.rlAddAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves without setting a result, so the caller gets the cancelled result, as
                // with an outside touch.
                clearCache();

                finish();
            }
        });
        if(lvUsers != null) {
            lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                UserInfoBean userInfo = userInfos.get(position);
                                Intent intent = new Intent();

                                UserInfoStore store = UserInfoStore.getInstance(LoginHistoryDiglogActivity.this);
                                // Marks the picked user's row in the userinfo table with login =
                                // 1, matched by nickName, and only when the nickname is non-empty.
                                if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickName())) {
                                    ContentValues values = new ContentValues();
                                    values.put("login", "1");
                                    store.database.update("userinfo", values, "nickName=?", new String[]{userInfo.getNickName()});
                                }
                                LoginReport.reportLanding(LoginHistoryDiglogActivity.this, userInfo);

                                intent.putExtra(RESULT_CODE_CALLBACKUSER, userInfo);
                                // setResult runs on this worker thread before finish(); if
                                // anything above throws, no result is set and the caller sees
                                // cancellation.
                                setResult(RESULT_CODE_CALLBACK, intent);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {

                                // The finally block closes the picker on success and failure
                                // alike, after the pick has been read.
                                clearCache();

                                finish();
                            }
                        }
                    }).start();
                }
            });
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        clearCache();
        
    }


    public static void startActivity(final Activity activity) {

        // Returns at once unless AppSaveAccountInfoUtils.isLogOut reports the user as logged out.
        if (!AppSaveAccountInfoUtils.isLogOut(activity) ) {
            return;
        }
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called on the executor thread before launch; its return value is not used
                    // here.
                    UserInfoCache.getUserInfoList(activity);
                    Intent intent = new Intent(activity, LoginHistoryDiglogActivity.class);
                    activity.startActivityForResult(intent, RESULT_CODE_CALLBACK);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    private void clearCache() {
        if (UserInfoCache.userInfoList != null) {
            UserInfoCache.userInfoList.clear();
        }
    }

}
