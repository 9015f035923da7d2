/*
 * Drives a screen where the signed-in user edits nickname, gender, birthday, location and avatar,
 * then submits them through PersonalEditPresenter. attach() loads current values from UserSession
 * into the views and wires the click, touch, focus and layout listeners. onCreate() sizes the rows
 * as fractions of screen height. onLeave() resets focus, keyboard, listener and dialog state. The
 * name and location fields share one underline-color scheme and one validity rule,
 * validateNameInput() enables the submit row only while the name is non-empty, and the gender and
 * avatar popups share the popupWindow field and dim the window while open.
 */
package com.melratec.game.main.page.edit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.widget.FixedCursorEditText;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.security.NetworkUtils;
import com.melratec.game.security.UserSession;
import com.melratec.game.widget.picker.DatePickerDialog;
import com.melratec.game.widget.recyclerpager.LeaveConfirmDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 个人信息编辑
 */
public class PersonalEditPage extends AbstractPage {
    /**
     * Root of the page; it is the focus target that pulls focus off the edit texts, the anchor for
     * popups, and the view scrolled up when the keyboard covers the location field.
     */
    @BindView(R.id.root_layout)
    RelativeLayout mRootLayout;
    @BindView(R.id.titleBar_root_view)
    View mTitleBarRootView;
    @BindView(R.id.id_title_bar_img)
    ImageView mTitleBarImg;
    /**
     * Text of the submit row; its color, focused or normal, is how the page shows whether
     * submitting is enabled.
     */
    @BindView(R.id.id_title_bar_text)
    TextView mSubmitView;
    @BindView(R.id.id_edit_avatar_root)
    RelativeLayout mAvatarRootView;
    @BindView(R.id.id_setting_avatar_img)
    CircleImageView mAvatarView;
    @BindView(R.id.id_edit_name_root)
    RelativeLayout mNameRootView;
    @BindView(R.id.id_edit_name_root_text)
    FixedCursorEditText mNameEditText;
    @BindView(R.id.id_name_length_text)
    TextView mNameLengthView;
    @BindView(R.id.id_edit_gender_root)
    RelativeLayout mGenderRootView;
    @BindView(R.id.id_gender_text)
    TextView mGenderEditText;
    @BindView(R.id.id_edit_birthday_root)
    RelativeLayout mBirthdayRootView;
    @BindView(R.id.id_edit_birthday_root_text)
    TextView mBirthdayEditText;
    @BindView(R.id.id_edit_location_root)
    RelativeLayout mLocationRootView;
    @BindView(R.id.id_edit_location_root_text)
    FixedCursorEditText mLocationEditText;
    @BindView(R.id.id_location_length_text)
    TextView mLocationLengthView;
    /**
     * The four underlines, with the two length counters, are recolored so only the row being
     * edited shows the focused color, and the name row shows the error color when the name is
     * empty.
     */
    @BindView(R.id.line_name)
    View mLineName;
    @BindView(R.id.line_gender)
    View mLineGender;
    @BindView(R.id.line_birthday)
    View mLineBirthday;
    @BindView(R.id.line_location)
    View mLineLocation;

    /**
     * Submit row; its touch listener in attach() cleans, validates and sends the form, and it is
     * enabled or disabled by validateNameInput() and disableSubmit().
     */
    @BindView(R.id.titleBar_seharch)
    RelativeLayout mSubmitViewRootView;
    @BindView(R.id.id_edit_progressBar)
    ProgressBar mProgressBar;

    /**
     * Presenter that owns the avatar path, image loading and the submit consumers; submitInfo()
     * does nothing while it is null, and the avatar popup's top choice dereferences it.
     */
    public PersonalEditPresenter controller;
    /**
     * Leave-confirmation dialog, built lazily on the first showAvatarPicker() call and reused
     * after that.
     */
    private LeaveConfirmDialog pager;

    /**
     * Set to true by the leave dialog's callback and reset to false at the end of attach(); while
     * true, the gender popup, date picker and avatar popup are not opened.
     */
    boolean isChangingAvatar = false;
    /**
     * Guards against sending more than one submission; see the comment at the submit check.
     */
    boolean isSubmitting = false;
    DatePickerDialog datePicker;

