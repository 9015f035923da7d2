/*
 * Builds the account settings screen: an action bar with a back button and title, a list of four
 * account rows, and a logout button. Row taps are routed by item type, not position, so the phone
 * row starts the login flow for a result and the wechat row opens a bind dialog. Both taps act
 * only while the account is not bound by open id and that channel is not already logged in.
 * Results coming back through onActivityResult refresh the phone flag and rebind the list. Logout
 * asks for confirmation, ends the SDK session, resets the stored wechat and account preferences,
 * then closes the screen.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.AccountItem;
import com.syrevan.com.zenvovik.logic.adapter.AccountAdapter;
import com.syrevan.com.zenvovik.logic.dialog.AccountBindWechatDialog;
import com.melratec.game.main.page.widget.ConfirmDialog;
import com.alterel.PrefsManager;
import com.alterel.security.BaseFragmentActivity;
import com.cmcm.cn.loginsdk.LoginActivity;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.login.cloud.CloudRequest;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.util.DisplayUtil;

import java.util.ArrayList;

import sdk.account.config.AccountConfig;
import com.melratec.game.main.page.moregames.ListDividerDecoration;

/**
 * One onClick handles both the back and logout buttons by view id. The cloud response callback is
 * implemented with an empty body.
 */
public class AccountManagementActivity extends BaseFragmentActivity implements View.OnClickListener, CloudRequest.ResponseListener {


    private ImageButton backButton;
    private TextView titleView;

    private Button logoutButton;
    private RecyclerView recyclerView;
    private AccountAdapter adapter;
    /**
     * Replaced in onCreate by the list handed to the adapter, so adapter positions index straight
     * into this list.
     */
    ArrayList<AccountItem> accountItems = new ArrayList<AccountItem>();

