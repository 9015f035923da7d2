package com.cmcm.cn.loginsdk;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.security.BaseFragmentActivity;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.report.CodePageReport;
import com.cmcm.cn.loginsdk.view.ClearableEditText;
import com.cmcm.cn.loginsdk.view.LoadingDialogs;
import com.melratec.game.cn.R;

/**
 * SMS code screen opened by LoginActivity with the extras "phone" and "from": asks the server to
 * send a code to the phone, then logs in with the code the user types. Ends with RESULT_OK once
 * the code login succeeds; a failed login stays on the screen with a toast.
 */
public class VerifycodeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** Platform id of a phone account (98 in a user's bind_list). */
    static final String PHONE_PLAT = "98";

    private String phone;
    private ClearableEditText codeEdit;
    private ProgressDialog loadingDialog;

    /**
     * Held here because the login SDK keeps its callbacks only weakly.
     */
    private final LoginStateCallback sendCallback = new LoginStateCallback() {
        @Override
        public void onError(int errcode, String errmsg) {
            new CodePageReport(String.valueOf(errcode)).report();
        }

        @Override
        public void onSuccess(UserInfoBean info) {
        }
    };

    private final LoginStateCallback loginCallback = new LoginStateCallback() {
        @Override
        public void onError(final int errcode, String errmsg) {
            new CodePageReport(String.valueOf(errcode)).report();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    Toast.makeText(VerifycodeActivity.this, R.string.error_verify_code,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onSuccess(UserInfoBean info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifycode);
        phone = getIntent().getStringExtra("phone");
        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(R.string.verify_code_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
        backButton.setOnClickListener(this);
        TextView tip = (TextView) findViewById(R.id.verify_code_tip);
        tip.setText(getString(R.string.verify_code_sent_tip, phone));
        codeEdit = (ClearableEditText) findViewById(R.id.verify_code_edit);
        Button loginButton = (Button) findViewById(R.id.verify_code_btn);
        loginButton.setOnClickListener(this);
        new CodePageReport((byte) 1).report();
        if (!TextUtils.isEmpty(phone)) {
            LoginSDK.getInstance().sendVerifyCode(phone, PHONE_PLAT, sendCallback);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_back_btn) {
            new CodePageReport((byte) 3).report();
            finish();
            return;
        }
        if (id == R.id.verify_code_btn) {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.error_verify_code, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.login_error_invalid_network_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            loadingDialog = LoadingDialogs.create(this, getString(R.string.verify_code_logging_in), null, null);
            loadingDialog.show();
            LoginSDK.getInstance().doPhoneLogin(this, phone, code, PHONE_PLAT, loginCallback);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public final int[] getIds() {
        return new int[]{R.id.root_view};
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
