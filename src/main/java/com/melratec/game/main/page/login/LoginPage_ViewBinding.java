/*
 * Binds LoginPage's views for Butterknife. The constructor looks up each annotated view in the
 * inflated layout, casts it to the field's type, stores it on the page, and wires the close icon
 * to LoginPage.Close. unbind undoes all of this and may run only once per binder.
 */
package com.melratec.game.main.page.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.widget.FullScreenVideoView;

public class LoginPage_ViewBinding implements Unbinder {

    private LoginPage target;
    private View closeView;

    public LoginPage_ViewBinding(final LoginPage loginPage, View view) {
        this.target = loginPage;
        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type. A layout lacking any of these ids therefore fails at bind time, not later
        // with a null field.
        loginPage.mFbFace = Utils.findRequiredViewAsType(view, R.id.fb_face, "field 'mFbFace'", ImageView.class);
        loginPage.mAgreementText = Utils.findRequiredViewAsType(view, R.id.tv_agreement, "field 'mAgreementText'", TextView.class);
        loginPage.mLoginWith = Utils.findRequiredViewAsType(view, R.id.rl_login_container, "field 'mLoginWith'", RelativeLayout.class);
        loginPage.mLoginBtn = Utils.findRequiredViewAsType(view, R.id.btn_login, "field 'mLoginBtn'", LinearLayout.class);
        loginPage.mVideoView = Utils.findRequiredViewAsType(view, R.id.videoview, "field 'mVideoView'", FullScreenVideoView.class);
        loginPage.mLoginContainer = Utils.findRequiredViewAsType(view, R.id.ll_login_container, "field 'mLoginContainer'", LinearLayout.class);
        loginPage.mGoogleLogin = Utils.findRequiredViewAsType(view, R.id.btn_google, "field 'mGoogleLogin'", LinearLayout.class);
        // The close view is looked up once and kept in closeView so unbind can remove its click
        // listener. The description string names both the field and the method for error messages.
        View closeButton = Utils.findRequiredView(view, R.id.iv_nav_close, "field 'mClose' and method 'Close'");
        loginPage.mClose = Utils.castView(closeButton, R.id.iv_nav_close, "field 'mClose'", ImageView.class);
        this.closeView = closeButton;
        // The debouncing listener drops repeated taps that arrive in quick succession, so Close
        // and its goBack run once per burst.
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view2) {
                loginPage.Close();
            }
        });
    }

    @Override
    public final void unbind() {
        LoginPage loginPage = this.target;
        // A null target means unbind has already run, so a second call throws instead of silently
        // succeeding.
        if (loginPage == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        loginPage.mFbFace = null;
        loginPage.mAgreementText = null;
        loginPage.mLoginWith = null;
        loginPage.mLoginBtn = null;
        loginPage.mVideoView = null;
        loginPage.mLoginContainer = null;
        loginPage.mGoogleLogin = null;
        loginPage.mClose = null;
        // Removing the listener stops the view from holding the page through the anonymous class
        // after unbinding.
        this.closeView.setOnClickListener(null);
        this.closeView = null;
    }
}