    ConfirmDialog logoutDialog;
    /**
     * Copies of the login SDK's stored flags, read at the end of onCreate; only the phone flag is
     * read again afterwards.
     */
    boolean wechatLoggedIn;
    boolean phoneLoggedIn;
    /**
     * Stays false when no user is logged in, which leaves both the phone and wechat row taps
     * enabled.
     */
    boolean openIdBound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_managment);

        backButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.account_title);
        titleView.setTextSize(20.0F);


        logoutButton = (Button) findViewById(R.id.logout_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        logoutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        ArrayList<AccountItem> items = new ArrayList<>();

        // item types: 1 head, 2 name, 3 phone, 4 wechat
        AccountItem.Builder builder1 = new AccountItem.Builder();
        // The head row is the only one given an error icon.
        builder1.iconRes = R.drawable.ic_melratec_icon_me;
        builder1.title = getString(R.string.account_head);
        builder1.errorIcon = R.drawable.melratec_cn_wechat_error;
        builder1.type = 1;
        AccountItem headItem = builder1.build();

        AccountItem.Builder builder2 = new AccountItem.Builder();
        builder2.iconRes = R.drawable.ic_melratec_icon_name;
        builder2.title = getString(R.string.account_name);
        builder2.type = 2;
        AccountItem nameItem = builder2.build();

        AccountItem.Builder builder3 = new AccountItem.Builder();
        builder3.iconRes = R.drawable.ic_melratec_icon_edit_phone;
        builder3.title = getString(R.string.account_phone);
        builder3.type = 3;
        AccountItem phoneItem = builder3.build();

        AccountItem.Builder builder4 = new AccountItem.Builder();
        builder4.iconRes = R.drawable.ic_melratec_icon_edit_wechat;
        builder4.title = getString(R.string.account_wechat);
        builder4.type = 4;
        AccountItem wechatItem = builder4.build();

        // Insertion order sets the on-screen order: head, name, phone, wechat.
        items.add(headItem);
        items.add(nameItem);
        items.add(phoneItem);
        items.add(wechatItem);

        accountItems = items;

        adapter = new AccountAdapter(accountItems, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is 1 dp, converted to pixels before being passed in.
        recyclerView.addItemDecoration(new ListDividerDecoration(this, DisplayUtil.dpToPx(1.0F), getResources().getColor(R.color.divider_color)));
        recyclerView.setAdapter(adapter);

        UserInfoBean bean = UserInfoStore.getInstance(this).getLoggedInUser();
        if (bean != null) {
            // Computed once here and never re-checked, even after a login result arrives.
            openIdBound = LoginSDK.isBoundByOpenId(bean.getAccountId());
        }

        adapter.itemClickListener = new AccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Switches on the row's type field, so reordering the list does not change what a
                // tap does; types 1 and 2 do nothing.
                switch (accountItems.get(index).type) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        // Example: with openIdBound false and phoneLoggedIn false, LoginActivity
                        // starts with "2" and REQUEST_CODE_LOGIN, and its result comes back to
                        // onActivityResult.
                        if (!openIdBound && !phoneLoggedIn) {
                            LoginActivity.startForResult(AccountManagementActivity.this, "2", LoginChooseActivity.REQUEST_CODE_LOGIN);
                        }
                        break;
                    case 4:
                        if (!openIdBound && !wechatLoggedIn) {
                            // Unlike the phone row, wechatLoggedIn is not refreshed by any result
                            // handled in this class.
                            new AccountBindWechatDialog(AccountManagementActivity.this, 1).show();
                        }
                        break;
                }
            }
        };

        // Set after the listener is attached; taps can only arrive once onCreate returns. The
        // phone flag is read again in onActivityResult after phone login.
        phoneLoggedIn = LoginSDK.isPhoneLoginSP();
        wechatLoggedIn = LoginSDK.isWeChatLoginSP();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with result 10 re-reads the phone flag, and it does so before
        // rebinding. Refreshing in that order keeps the phone row's tap check in step with what is
        // shown.
        if (requestCode == LoginChooseActivity.REQUEST_CODE_LOGIN && resultCode == 10) {
            phoneLoggedIn = LoginSDK.isPhoneLoginSP();
            adapter.notifyDataSetChanged();
        }
        // This request/result pair only rebinds the rows and leaves all three flags unchanged.
        if (requestCode == 3002 && resultCode == 101) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.logout_btn) {
            // A new dialog is built on each tap; the field keeps it so the no-listener can dismiss
            // that same instance.
            logoutDialog = new ConfirmDialog(this);
            logoutDialog.message = getString(R.string.account_logout_confirm);
            logoutDialog.yesListener = new ConfirmDialog.OnYesListener() {
                @Override
                public void onYes() {
                    // The SDK session is ended first, then the wechat and account preferences are
                    // reset to empty strings or false, and the activity finishes last.
                    LoginSDK.getInstance().logout(AccountManagementActivity.this);
                    PrefsManager.getInstance().setWechatAuthorized(false);
                    PrefsManager.getInstance().setWechatAccessToken("");
                    PrefsManager.getInstance().setWechatHeadUrl("");
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setUserId("");
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setNickName("");
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setLoggedIn(false);
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setAutoLogin(false);
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setAccessToken("");
                    PrefsManager.getInstance();
                    AccountConfig.getInstance().prefs.setOpenId("");
                    AccountManagementActivity.this.finish();
                }
            };
            logoutDialog.noListener = new ConfirmDialog.OnNoListener() {
                @Override
                public void onNo() {
                    // Declining only dismisses the dialog; no session or preference state is
                    // touched.
                    logoutDialog.dismiss();
                }
            };
            logoutDialog.show();
        }else if(id == R.id.action_bar_back_btn){
            finish();
        }
    }


    @Override
    public void onResponse(int type, int statuscode, String response, String loginType) {

    }

    @Override
    public int[] getIds() {
        // Returns the root layout id as this screen's single id.
        return new int[]{
                R.id.account_management_ly
        };
    }
}