    /**
     * Snapshot of the session values taken in attach(); the views, not these fields, hold what the
     * user edits.
     */
    private String nickname;
    private int genderCode;
    private String name;
    private String avatarUrl;
    private int gender;
    private String birthday;
    private String location;
    /**
     * Holds whichever popup, gender or avatar, is currently open, so dismissPopup() can close it
     * from any of its buttons or from onLeave().
     */
    PopupWindow popupWindow;
    /**
     * Kept in a field so onLeave() can remove the same listener object that attach() added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    Activity activity;

    /**
     * Colors are static and -1 until the constructor resolves them from resources, so the watchers
     * and listeners rely on a page having been constructed first.
     */
    static int colorBlack = -1;
    static int colorLineNormal = -1;
    static int colorLineFocused = -1;
    static int colorLineError = -1;

    /**
     * Installed only while the name field has focus, added and removed by its focus listener, so
     * the programmatic setText calls in attach() do not trigger it.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length over 50, e.g. "Tom" gives "3/50".
            mNameLengthView.setText(s.length() + "/50");
            // Below 50 characters the counter and underline take the focused color; at 50 or more
            // they keep whatever color they already had.
            if (s.length() < 50) {
                mLineName.setBackgroundColor(colorLineFocused);
                mNameLengthView.setTextColor(colorLineFocused);
            }
            // Recomputes the submit row's enabled state; an empty name also turns the underline
            // and counter to the error color, overriding the line above.
            validateNameInput();

            // Text turns the error color when it holds characters outside the allowed set, and an
            // empty field also fails this check.
            if (!isValidNickname(mNameEditText.getText().toString())) {
                //显示错误
                mNameEditText.setTextColor(colorLineError);
            } else {
                mNameEditText.setTextColor(colorBlack);
            }
        }
    };

    /**
     * Same pattern as nameWatcher, attached only while the location field has focus.
     */
    TextWatcher locationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mLocationLengthView.setText(s.length() + "/50");
            if (s.length() < 50) {
                mLineLocation.setBackgroundColor(colorLineFocused);
                mLocationLengthView.setTextColor(colorLineFocused);
            }
            // The submit state depends only on the name field, so typing in the location still
            // re-evaluates whether the name is empty.
            validateNameInput();
            String location = mLocationEditText.getText().toString();
            // Unlike the name, an empty location is acceptable and shown in the normal color.
            if (TextUtils.isEmpty(location) || isValidNickname(location)) {
                mLocationEditText.setTextColor(colorBlack);
            } else {
                mLocationEditText.setTextColor(colorLineError);
            }
        }
    };

    /**
     * Resolves the shared static colors from the activity's resources; the activity is also kept
     * for dialogs, popups, keyboard and window alpha.
     */
    public PersonalEditPage(ViewGroup creation, Activity context) {
        super(creation);
        activity = context;
        colorBlack = activity.getResources().getColor(org.cocos2dx.lib.R.color.black);
        colorLineNormal = activity.getResources().getColor(R.color.color_personal_line_normal);
        colorLineFocused = activity.getResources().getColor(R.color.color_personal_line_focused);
        colorLineError = activity.getResources().getColor(R.color.color_personal_line_error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.personal_edit_page;
    }

    @Override
    public void attach(Screen screen) {
        // Runs the base attach first, so the bound views used below are expected to be in place by
        // then.
        super.attach(screen);
        isSubmitting = false;

        // Moves focus to the root so neither edit text starts focused with its watcher attached.
        requestRootFocus();
        //给根布局设定点击事件
        setupTouchToHideKeyboard(mRootLayout);

        // 昵称
        nickname = UserSession.getInstance().token;
        //性别
        genderCode = UserSession.getInstance().loginState;

        // Missing userInfo falls back to gender 0 and null birthday and location, which leave
        // those rows unset below.
        name = UserSession.getInstance().getDisplayName();
        avatarUrl = UserSession.getInstance().getAvatarUrl();
        UserSession session = UserSession.getInstance();
        gender = session.userInfo == null ? 0 : session.userInfo.sex;
        birthday = session.userInfo == null ? null : session.userInfo.birthday;
        location = session.userInfo == null ? null : session.userInfo.address;
        // 设置数据
        if (!TextUtils.isEmpty(name)) {
            // Cursor goes to the end of the loaded name, and the counter is set by hand because
            // the watcher is not attached yet.
            mNameEditText.setText(name);
            mNameEditText.setSelection(name.length());
            mNameLengthView.setText(name.length() + "/50");
        }

        // A local image uri on the session takes priority over the remote avatar URL; the URL path
        // shows a default picture while loading or on error.
        if (UserSession.getInstance().uri != null) {
            Glide.with(activity.getApplicationContext())
                    .load(UserSession.getInstance().uri)
                    .into(mAvatarView);
        } else if (!TextUtils.isEmpty(avatarUrl)) {
            RequestOptions mRequestOptions = new RequestOptions();
            mRequestOptions.placeholder(org.cocos2dx.lib.R.drawable.melratec_me_login_pic_account)
                    .error(org.cocos2dx.lib.R.drawable.melratec_me_login_pic_account);
            Glide.with(activity.getApplication())
                    .load(avatarUrl)
                    .apply(mRequestOptions)
                    .into(mAvatarView);
        }

        // The tag carries the numeric gender code, 0 others, 1 male, 2 female, that the popup
        // buttons update with the text; an unknown code still sets the tag but leaves the text as
        // it was.
        mGenderEditText.setTag(gender);
        switch (gender) {
            case 0:
                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_others));
                break;
            case 1:
                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_male));
                break;
            case 2:
                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_famale));
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(birthday)) {
            mBirthdayEditText.setText(birthday);
        }

        if (!TextUtils.isEmpty(location)) {
            mLocationEditText.setText(location);
            mLocationLengthView.setText(location.length() + "/50");
        }
        // Submit starts disabled on every visit until a focus change, edit or touch calls
        // validateNameInput().
        disableSubmit();
        //设置点击事件监听
        mTitleBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarPicker();
            }
        });

        mNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus highlights only the name row and attaches the watcher; losing
                // focus detaches it, so at most one registration exists at a time.
                if (hasFocus) {
                    mLineName.setBackgroundColor(colorLineFocused);
                    mNameLengthView.setTextColor(colorLineFocused);

                    mLineGender.setBackgroundColor(colorLineNormal);
                    mLineBirthday.setBackgroundColor(colorLineNormal);
                    mLocationLengthView.setTextColor(colorLineNormal);
                    mLineLocation.setBackgroundColor(colorLineNormal);

                    mNameEditText.addTextChangedListener(nameWatcher);
                } else {
                    mNameEditText.removeTextChangedListener(nameWatcher);
                }
                validateNameInput();
            }
        });

        // The touch listener replaces the keyboard-hiding listener set on this row by
        // setupTouchToHideKeyboard, so it hides the keyboard itself; it reacts only to ACTION_DOWN
        // and consumes every event by returning true.
        mGenderRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    mGenderRootView.requestFocus();

                    mLineName.setBackgroundColor(colorLineNormal);
                    mNameLengthView.setTextColor(colorLineNormal);

                    mLineGender.setBackgroundColor(colorLineFocused);
                    mLineBirthday.setBackgroundColor(colorLineNormal);
                    mLocationLengthView.setTextColor(colorLineNormal);
                    mLineLocation.setBackgroundColor(colorLineNormal);
                    validateNameInput();
                    if (!isChangingAvatar) {
                        // Dimmed to 0.4 here; the dismiss listener in showPopup restores 1.0
                        // however the popup closes.
                        setWindowAlpha(0.4f);
                        View genderSelectedView = LayoutInflater.from(activity).inflate(R.layout.personal_gender_seleted_layout, null);
                        popupWindow = showPopup(genderSelectedView);
                        TextView female = (TextView) genderSelectedView.findViewById(R.id.id_gender_female);
                        TextView male = (TextView) genderSelectedView.findViewById(R.id.id_gender_male);
                        TextView otherGender = (TextView) genderSelectedView.findViewById(R.id.id_gender_secrecy);
                        TextView cancel = (TextView) genderSelectedView.findViewById(R.id.id_gender_cancel);
                        female.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_famale));
                                // The text and tag are always updated together so the label and
                                // code stay in step.
                                mGenderEditText.setTag(2);
                                dismissPopup();
                            }
                        });
                        male.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_male));
                                mGenderEditText.setTag(1);
                                dismissPopup();
                            }
                        });
                        otherGender.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mGenderEditText.setText(activity.getResources().getString(R.string.melratec_sex_others));
                                mGenderEditText.setTag(0);
                                dismissPopup();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissPopup();
                            }
                        });
                    }
                }
                return true;
            }
        });

        // Same pattern as the gender row: hides the keyboard, highlights the birthday underline
        // and opens a picker on ACTION_DOWN, consuming all events.
        mBirthdayRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    mBirthdayRootView.requestFocus();

                    mLineName.setBackgroundColor(colorLineNormal);
                    mNameLengthView.setTextColor(colorLineNormal);

                    mLineGender.setBackgroundColor(colorLineNormal);
                    mLineBirthday.setBackgroundColor(colorLineFocused);
                    mLocationLengthView.setTextColor(colorLineNormal);
                    mLineLocation.setBackgroundColor(colorLineNormal);
                    validateNameInput();
                    if (!isChangingAvatar) {
                        datePicker = new DatePickerDialog(activity);

                        datePicker.dialog.setCanceledOnTouchOutside(true);

                        datePicker.init();
                        datePicker.setCornerRadius(ScreenUtil.dpToPx(10.0F));
                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based, so one is added for the picker's 1 to 12
                        // months, e.g. March is read as 2 and passed as 3.
                        datePicker.setCurrentDate(year, month + 1, day);
                        datePicker.refresh();
                        UserSession session = UserSession.getInstance();
                        // The preselected date comes from the session, not from mBirthdayEditText,
                        // and defaults to 2000-01-01 when none is stored.
                        String birthday = session.userInfo == null ? null : session.userInfo.birthday;
                        if (TextUtils.isEmpty(birthday)) {
                            birthday = "2000-01-01";
                        }
                        // Expects yyyy-MM-dd; a value with fewer than three dash-separated parts
                        // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
                        // NumberFormatException.
                        String[] split = birthday.split("-");
                        int birthdayYear = Integer.valueOf(split[0]);
                        int birthdayMonth = Integer.valueOf(split[1]);
                        int birthdayDay = Integer.valueOf(split[2]);
                        datePicker.setSelectedDate(birthdayYear, birthdayMonth, birthdayDay);
                        //循环滚动
                        datePicker.cyclic = false;

                        datePicker.setOnDateSetListener(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(String year, String month,
                                                          String day) {
                                        // Joins the picker's strings with dashes, the same shape
                                        // the split above expects when the picker is reopened.
                                        mBirthdayEditText.setText(year + "-" + month + "-" + day);//yyyy-mm-DD
                                    }
                                });
                        datePicker.show();
                    }
                }
                return true;
            }
        });

        mLocationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the name field's focus handling for the location row and its watcher.
                if (hasFocus) {
                    mLineName.setBackgroundColor(colorLineNormal);
                    mNameLengthView.setTextColor(colorLineNormal);

                    mLineGender.setBackgroundColor(colorLineNormal);
                    mLineBirthday.setBackgroundColor(colorLineNormal);
                    mLineLocation.setBackgroundColor(colorLineFocused);
                    mLocationLengthView.setTextColor(colorLineFocused);

                    mLocationEditText.addTextChangedListener(locationWatcher);
                } else {
                    mLocationEditText.removeTextChangedListener(locationWatcher);
                }
                validateNameInput();
            }
        });

        // Cleaning and recoloring run for every touch event, while validation and sending happen
        // only on ACTION_DOWN; returning false on a failed check lets the event go on to other
        // handlers.
        mSubmitViewRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moving focus to the submit row is meant to blur the edit texts so their watchers
                // detach before the setText calls below.
                mSubmitViewRootView.requestFocus();
                // Tabs and line breaks are removed and the ends trimmed before validation, e.g. "
                // Tom\n " becomes "Tom", and the counter is refreshed to the cleaned length.
                String nickName = filterEscape(mNameEditText.getText().toString());
                mNameEditText.setText(nickName);
                mNameLengthView.setText(nickName.length() + "/50");
                String location = filterEscape(mLocationEditText.getText().toString());
                mLocationEditText.setText(location);
                mLocationLengthView.setText(location.length() + "/50");
                mNameLengthView.setTextColor(colorLineNormal);
                mLocationLengthView.setTextColor(colorLineNormal);
                mLineGender.setBackgroundColor(colorLineNormal);
                mLineName.setBackgroundColor(colorLineNormal);
                mLineBirthday.setBackgroundColor(colorLineNormal);
                mLineLocation.setBackgroundColor(colorLineNormal);

                validateNameInput();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    String nickname = mNameEditText.getText().toString();
                    // The name must be non-empty and use only allowed characters; the location is
                    // checked next with the same rule but may be empty.
                    if (isValidNickname(nickname)) {
                        mNameEditText.setTextColor(colorBlack);

                        location = mLocationEditText.getText().toString();
                        if (TextUtils.isEmpty(location) || isValidNickname(location)) {
                            mLocationEditText.setTextColor(colorBlack);
                        } else {
                            mLocationEditText.setTextColor(colorLineError);
                            ToastManager.showText(activity.getResources().getString(R.string.melratec_edit_errortip));
                            return false;
                        }

                        // validateNameInput() returns false for a non-empty name, so this branch
                        // runs only when there is a name to send.
                        if (!validateNameInput()) {
                            //网络断开
                            if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                                NetworkUtils.showNetworkUnavailablePopup(activity);
                                return false;
                            }
                            // The flag is only cleared in attach() and onLeave(), so one
                            // submission at most is sent per visit to the page.
                            if (!isSubmitting) { // 若提交，不允许重复提交
                                submitInfo();
                                isSubmitting = true;
                            }
                        }
                    } else {
                        //系统信息弹框
                        mNameEditText.setTextColor(colorLineError);
                        ToastManager.showText(activity.getResources().getString(R.string.melratec_edit_errortip));
                        return false;
                    }
                }
                return true;
            }
        });
        // Both views come from binding, and the check skips keyboard tracking if either is absent.
        if (mRootLayout != null && mLocationEditText != null) {
            // The listener object is built once and reused. It is added on every attach() and
            // removed in onLeave().
            if (this.layoutListener == null) {
                this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //获取当前界面可视部分
                        mRootLayout.getWindowVisibleDisplayFrame(r);
                        //获取根布局的高度
                        int screenHeight = mRootLayout.getRootView().getHeight();
                        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                        int heightDifference = screenHeight - r.bottom;

                        // With a 2000 px screen the threshold is 500, so 800 counts as an open
                        // keyboard and the root scrolls up 500 px, but only while the location
                        // field, the lowest input, has focus.
                        if (heightDifference > (ScreenUtil.getScreenHeightPixels() / 4) && mLocationEditText.isFocused()) {
                            //当键盘高度大于  系数 时弹出键盘，改变布局
                            mRootLayout.scrollTo(0, ScreenUtil.getScreenHeightPixels() / 4);
                        } else {
                            //当小于 系数 时为键盘隐藏状态，改变布局
                            mRootLayout.scrollTo(0, 0);
                        }
                    }
                };
            }
            //注册一个全局布局监听
            mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }

        // Reset last, so a leave-dialog confirmation from the previous visit no longer blocks
        // popups.
        isChangingAvatar = false;
    }

    private void requestRootFocus() {
        if (mRootLayout != null) {
            mRootLayout.requestFocus();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Row sizes are fractions of screen size, e.g. on 1920 x 1080 the title bar is 138 px, the
        // avatar square 259 px, each field row 201 px, and the submit margins 108 px side and 76
        // px bottom.
        int screenHeight = ScreenUtil.getScreenHeightPixels();
        int screenWidth = ScreenUtil.getScreenWidth();
        //标题布局相关设置
        RelativeLayout.LayoutParams mTitleBarRootViewLayoutParams = (RelativeLayout.LayoutParams) mTitleBarRootView.getLayoutParams();
        mTitleBarRootViewLayoutParams.height = (int) (0.072 * screenHeight);
        //头像设置相关
        RelativeLayout.LayoutParams mAvatarRootViewLayoutParams = (RelativeLayout.LayoutParams) mAvatarRootView.getLayoutParams();
        mAvatarRootViewLayoutParams.height = (int) (0.135 * screenHeight);
        mAvatarRootViewLayoutParams.width = (int) (0.135 * screenHeight);
        mAvatarRootViewLayoutParams.topMargin = (int) (0.042 * screenHeight);
        mAvatarRootViewLayoutParams.bottomMargin = (int) (0.032 * screenHeight);
        //设置姓名相关
        RelativeLayout.LayoutParams mNameRootViewLayoutParams = (RelativeLayout.LayoutParams) mNameRootView.getLayoutParams();
        mNameRootViewLayoutParams.height = (int) (0.105 * screenHeight);
        //设置性别相关
        RelativeLayout.LayoutParams mGenderRootViewLayoutParams = (RelativeLayout.LayoutParams) mGenderRootView.getLayoutParams();
        mGenderRootViewLayoutParams.height = (int) (0.105 * screenHeight);
        //设置生日相关
        RelativeLayout.LayoutParams mBirthdayRootViewLayoutParams = (RelativeLayout.LayoutParams) mBirthdayRootView.getLayoutParams();
        mBirthdayRootViewLayoutParams.height = (int) (0.105 * screenHeight);
        //地址
        RelativeLayout.LayoutParams mLocationRootViewLayoutParams = (RelativeLayout.LayoutParams) mLocationRootView.getLayoutParams();
        mLocationRootViewLayoutParams.height = (int) (0.105 * screenHeight);
        //提交修改按钮
        RelativeLayout.LayoutParams mSubmitViewRootViewLayoutParams = (RelativeLayout.LayoutParams) mSubmitViewRootView.getLayoutParams();
        // The submit row reuses the title bar height just computed above.
        mSubmitViewRootViewLayoutParams.height = mTitleBarRootViewLayoutParams.height;
        mSubmitViewRootViewLayoutParams.leftMargin = mSubmitViewRootViewLayoutParams.rightMargin = (int) (0.1 * screenWidth);
        mSubmitViewRootViewLayoutParams.bottomMargin = (int) (0.04 * screenHeight);

    }

    /**
     * 校验名字是否为空
     *
     * @return true-名字为空
     */
    boolean validateNameInput() {
        //名字为空时提交按钮变为灰色，返回true
        if (mNameEditText.getText().length() > 0) {
            // Returns false here, meaning the name is not empty, after enabling the submit row.
            mSubmitViewRootView.setEnabled(true);
            mSubmitView.setTextColor(colorLineFocused);
            return false;
        } else {
            // For an empty name the submit row is disabled and the hint, underline and counter
            // take the error color, returning true.
            disableSubmit();
            //为空异常色
            mNameEditText.setHintTextColor(colorLineError);
            mLineName.setBackgroundColor(colorLineError);
            mNameLengthView.setTextColor(colorLineError);

        }
        return true;
    }

    private void disableSubmit() {
        mSubmitViewRootView.setEnabled(false);
        mSubmitView.setTextColor(colorLineNormal);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this page handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 为非输入框的View设置触摸时隐藏输入法
     *
     * @param view 某个View
     */
    private void setupTouchToHideKeyboard(View view) {
        // Walks the view tree recursively, giving each non-EditText view, ViewGroups included, a
        // listener that hides the keyboard; edit texts are skipped so tapping them still brings it
        // up.
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            // The listener returns false so the touch still reaches the view's normal handling;
            // any later setOnTouchListener on the same view replaces it, as attach() does for the
            // gender, birthday and submit rows.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().
                            getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Only children present at call time are covered; views added later get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchToHideKeyboard(innerView);
            }
        }
    }

    /**
     * 隐藏输入法
     */
    void hideKeyboard() {
        // Uses the root layout's window token, so it works whichever view holds focus, and does
        // nothing if the root is absent.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive() && mRootLayout != null) {
            imm.hideSoftInputFromWindow(mRootLayout.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 隐藏加载动画
     */
    public void hideProgressBar() {
        // Only changes visibility when the bar is not already gone.
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 展示PopupWindow
     *
     * @param contentView 弹窗的View
     */
    @SuppressLint("WrongConstant")
    PopupWindow showPopup(View contentView) {

        // Measuring before showing gives the content height needed to place the popup at the
        // bottom of the screen.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Full width, content height, focusable; with a background drawable set, touches outside
        // the popup dismiss it.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置点击非PopupWindow区域，PopupWindow会消失
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setClippingEnabled(true);

        //设置菜单软件键盘交互关系
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the previous mode, so adjust-resize is the mode that
        // stays in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The popup's top sits at screen height minus content height, e.g. 2000 - 600 gives y
        // 1400, so its bottom edge meets the screen bottom.
        popupWindow.showAtLocation(mRootLayout, Gravity.NO_GRAVITY,
                0, ScreenUtil.getScreenHeightPixels() - contentView.getMeasuredHeight());
        // 刷新状态
        popupWindow.update();

        //设置PopupWindow消失时的事件监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 退出时恢复原背景透明度
                setWindowAlpha(1.0f);
            }
        });
        // Returned so the caller can store it in the popupWindow field used by dismissPopup().
        return popupWindow;
    }

    /**
     * 背景透明度设置
     *
     * @param alpha 透明度0~1
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, dimming everything behind the popup or
        // restoring it at 1.0.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 关闭PopupWindow
     */
    void dismissPopup() {
        // The reference is cleared only when a showing popup is dismissed; one already closed
        // keeps its reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onLeave() {
        // Runs the base leave, then resets submit and progress state so the next visit starts
        // clean.
        super.onLeave();
        isSubmitting = false;
        hideKeyboard();
        disableSubmit();
        hideProgressBar();
        // 保证焦点不在editText上
        requestRootFocus();
        if (mRootLayout != null && layoutListener != null) {
            mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        // The picker is dismissed and released only while its dialog is showing; otherwise the old
        // instance is kept until the next birthday tap replaces it.
        if (datePicker != null && datePicker.dialog.isShowing()) {
            datePicker.dialog.dismiss();
            datePicker = null;
        }
        dismissPopup();
    }

    @Override
    public boolean isBackIntercepted() {
        // The back key always opens the leave-confirmation dialog and is always consumed.
        showAvatarPicker();
        return true;
    }

    /**
     * Despite the name, shows the LeaveConfirmDialog; its leave callback sets isChangingAvatar,
     * which blocks the page's popups until the next attach().
     */
    void showAvatarPicker() {
        //跳出Dialog阻拦用户
        if (pager == null) {
            pager = new LeaveConfirmDialog(activity);
            pager.leaveCallback = new LeaveConfirmDialog.CancelCallback() {
                @Override
                public void onLeave() {
                    isChangingAvatar = true;
                }
            };
        }
        LeaveConfirmDialog leaveDialog = pager;
        // Nothing is shown if the dialog object holds no dialog.
        if (leaveDialog.dialog != null) {
            leaveDialog.dialog.show();
        }
    }

    /**
     * 校验是否符合昵称规则
     *
     * @param nickName 昵称
     * @return true 符合
     */
    private static boolean isValidNickname(String nickName) {
        // Empty or null text fails; otherwise the whole string must be letters, digits,
        // underscores, whitespace or characters in the ideograph range written in the pattern,
        // e.g. "Tom_1" passes and "Tom!" fails.
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5\\s]+$");
        // The static Pattern.matches call compiles the same expression again and decides the
        // result; the pattern object above is not used.
        return pattern.matches("^[a-zA-Z0-9_\\u4e00-\\u9fa5\\s]+$", nickName);
    }

    /**
     * 过滤回车，换行等特殊字符
     *
     * @param escapeStr 原字符串
     * @return 过滤并去掉首尾空格后的字符串
     */
    private static String filterEscape(String escapeStr) {
        // Null becomes an empty string; tabs, carriage returns and line feeds are removed anywhere
        // in the text, and trim() then strips leading and trailing whitespace.
        String name = escapeStr != null ? Pattern.compile("\t|\r|\n").matcher(escapeStr).replaceAll("") : "";//去掉回车换行
        return name.trim();//trim()去掉首尾空格
    }

    /**
     * 提交个人信息，有待上传的头像时先请求头像上传地址
     */
    private void submitInfo() {
        if (controller != null) {
            PersonalEditPresenter presenter = controller;
            Observable request;
            // Without a pending avatar path the info is submitted directly; otherwise an upload
            // URL is requested first and the info submit is chained after the avatar step.
            if (TextUtils.isEmpty(presenter.avatarPath)) {
                request = presenter.submitInfo((String) null);
            } else {
                ApiClient apiClient = ApiClient.Holder.INSTANCE;
                GameAPI api = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
                // The upload URL request body is {"data":{"filetype":"png"}}, sent with the
                // session token.
                JsonObject params = new JsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("filetype", "png");
                params.add("data", data);
                RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), params.toString());
                // map turns the URL response into the presenter's form, doOnNext runs the avatar
                // step on that value, and flatMap switches to the info submission.
                request = api.getAvatarUploadURL(UserSession.getInstance().token, body)
                        .map(new PersonalEditPresenter.UploadUrlFunction(presenter))
                        .doOnNext(new PersonalEditPresenter.AvatarUploadConsumer(presenter))
                        .flatMap(new PersonalEditPresenter.SubmitInfoFunction(presenter), false);
            }
            // The delay and timeout amounts did not survive in this file; 1 s and 15 s are used.
            TimeUnit delayUnit = TimeUnit.SECONDS;
            Observable delayed = request.delay(1, delayUnit, Schedulers.computation());
            TimeUnit timeoutUnit = TimeUnit.SECONDS;
            // Work runs on the io scheduler and results arrive on the main thread, so the
            // consumers may touch views; a timeout reaches the error consumer.
            Observable scheduled = delayed.timeout(15, timeoutUnit, Schedulers.computation())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The progress consumer runs when the chain is subscribed, before any network call.
            PersonalEditPresenter.ShowProgressConsumer onSubscribe = new PersonalEditPresenter.ShowProgressConsumer(presenter);
            scheduled.doOnSubscribe(onSubscribe)
                    .subscribe(new PersonalEditPresenter.SubmitSuccessConsumer(presenter),
                            new PersonalEditPresenter.SubmitErrorConsumer(presenter));
        }
    }

    /**
     * Opens the avatar choice popup unless the leave dialog has set isChangingAvatar; it shares
     * popupWindow and the dimming with the gender popup.
     */
    @OnClick
    void changeAvatar() {
        if (!isChangingAvatar) {
            setWindowAlpha(0.4f);
            //变更背景为半透明
            View parent = LayoutInflater.from(activity).inflate(R.layout.edit_dialog_layout, null);
            popupWindow = showPopup(parent);
            TextView topChoose = (TextView) parent.findViewById(R.id.top_choose);
            TextView bottomChoose = (TextView) parent.findViewById(R.id.bottom_choose);
            topChoose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The top choice asks the presenter to load images and then closes the popup;
                    // the bottom choice only closes it.
                    controller.loadImages();
                    dismissPopup();
                }
            });
            bottomChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
        }
    }
}
