/*
 * Builds the about screen and its hidden tap gestures. attach needs the view fields already filled
 * by AboutPage_ViewBinding. It sizes the icon, shows the version, routes link taps in the two HTML
 * text views to web pages through Router, and wires the back image to goBack. Icon taps raise
 * clickCount. On the eleventh tap a numeric dialog stores an integer in GlobalPref under
 * "customer_mcc" and resets the count. A long press on the version text reads the same count to
 * set AppLog.forceDebug, so the two gestures share that state.
 */
package com.melratec.game.main.page.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.SdkFlags;

import butterknife.BindView;
import butterknife.OnClick;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.webview.LinkMovementMethod2;
import com.melratec.game.main.page.webview.WebPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.data.GameAPI;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.channel.ChannelInfo;

public class AboutPage extends AbstractPage {
    private final String mccKey = "key_for_mcc";
    /**
     * Bundled asset page opened in place of any link whose text contains "right_guide".
     */
    private final String rightGuideUrl = "file:///android_asset/web/right_guide.html";
    /**
     * Shared by the icon tap handler and the version long-press listener, and reset to 0 only
     * after the dialog opens.
     */
    int clickCount = 0;
    @BindView(R.id.about_ap)
    TextView mAboutap;
    @BindView(R.id.title_bar_img)
    ImageView mBack;
    @BindView(R.id.about_icon)
    ImageView mImageview;
    @BindView(R.id.policy_tv)
    TextView mPolicyTextView;
    @BindView(R.id.rl_main_layout)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.titlebar_text)
    TextView mTitle;
    @BindView(R.id.version_name)
    TextView mTvVersion;
    public AboutPagePresenter presenter;
    Activity activity;

    public AboutPage(ViewGroup contentLayout, Activity app) {
        super(contentLayout);
        activity = app;
    }

    @OnClick
    public void onClick() {
        // With the count starting at 0, taps one to ten do nothing here; the eleventh makes the
        // count 11 and passes the > 10 test.
        clickCount++;
        if (clickCount < 2) {
            return;
        }
        if (clickCount > 10) {
            final EditText et = new EditText(activity);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // At most eight digits, so the largest entry, 99999999, still fits in an int for
            // Integer.valueOf below.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("MCC").setView(et).setNegativeButton(R.string.game_room_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.game_ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    String txt = et.getText().toString().trim();
                    // Confirming an empty field stores -1 instead of failing to parse.
                    if (TextUtils.isEmpty(txt)) {
                        txt = "-1";
                    }
                    GlobalPref.getInstance(0).putInt("customer_mcc", Integer.valueOf(txt).intValue());
                }
            });
            builder.show();
            // Reset as soon as the dialog shows, so eleven more taps are needed to open it again.
            clickCount = 0;
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.about_page_layout;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        mRelativeLayout.setVisibility(View.VISIBLE);
        ScreenUtil.getScreenHeight();
        ScreenUtil.getNavigationBarHeight();
        int realScreenWidth = ScreenUtil.getScreenWidth();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mImageview.getLayoutParams();
        // The icon becomes a square a quarter of the screen width; for example, 1080 px gives 270
        // by 270.
        lp.height = (int) (((double) realScreenWidth) * 0.25d);
        lp.width = (int) (((double) realScreenWidth) * 0.25d);
        // The version label joins a fixed string with SdkFlags.logLevel; a log level of 3 shows
        // "2.2.2(3)".
        String versionText = "2.2.2(" + SdkFlags.logLevel + ")";
        MelraTecApplication application = MelraTecApplication.getInstance();
        mTvVersion.setText(versionText);
        mTvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // The channel, endpoint and cloud config dump replace the version text only while
                // debug logging is enabled.
                if (AppLog.isDebugEnabled()) {
                    mTvVersion.setText("cn1=" + ChannelInfo.getChannelId() + ", cn2=" + ChannelInfo
                            .getChannelId2());
                    mTvVersion.append("\nurl1= " + GameAPI.baseUrl + "\nurl2= " + GameAPI
                            .wsUrl);
                    mTvVersion.append("\ncloudCfg= " + CloudConfig.getInstance().dumpConfig());
                }
                // forceDebug turns on only if exactly five icon taps have been counted since the
                // last reset; any other count turns it off.
                if (clickCount == 5) {
                    AppLog.forceDebug = true;
                } else {
                    AppLog.forceDebug = false;
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        mTitle.setText(application.getString(R.string.game_aboutus));
        mPolicyTextView.setText(Html.fromHtml(application.getResources().getString(R.string
                .game_about_policy)));
        mAboutap.setText(Html.fromHtml(application.getString(R.string.game_about_all_rights)));
        LinkMovementMethod2 movementMethod = LinkMovementMethod2.getInstance();
        // One movement method instance from getInstance serves both text views, so this listener
        // handles links in the policy text and in the rights text.
        movementMethod.listener = new LinkMovementMethod2.LinkListener() {
            @Override
            public final void onLinkClick(String link) {
                // Order matters. A "right_guide" link opens the bundled asset instead of its own
                // target. A "quyouxi-privacy" link opens with the privacy title. Every other link
                // opens with the terms-of-service title.
                if (link.contains("right_guide")) {
                    Router.getInstance().goTo(new WebPage.Args(rightGuideUrl, application
                            .getString(R.string.game_about_all_rights_title)));
                } else if (link.contains("quyouxi-privacy")) {
                    Router.getInstance().goTo(new WebPage.Args(link, application
                            .getString(R.string.game_private_policy)));
                } else {
                    Router.getInstance().goTo(new WebPage.Args(link, application
                            .getString(R.string.game_terms_service)));
                }
            }
        };
        mPolicyTextView.setMovementMethod(movementMethod);
        mPolicyTextView.setLinkTextColor(MelraTecApplication.getInstance().getResources().getColor
                (R.color.about_link_color));
        // A highlight colour of 0 is fully transparent, so a tapped link is not highlighted.
        mPolicyTextView.setHighlightColor(0);
        mAboutap.setMovementMethod(movementMethod);
        mAboutap.setLinkTextColor(MelraTecApplication.getInstance().getResources().getColor(R.color
                .about_link_color));
        mAboutap.setHighlightColor(0);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Router.getInstance().goBack();
            }
        });
    }
}
