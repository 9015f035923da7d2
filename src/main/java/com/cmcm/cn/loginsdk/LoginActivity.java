/*
 * Shows the phone-number step of the login flow: it formats input as the user types, enables the
 * request button only for a full-length number, and opens a terms page from a clickable span. A
 * valid number with a working network opens VerifycodeActivity for a result. When that returns OK,
 * a latest-login request runs, then a coin sync request whatever its outcome; the sync result sets
 * result 10 or 11 and finishes. The static dismiss listener is shared by all instances and must be
 * set before a sync succeeds, or the screen stays open.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;


import com.alterel.PrefsManager;
import com.alterel.security.BaseFragmentActivity;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.cn.loginsdk.report.LoginPageReport;
import com.cmcm.cn.loginsdk.theme.CoinSyncRequest;
import com.cmcm.cn.loginsdk.theme.NewestLoginRequest;
import com.cmcm.cn.loginsdk.theme.ThemeRequest;
import com.cmcm.cn.loginsdk.theme.ThemeResult;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.cmcm.cn.loginsdk.view.ClearableEditText;
import com.melratec.game.cn.R;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Used only for the delayed keyboard request; onDestroy clears its callbacks.
     */
    private Handler handler = new Handler();

    private TextView titleView;
    private ImageButton backButton;
    ClearableEditText phoneEdit;
    Button loginButton;
    /**
     * Becomes true on the first non-empty edit and is reset at the end of onCreate.
     */
    boolean hasTyped = false;

    /**
     * Static, so one listener serves every instance and stays until replaced.
     */
    static LoginDismissListener sDismissListener;
    /**
     * Overwritten in onCreate by the "from" extra, which may be null; later checks compare with
     * "4".equals so null is handled.
     */
    private String from = " ";

    private InputMethodManager inputMethodManager;

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, String from, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cash);
        phoneEdit = (ClearableEditText) findViewById(R.id.login_phone_edit);
        loginButton = (Button) findViewById(R.id.login_phone_btn);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText(R.string.common_back);
        backButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        final TextView userTerms = (TextView) findViewById(R.id.login_phone_user_agreement);
        String terms_a = SdkUtil.getStringOrNull(this, R.string.login_phone_terms);
        String terms_b = SdkUtil.getStringOrNull(this, R.string.login_phone_user_terms);
        // The link text is login_phone_terms up to its first "<u>" followed by
        // login_phone_user_terms; if the first string has no "<u>", indexOf gives -1 and substring
        // throws.
        String retMe = terms_a.substring(0, terms_a.indexOf("<u>"));
        StringBuilder sb = new StringBuilder(retMe);
        sb.append(terms_b);
        SpannableString redNote = new SpannableString(sb);
        redNote.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // White text without underline replaces the default link styling.
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                new LoginPageReport((byte) 0, (byte) 4).report();

                Intent intent = new Intent();
                intent.setPackage(LoginActivity.this.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String title = "";
                Resources res = getResources();
                if (res != null) {
                    // 标题
                    title = res.getString(R.string.about_user_terms);
                }
                intent.putExtra("agrement_title", title);
                // The intent is limited to this app's package; if nothing handles the action,
                // startActivity throws and the exception is ignored.
                intent.setAction("cmcm.keyboard.webviewer");
                // 服务条款url
                intent.putExtra("url",
                        "https://www.legal.example/protocol/site/user-agreement/");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // no viewer available, ignore
                }
            }
        }, sb.indexOf(terms_b),
                sb.indexOf(terms_b) + terms_b.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userTerms.setText(redNote);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span ignores
        // clicks.
        userTerms.setMovementMethod(LinkMovementMethod.getInstance());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int contentLength = s.length();
                // Thirteen characters is eleven digits plus the two inserted spaces, as in "123
                // 4567 8901".
                if (13 == contentLength) {
                    loginButton.setText(R.string.login_phone_code);
                    loginButton.setTextColor(Color.parseColor("#6A3C09"));
                    loginButton.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setText(R.string.login_phone_code);
                    // The disabled color is the same RGB with alpha 0x99.
                    loginButton.setTextColor(Color.parseColor("#996A3C09"));
                    loginButton.setBackgroundResource(
                            R.drawable.melratec_cn_common_btn_86_yellow_disabled);
                    loginButton.setEnabled(false);
                }

                if ((s != null) && (s.length() != 0)) {
                    // format the phone number as "xxx xxxx xxxx"
                    StringBuilder sb = new StringBuilder();
                    // Spaces are dropped unless they sit at index 3 or 8, and one is inserted
                    // before the 4th and 9th kept characters. Typing "1234" gives "1", "12",
                    // "123", then "1234", which becomes "123 4".
                    for (int i = 0; i < s.length(); i++) {
                        if ((i != 3 && i != 8 && s.charAt(i) == ' ')) {
                            continue;
                        }
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)) {
                            char lastAppended = sb.charAt(sb.length() - 1);
                            if (lastAppended != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                    // Rewriting only when the text changed ends the recursion: setText calls this
                    // watcher again, and the second pass finds the text already formatted.
                    if (!sb.toString().equals(s.toString())) {
                        // Typing "4" after "123" has start 3 and before 0; sb.charAt(3) is the
                        // inserted space, so index goes from 4 to 5, the end of "123 4". A
                        // deletion (before 1) on a non-space moves the cursor back to start.
                        int index = start + 1;
                        if (sb.charAt(start) == ' ') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            if (before == 1) {
                                index--;
                            }
                        }

                        phoneEdit.setText(sb.toString());
                        phoneEdit.setSelection(index);
                    }

                    if (!hasTyped) {
                        hasTyped = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        Intent getIntent = getIntent();
        from = getIntent.getStringExtra("from");
        loginButton.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        // Keyboard display is posted with a 100 ms delay rather than requested directly in
        // onCreate; onDestroy removes it if the screen closes first.
        phoneEdit.requestFocus();
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(phoneEdit, 0);
            }
        }, 100);
        hasTyped = false;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removing callbacks first matters because the pending runnable uses inputMethodManager,
        // which is nulled just below.
        handler.removeCallbacksAndMessages(null);
        // The keyboard is hidden before the manager is nulled, since hideKeyboard skips when it is
        // null.
        hideKeyboard();
        this.inputMethodManager = null;
        // Only the "4" entry point sends the broadcast when the screen is destroyed.
        if (from != null && "4".equals(from)) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.melratec.game.credit");
            this.sendBroadcast(intent);
        }
    }

    @Override public final int[] getIds() {
        return new int[]{R.id.root_view};
    }

    @Override protected void onPause() {
        // Leaving the screen from the "4" entry point stores false for the guide-dialog flag.
        if ("4".equals(from)) {
            PrefsManager.getInstance();
            PrefsManager.getInstance().put("key_is_show_login_guide_dialog", false);
        }
        super.onPause();
    }

    @Override public final boolean isEnabled() {
        return true;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // The report is sent after super, which starts finishing the activity.
        new LoginPageReport((byte) 0, (byte) 5).report();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_phone_btn) {
            new LoginPageReport((byte) 0, (byte) 2).report();

            hideKeyboard();
            String phone = phoneEdit.getText().toString();
            // Spaces from the formatter are stripped, so "123 4567 8901" is validated as
            // "12345678901".
            phone = phone.replaceAll(" ", "");
            // The number is checked before the network; each failure shows a toast and keeps the
            // screen open.
            if (!SdkUtil.isValidPhone(phone)) {
                Toast.makeText(this, getResources().getString(R.string.error_verify_code),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this,
                        getResources().getString(R.string.login_error_invalid_network_tip),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, VerifycodeActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("from", from);
            // Request code 1 is the one onActivityResult checks; phone and from go on to the
            // verification screen.
            startActivityForResult(intent, 1);
            return;
        }
        if (id == R.id.action_bar_title || id == R.id.action_bar_back_btn) {
            new LoginPageReport((byte) 0, (byte) 3).report();

            hideKeyboard();
            finish();
        }
    }

    private void hideKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from verification starts the request chain; any other result leaves
        // this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            NewestLoginRequest newestLoginRequest = new NewestLoginRequest();
            newestLoginRequest.setCallback(new ThemeRequest.ThemeCallback() {
                @Override
                public void onSuccess(Object object) {
                    final CoinSyncRequest coinSyncRequest = new CoinSyncRequest();
                    coinSyncRequest.setCallback(new ThemeRequest.ThemeCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            ThemeResult result = (ThemeResult) object;
                            // A null result or an unset listener leaves the activity open with no
                            // result set.
                            if (result != null && sDismissListener != null) {
                                // Sync code 0 notifies the listener and finishes with result 10;
                                // any other code finishes with result 11.
                                if (result.code == 0) {
                                    sDismissListener.onDismiss();
                                    setResult(10);
                                    finish();
                                } else {
                                    setResult(11);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            // A failed sync closes the screen whether or not a listener is set.
                            finish();
                            if (sDismissListener == null) {
                                return;
                            }
                            setResult(11);
                            finish();
                        }
                    });
                    coinSyncRequest.start(LoginActivity.this);
                }

                @Override
                public void onFailure(int code) {
                    // A failed latest-login request still goes on to the coin sync, with the same
                    // handling as on success.
                    final CoinSyncRequest coinSyncRequest = new CoinSyncRequest();
                    coinSyncRequest.setCallback(new ThemeRequest.ThemeCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            ThemeResult result = (ThemeResult) object;
                            if (result != null && sDismissListener != null) {
                                if (result.code == 0) {
                                    sDismissListener.onDismiss();
                                    setResult(10);
                                    finish();
                                } else {
                                    setResult(11);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            finish();
                            if (sDismissListener == null) {
                                return;
                            }
                            setResult(11);
                            finish();
                        }
                    });
                    coinSyncRequest.start(LoginActivity.this);
                }
            });
            newestLoginRequest.start(LoginActivity.this);
        }
    }

    /**
     * Runs once a sync returns code 0, just before the screen finishes with result 10.
     */
    public interface LoginDismissListener {
        void onDismiss();
    }

    public static void setDismissListener(LoginDismissListener listener) {
        sDismissListener = listener;
    }

    /**
     * Same as setDismissListener; passing null clears the shared listener.
     */
    public static void setLoginCallback(LoginDismissListener listener) {
        setDismissListener(listener);
    }
}
