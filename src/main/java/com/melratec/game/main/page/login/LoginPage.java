/*
 * Builds the login screen: onCreate sizes the artwork, button container and login buttons as
 * fractions of the screen height and width. It turns the HTML policy text into tappable links that
 * send a report and then open a web page, and it shows the Google button only when Play services
 * are available. attach points the background video at a raw resource and makes it loop once
 * prepared; onResume restarts it and onPause stops and hides it. The public presenter field must
 * be set before a policy link or the close button is tapped, since both read its state for the
 * login report. LoginPage_ViewBinding fills the view fields.
 */
package com.melratec.game.main.page.login;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alterel.security.util.ScreenUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.webview.LinkMovementMethod2;
import com.melratec.game.main.page.webview.WebPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.report.LoginReport;
import com.melratec.game.widget.FullScreenVideoView;

public class LoginPage extends AbstractPage {

    @BindView(R.id.fb_face)
    ImageView mFbFace;
    @BindView(R.id.tv_agreement)
    TextView mAgreementText;
    @BindView(R.id.rl_login_container)
    RelativeLayout mLoginWith;
    @BindView(R.id.btn_login)
    LinearLayout mLoginBtn;
    @BindView(R.id.videoview)
    FullScreenVideoView mVideoView;
    @BindView(R.id.ll_login_container)
    LinearLayout mLoginContainer;
    @BindView(R.id.btn_google)
    LinearLayout mGoogleLogin;
    @BindView(R.id.iv_nav_close)
    ImageView mClose;
    public LoginPresenter presenter;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Ignores both arguments and always asks the base class for a non-immersive page with no
     * drawable.
     */
    @Override
    public final void applyBackground(boolean immersive, Drawable drawable) {
        super.applyBackground(false, null);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        int screenHeight = ScreenUtil.getScreenHeight();
        int screenWidth = ScreenUtil.getScreenWidth();
        int mHorizontalMargin;
        int mLoginBtnWidth;
        // The artwork height is 23% of the screen height and its width is 66% of that. On a
        // 1920-pixel-high screen this gives 441 and 291, with a top margin of 23.9%, or 458. The
        // local variable named for a margin is reused below for three different vertical values.
        mHorizontalMargin = (int) ((double) screenHeight * 0.23);
        RelativeLayout.LayoutParams fbLayoutParams = (RelativeLayout.LayoutParams) mFbFace.getLayoutParams();
        fbLayoutParams.setMargins(0, (int) (23.9 * screenHeight / 100.0), 0, 0);
        fbLayoutParams.height = mHorizontalMargin;
        fbLayoutParams.width = (int) (mHorizontalMargin * 0.66);

        //按钮容器距离底部的间距
        ViewGroup.MarginLayoutParams loginContainerLayoutParams = (ViewGroup.MarginLayoutParams) mLoginContainer.getLayoutParams();
        // The bottom gap is 7% of the screen height, for example 134 on a 1920-pixel-high screen.
        mHorizontalMargin = (int) ((double) screenHeight * 0.07);
        loginContainerLayoutParams.setMargins(0, 0, 0, mHorizontalMargin);
        //按钮容器距离FB的间距
        ViewGroup.MarginLayoutParams loginLayoutParams = (ViewGroup.MarginLayoutParams) mLoginWith.getLayoutParams();
        // Uses integer arithmetic, so the result is truncated: 1920 * 14 / 100 = 268.
        mHorizontalMargin = screenHeight * 14 / 100;
        loginLayoutParams.setMargins(0, mHorizontalMargin, 0, 0);
        //登录按钮宽
        LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) mLoginBtn.getLayoutParams();
        // The login button takes 80% of the screen width, 864 on a 1080-wide screen. The Google
        // button is given the same width so the two line up. The top margin is 3.6% of the height,
        // 69 on a 1920 screen.
        mLoginBtnWidth = loginBtnLayoutParams.width = (int) (screenWidth * 0.8);
        loginBtnLayoutParams.topMargin = (int) (screenHeight * 0.036);

        ViewGroup.LayoutParams googleLayoutParams = mGoogleLogin.getLayoutParams();
        googleLayoutParams.width = mLoginBtnWidth;

        mAgreementText.setText(Html.fromHtml(MelraTecApplication.getInstance().getResources().getString(R.string.game_policy)));
        LinkMovementMethod2 linkMovement = LinkMovementMethod2.getInstance();
        // Every link tap first reports event code 4 with the presenter's current state, then opens
        // a WebPage. Only URLs containing privacy.html get the private-policy title; all others
        // get the terms-of-service title.
        linkMovement.listener = new LinkMovementMethod2.LinkListener() {
            @Override
            public void onLinkClick(String url) {
                new LoginReport((byte) 4, presenter.state).report();
                if (url.contains("privacy.html")) {
                    Router.getInstance().goTo(new WebPage.Args(url, MelraTecApplication.getInstance().getString(R.string.game_private_policy)));
                } else {
                    Router.getInstance().goTo(new WebPage.Args(url, MelraTecApplication.getInstance().getString(R.string.game_terms_service)));
                }
            }
        };
        // Without this movement method, the link spans from Html.fromHtml would be drawn but would
        // not respond to taps. The transparent highlight hides the press colour.
        mAgreementText.setMovementMethod(linkMovement);
        mAgreementText.setLinkTextColor(mAgreementText.getResources().getColor(R.color.login_polick_linked_color));
        mAgreementText.setHighlightColor(Color.TRANSPARENT);

        // Any result other than SUCCESS hides the Google button with GONE, so it takes no layout
        // space.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MelraTecApplication.getInstance().getApplicationContext()) == ConnectionResult.SUCCESS) {
            mGoogleLogin.setVisibility(View.VISIBLE);
        } else {
            mGoogleLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The video is made visible and started only if it is not already playing, so resuming
        // during playback does not call start again.
        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void attach(Screen loginPageData) {
        super.attach(loginPageData);
        // 视频的 raw 资源 id
        String uri = "android.resource://" + MelraTecApplication.getInstance().getPackageName() + "/2131492870";
        mVideoView.setVideoURI(Uri.parse(uri));
        // Scaling, looping and start are set in onPrepared because the MediaPlayer is only handed
        // over once the video is prepared. Looping keeps the background video running for as long
        // as the page is shown.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        mVideoView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.iv_nav_close)
    void Close() {
        // The presenter is read before navigating back. The close event, code 5, is reported after
        // goBack with the state that presenter holds.
        LoginPresenter loginPresenter = this.presenter;
        Router.getInstance().goBack();
        new LoginReport((byte) 5, loginPresenter.state).report();
    }

    public LoginPage(ViewGroup parent) {
        super(parent);
    }

}
