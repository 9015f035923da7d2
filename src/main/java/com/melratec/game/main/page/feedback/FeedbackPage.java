/*
 * Runs the feedback form: the user writes a description, may add a contact account, an IM type, a
 * question category and screenshots, then submits. onCreate binds listeners to the views and
 * creates the QuestionPicker, whose selection callback updates the labels and the submit button.
 * feedbackCommit fills the shared FeedbackRequest with the text, account, device and app details
 * and hands an upload task to an executor. Two handlers pass the result back by message codes: 1
 * and 2 are the upload outcome, 3 shows it, 4 locks the submit button and 5 unlocks it.
 */
package com.melratec.game.main.page.feedback;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alterel.security.async.ExecutorFactory;
import com.alterel.security.util.AppInfoUtil;
import com.alterel.security.util.DeviceInfoStore;
import com.alterel.security.util.DeviceUtil;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.config.OemConfig;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.toast.ToastBuilder;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.security.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import ks.cm.antivirus.common.channel.ChannelInfo;
import ks.cm.antivirus.common.ui.TypefacedTextView;

public class FeedbackPage extends AbstractPage implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Upper bound on attached screenshots; also the initial capacity of imagePaths and the value
     * ImageRemoveListener compares imageCount against.
     */
    static final int ADD_IMAGE_MAX = 3;
    /**
     * Must be assigned before the screenshot button is clicked, because addImage reads its
     * activity and calls its image picker without a null check.
     */
    public FeedbackEvents feedbackSender;
    /**
     * Decremented by ImageRemoveListener on each removal, alongside the removal from imagePaths.
     */
    int imageCount = 0;
    /**
     * This same list object becomes the request's images, so its size at submit time decides
     * hasImage and imageNum.
     */
    List<String> imagePaths = new ArrayList<>(ADD_IMAGE_MAX);

    private static final String TAG = "FeedBack";
    @BindView(R.id.feedback_IMtypes_view)
    TextView mFeedBackIMTypeView;
    @BindView(R.id.feedback_top_layout)
    LinearLayout mTopLayout;
    @BindView(R.id.feedback_bottom_layout)
    LinearLayout mBottomLayout;
    @BindView(R.id.feedback_connect_contet)
    EditText mConnectEditContent;
    @BindView(R.id.qq_group)
    TextView qq_group;
    @BindView(R.id.ev_feekback_content)
    EditText mEditContent;
    @BindView(R.id.lll_feedback_content)
    RelativeLayout mEditLayout;
    @BindView(R.id.feedback_commit)
    TextView mFeedback;
    @BindView(R.id.feedback_commit_layout)
    LinearLayout mSubmitLayout;
    @BindView(R.id.iv_text_clear)
    ImageView mIvTextClear;
    @BindView(R.id.progress_feedback)
    ProgressBar progressBar;
    @BindView(R.id.linearlayout_feedback)
    LinearLayout mFeedbackLayout;
    @BindView(R.id.feedback_linearlayout_question)
    TextView mTvFeedBackQuestionView;
    @BindView(R.id.titlebar_text_translate)
    TypefacedTextView titlebar_text;
    @BindView(R.id.iv_titlebar_back)
    ImageView mIvTitleBar;
    @BindView(R.id.image_view_layout)
    LinearLayout mImageViewLayout;
    @BindView(R.id.image_bt_screen_shot)
    ImageView mBtnScrrenShotImage;
    /**
     * Stays null until an IM type is picked; submit then sends "QQ" as the IM type.
     */
    FeedbackOption selectedImType;
    /**
     * Replaced on each type 1 pick; onCreate seeds it with a default option so enablesSubmit and
     * the category can be read before any pick.
     */
    FeedbackOption selectedQuestion;
    QuestionPicker questionPicker;
    /**
     * Built in onCreate, so its looper is that thread's; upload callbacks from the executor are
     * posted there.
     */
    Handler resultHandler;
    String qqGroupKey = "YOUR_QQ_GROUP_KEY";

    /**
     * 发送日志
     */
    private boolean includeLogs = true;
    /**
     * 入口名称
     */
    private String entryFrom;
    /**
     * Root of the page's view tree; setupKeyboardDismiss walks it once in onCreate.
     */
    private final ViewGroup container;
    Activity activity;

    public FeedbackPage(ViewGroup container, Activity activity) {
        super(container);
        this.container = container;
        this.activity = activity;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
    }

    /**
     * When READ_EXTERNAL_STORAGE is missing, only the permission request (code 2) is made and the
     * picker is not opened by this click; it opens on a click made once the permission is granted.
     */
    @OnClick(R.id.feedback_Screen_Shot)
    void addImage() {
        FeedbackEvents feedbackEvents = feedbackSender;
        if (ContextCompat.checkSelfPermission(feedbackEvents.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(feedbackEvents.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            feedbackEvents.openImagePicker();
        }
    }

    /**
     * Holds the page weakly, so a lock or unlock message handled after the page is collected does
     * nothing.
     */
    private final WeakPageHandler pageHandler = new WeakPageHandler(this);

    @Override
    public final void onCreate() {
        super.onCreate();
        titlebar_text.setText(R.string.game_feedback_title);
        mIvTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.getInstance().goBack();
            }
        });
        mIvTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConnectEditContent.getText().clear();
            }
        });
        // The resource text is run through the HTML parser so its markup shows styled in the view.
        qq_group.setText(Html.fromHtml(String.format(MelraTecApplication.getInstance().getApplicationContext()
                .getString(R.string.qq_group_number))));
        qq_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned flag is ignored, so nothing is shown when the link can't be opened.
                openQqChat(qqGroupKey);
            }
        });
        mEditContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (mEditLayout != null) {
                    // Marks the surrounding box as selected while the description has focus, for
                    // its selected-state drawable.
                    mEditLayout.setSelected(b);
                }
            }
        });
        mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionPicker.show(1);
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed here, so whitespace-only text keeps submit disabled even though
                // feedbackCommit's own check does not trim.
                String content = mEditContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mFeedback.setEnabled(false);
                    mSubmitLayout.setEnabled(false);
                    mFeedback.setTextColor(0x996a3c09);
                    mSubmitLayout.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow_disabled);
                } else {
                    mFeedback.setEnabled(true);
                    mSubmitLayout.setEnabled(true);
                    mFeedback.setTextColor(0x996a3c09);
                    mSubmitLayout.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Enabled before any typing; the watcher changes this only after the first edit of the
        // description.
        mSubmitLayout.setEnabled(true);

        /** feedback 全屏适配 */
        int screenHeight = ScreenUtil.getScreenHeight();
        int navigationBarHeight = ScreenUtil.getNavigationBarHeight();
        // Height is 10.8% of screen plus navigation bar, e.g. (1920 + 120) × 0.108 = 220.32, cast
        // to 220 px.
        double editContentHeight = (screenHeight + navigationBarHeight) * 0.108;
        mEditContent.getLayoutParams().height = (int) editContentHeight;

        mFeedBackIMTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionPicker.show(2);
            }
        });
        final View topLayout = mTopLayout;
        final View bottomLayout = mBottomLayout;
        // Detects the soft keyboard by comparing the visible window frame with the root view
        // height, and scrolls the top layout so the bottom layout stays visible while the contact
        // field is being edited.
        topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (topLayout == null || mConnectEditContent == null) {
                    return;
                }
                Rect r = new Rect();
                topLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = topLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // A gap over a quarter of the root height counts as a keyboard: root 2000, visible
                // bottom 1200 gives 800 > 500.
                if (keypadHeight > screenHeight / 4 && mConnectEditContent.isFocused()) {
                    int[] location = new int[2];
                    bottomLayout.getLocationInWindow(location);
                    // Scrolls by how far the bottom layout's lower edge lies below the visible
                    // frame: top at 1000, height 400, frame bottom 1200 gives 200.
                    int scrollHeight = (location[1] + bottomLayout.getHeight()) - r.bottom;
                    topLayout.scrollTo(0, scrollHeight);
                } else {
                    // Any other layout pass, such as the keyboard closing or focus leaving the
                    // contact field, resets the scroll.
                    topLayout.scrollTo(0, 0);
                }
            }
        });
        // Runs after the views are bound, so the whole current tree of the page gets the dismiss
        // listener.
        setupKeyboardDismiss(container);

        selectedQuestion = new FeedbackOption();
        questionPicker = new QuestionPicker(activity);
        questionPicker.listener = new QuestionPicker.OnSelectListener() {
            @Override
            public void onSelect(int type, FeedbackOption question) {
                // Type 1 is the question picker and type 2 the IM-type picker, matching the show()
                // calls above.
                if (question == null) {
                    return;
                }

                if (type == 1) {
                    selectedQuestion = question;
                    // A negative labelRes means the option carries its text in label; the sub
                    // label is appended only when both autoCategory and subLabelRes are non-zero,
                    // e.g. "Login" and "Crash" give "Login - Crash".
                    String questionText = question.autoCategory == 0 || question.subLabelRes == 0
                            ? (question.labelRes < 0 ? question.label : activity.getString(question.labelRes))
                            : (question.labelRes < 0
                            ? question.label + " - " + activity.getString(question.subLabelRes)
                            : activity.getString(question.labelRes) + " - "
                            + activity.getString(question.subLabelRes));
                    mTvFeedBackQuestionView.setText(questionText);
                    if (question.enablesSubmit) {
                        // Activation only follows whether the description is empty, and only for
                        // options that allow submitting.
                        mFeedback.setActivated(!mEditContent.getText().toString().isEmpty());
                    }

                } else if (type == 2) {
                    selectedImType = question;
                    mFeedBackIMTypeView.setText(selectedImType.labelRes);
                }
                // Whatever was picked, submit ends up enabled only when the description is
                // non-empty and the current question allows submitting.
                if (mEditContent.getText().toString().isEmpty()) {
                    mFeedback.setEnabled(false);
                } else {
                    mFeedback.setEnabled(selectedQuestion.enablesSubmit);
                }
            }
        };
        // Created after the picker so it is ready before any submit can happen.
        resultHandler = new SubmitResultHandler();
    }

    /**
     * Opens a QQ group link built from the given key, returning false when starting the activity
     * throws, for example when no installed app handles the scheme.
     */
    public static boolean openQqChat(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
        // Started from the application context, which needs a new task for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MelraTecApplication.getInstance().getApplicationContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Recursively gives every non-EditText view in the tree a touch listener that hides the soft
     * keyboard; EditTexts are skipped so tapping one still shows it, and their children are never
     * visited.
     */
    private void setupKeyboardDismiss(View view) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager iMManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (iMManager.isActive()) {
                        iMManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // same views still work.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyboardDismiss(innerView);
            }
        }
    }

    @OnClick(R.id.feedback_commit)
    void feedbackCommit() {
        // Only fully empty text stops here; the hint turns red as a prompt and focus moves to the
        // field.
        if (TextUtils.isEmpty(mEditContent.getEditableText().toString())) {
            mEditContent.setHint("详细内容必须填写");
            mEditContent.setHintTextColor(0xffec4545);
            mEditContent.requestFocus();
            return;
        }
        String content = mEditContent.getEditableText().toString();
        MelraTecApplication application = MelraTecApplication.getInstance();
        String email = "";
        String gmailAddr = "";
        String hotmailAddr = "";
        String yahooAddr = "";
        String gmailPlusAddr = "";
        // Picks one device account as the contact: the first Gmail, Hotmail or Yahoo address
        // found, in that order of preference, else the last other valid address; names that are
        // not email-shaped are skipped.
        String[] accounts = getAllAccounts(application);
        if (accounts != null) {
            for (String account : accounts) {
                if (!TextUtils.isEmpty(account)) {
                    if (isEmail(account)) {
                        String email1 = account.toLowerCase();
                        if (TextUtils.isEmpty(gmailAddr)
                                && -1 != email1.lastIndexOf("@gmail.com")) {
                            gmailAddr = email1;
                        } else if (TextUtils.isEmpty(hotmailAddr)
                                && -1 != email1.lastIndexOf("@hotmail.com")) {
                            hotmailAddr = email1;
                        } else if (TextUtils.isEmpty(yahooAddr)
                                && -1 != email1.lastIndexOf("@yahoo.com")) {
                            yahooAddr = email1;
                        } else {
                            // A second Gmail, Hotmail or Yahoo address also lands here, and later
                            // addresses overwrite earlier ones.
                            gmailPlusAddr = email1;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(gmailAddr)) {
                email = gmailAddr;
            } else if (!TextUtils.isEmpty(hotmailAddr)) {
                email = hotmailAddr;
            } else if (!TextUtils.isEmpty(yahooAddr)) {
                email = yahooAddr;
            } else if (!TextUtils.isEmpty(gmailPlusAddr)) {
                email = gmailPlusAddr;
            }
        }

        // A shared instance: every field set below is overwritten on each submit.
        FeedbackRequest requestTask = FeedbackRequest.getInstance();
        requestTask.includeLogs = includeLogs;

        String imType = selectedImType != null ? activity.getString(selectedImType.labelRes) : "QQ";
        String imAccount = mConnectEditContent.getEditableText() != null ? mConnectEditContent.getEditableText().toString() : "";
        requestTask.imType = imType;
        requestTask.imAccount = imAccount;
        // appId, channel and type are fixed values for every submission from this page.
        requestTask.appId = 36;
        requestTask.content = content;
        requestTask.contact = email;
        requestTask.images = imagePaths;
        requestTask.channel = 0;
        requestTask.type = "feedback";

        // 机型：品牌 + 型号，取不到时用 Build.MODEL
        String model = null;
        // Model is brand plus model from the stored device info, e.g. "Acme" and "X1" give "Acme
        // X1"; with only one of them set that one is used, and with neither Build.MODEL is used.
        if (TextUtils.isEmpty(model)) {
            DeviceInfoStore deviceInfo = new DeviceInfoStore(requestTask.context);
            String deviceModel = deviceInfo.context != null ? deviceInfo.preferences.getString("MODEL", null) : null;
            String brand = deviceInfo.context != null ? deviceInfo.preferences.getString("BRAND", null) : null;
            if (TextUtils.isEmpty(brand)) {
                brand = null;
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                if (!TextUtils.isEmpty(brand)) {
                    deviceModel = brand + " " + deviceModel;
                }
            } else {
                deviceModel = brand;
            }
            model = TextUtils.isEmpty(deviceModel) ? Build.MODEL : deviceModel;
        }
        requestTask.model = model;
        requestTask.sysVersion = DeviceUtil.getOsVersion();
        requestTask.uuid = DeviceUtil.getUuid(requestTask.context);
        StringBuilder builder = new StringBuilder();
        String versionName = AppInfoUtil.getVersionName(requestTask.context);
        String versionNameText = TextUtils.isEmpty(versionName) ? "" : versionName;
        String versionCode = AppInfoUtil.getVersionCode(requestTask.context);
        String versionCodeText = TextUtils.isEmpty(versionCode) ? "" : versionCode;
        // Formats as "name (code)", e.g. "1.2.0 (120)"; a missing name gives " (120)".
        requestTask.version = builder.append(versionNameText).append(" (").append(versionCodeText).append(")").toString();
        requestTask.sysLang = Locale.getDefault().getLanguage();
        // hasImage and imageNum are set only when at least one screenshot path is attached.
        if (requestTask.images != null && requestTask.images.size() > 0) {
            requestTask.hasImage = "yes";
            requestTask.imageNum = "" + requestTask.images.size();
        }
        requestTask.question = selectedQuestion;
        if (!TextUtils.isEmpty(entryFrom)) {
            requestTask.entryFrom = entryFrom;
        }

        // Offline, nothing is uploaded and only the network error is shown.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // Called from the upload task, possibly off the UI thread, so they only post codes 1
            // or 2 to resultHandler rather than touching views.
            FeedbackRequest.Callback callback = new FeedbackRequest.Callback() {
                @Override
                public void onSuccess() {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                }

                @Override
                public void onFailure() {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    resultHandler.sendMessage(msg);
                }
            };
            // All values are sent as strings, so numeric fields are joined with "" first.
            requestTask.params.put("app_id", "" + requestTask.appId);
            requestTask.params.put("chanel", "" + requestTask.channel);
            requestTask.params.put("type", requestTask.type);
            requestTask.params.put("model", requestTask.model);
            requestTask.params.put("sysversion", requestTask.sysVersion);
            requestTask.params.put("uuid", requestTask.uuid);
            requestTask.params.put("version", requestTask.version);
            requestTask.params.put("syslang", requestTask.sysLang);
            requestTask.params.put("content", requestTask.content);
            requestTask.params.put("contact", requestTask.contact);
            requestTask.params.put("haveimage", requestTask.hasImage);
            requestTask.params.put("image_num", requestTask.imageNum);
            requestTask.params.put("cn", ChannelInfo.getChannelId());
            requestTask.params.put("cn2", ChannelInfo.getChannelId2());
            requestTask.params.put("oemcfg", "" + OemConfig.getFlags());
            // entryFrom was copied only when non-empty, so an unset entry is sent as "default".
            if (TextUtils.isEmpty(requestTask.entryFrom)) {
                requestTask.entryFrom = "default";
            }
            requestTask.params.put("entry_from", requestTask.entryFrom);
            if (requestTask.question != null) {
                // A non-zero autoCategory takes precedence over categoryId, and nothing is sent
                // when there is no question.
                if (requestTask.question.autoCategory != 0) {
                    requestTask.params.put("auto_category", "" + requestTask.question.autoCategory);
                } else {
                    requestTask.params.put("auto_category", "" + requestTask.question.categoryId);
                }
            }
            requestTask.params.put("im_type", requestTask.imType);
            requestTask.params.put("im_account", requestTask.imAccount);
            // Created lazily on the first submit and reused by later ones.
            if (requestTask.executor == null) {
                requestTask.executor = (ThreadPoolExecutor) ExecutorFactory.getDefaultExecutor();
            }
            requestTask.executor.submit(new FeedbackRequest.UploadTask(requestTask, callback));
        } else {
            NetworkUtils.showNetworkError(activity);
        }
        // Posted after the upload was handed off, so the lock is applied on a later loop pass; a
        // fast upload result can already be queued ahead of it.
        pageHandler.sendEmptyMessage(4);
        // Code 5 is queued after code 4, so offline the button is locked and then unlocked in
        // order.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            // Nothing was sent, so the button is given back at once.
            pageHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Empty on purpose: keyboard scrolling is done by the separate listener added to the top
     * layout in onCreate.
     */
    @Override
    public void onGlobalLayout() {

    }

    /**
     * Turns upload outcomes into UI: code 1 or 2 is re-posted as code 3 with arg1 0 or -1, and
     * code 3 shows the toast and either leaves the page or unlocks the button.
     */
    private final class SubmitResultHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden rather than handleMessage, so the base dispatch runs
            // first and this switch sees every message, including the re-posted code 3.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1: {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.arg1 = 0;
                    sendMessage(message);
                    break;
                }
                case 2: {
                    Message message = Message.obtain();
                    message.what = 3;
                    message.arg1 = -1;
                    sendMessage(message);
                    break;
                }
                case 3:
                    int resultCode = msg.arg1;
                    if (resultCode == 0) {
                        ToastBuilder builder = new ToastBuilder(activity.getString(R.string.game_feedback_success));
                        builder.type = 2;
                        ToastManager.getInstance().show(builder);
                        // On success the page reports RESULT_OK to the activity and navigates
                        // back, leaving the button locked.
                        activity.setResult(Activity.RESULT_OK);
                        Router.getInstance().goBack();
                    } else if (resultCode == -1) {
                        ToastBuilder builder = new ToastBuilder(activity.getString(R.string.game_feedback_fail));
                        builder.type = 2;
                        ToastManager.getInstance().show(builder);
                        // A failed upload gives the button back.
                        pageHandler.sendEmptyMessage(5);
                    }
                    break;
            }
        }
    }

    /**
     * Returns false for text that does not match the pattern and for any exception thrown while
     * matching, which is only logged.
     */
    private static boolean isEmail(String string) {
        boolean isEmail = false;
        try {
            string = string.trim();
            String regex = "^[a-zA-Z0-9]+([-_\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+(\\.+[a-zA-Z]+)+$";
            isEmail = string.matches(regex);
        } catch (Exception e) {
            Log.w(TAG, "isEmail: " + e.getMessage());
        }
        return isEmail;
    }

    /**
     * Returns null when the accounts could not be read; otherwise one name per account, in the
     * same order.
     */
    private static String[] getAllAccounts(Context context) {
        String[] accountNames = null;
        Account[] accounts = getAccounts(context);
        if (accounts != null) {
            accountNames = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                accountNames[i] = accounts[i].name;
            }
        }
        return accountNames;
    }

    /**
     * Any exception from the account lookup, such as a missing permission, is logged and gives
     * null.
     */
    private static Account[] getAccounts(Context context) {
        Account[] accounts = null;
        AccountManager accountManager = AccountManager.get(context);
        try {
            accounts = accountManager.getAccounts();
        } catch (Exception e) {
            Log.w(TAG, "getAccounts: " + e.getMessage());
        }

        return accounts;
    }

    @Override
    public final boolean isBackIntercepted() {
        return super.isBackIntercepted();
    }

    /**
     * Removes this page object from the top layout's layout listeners, runs the base leave
     * handling and then destroys the page.
     */
    @Override
    public final void onLeave() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        mTopLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onLeave();
        onDestroy();
    }

    /**
     * A static nested class with a weak reference, so queued messages do not keep the page
     * reachable.
     */
    private static final class WeakPageHandler extends Handler {
        private final WeakReference<FeedbackPage> pageRef;

        WeakPageHandler(FeedbackPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            FeedbackPage page = pageRef.get();

            switch (msg.what) {
                // Locks submitting while the upload runs: both the button and its layout are
                // disabled, the label shows the in-progress text and the progress bar appears.
                case 4: {
                    if (page != null) {
                        page.mFeedback.setEnabled(false);
                        page.mSubmitLayout.setEnabled(false);
                        page.mFeedback.setTextColor(0x996a3c09);
                        page.mFeedback.setText("正在提交");
                        page.progressBar.setVisibility(View.VISIBLE);
                    }

                    break;
                }
                // Re-enables the button and hides the progress bar; the label and text colour set
                // by code 4 stay as they are.
                case 5: {
                    if (page != null) {
                        page.mFeedback.setEnabled(true);
                        page.mSubmitLayout.setEnabled(true);
                        page.progressBar.setVisibility(View.GONE);
                    }

                    break;
                }
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.feedback_page_layout;
    }
}
