/*
 * Drives the login page's reporting. attach copies the screen's mode and action into stage and
 * state, and for mode 1 shows an edit-unavailable toast half a second later. onResume derives
 * state from stage and sends the show report, code 1, at most once until onLeave clears the flag;
 * back presses report code 5. LoginPage reads the public state field for its own link and close
 * reports.
 */
package com.melratec.game.main.page.login;

import android.app.Activity;

import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.report.LoginReport;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.utils.ToastUtils;
import com.melratec.game.utils.UiTaskManager;

public final class LoginPresenter extends PagePresenter {
    private boolean mEditUnavailable;
    private LoginPage loginPage;
    private GameAPI gameApi;
    Activity activity;
    private final String TAG = "LoginPresenter";
    public byte state = -1;
    public int stage = -1;
    private boolean mReported = false;

    public LoginPresenter(LoginPage loginPage, Activity activity) {
        super(loginPage);

        this.loginPage = loginPage;
        this.activity = activity;
        // Builds a GameAPI client for GameAPI.baseUrl through the shared ApiClient holder.
        this.gameApi = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
    }

    @Override // com.melratec.game.main.page.PagePresenter
    public Class getPageClass() {
        return LoginState.class;
    }


    @Override // com.melratec.game.main.page.PagePresenter
    public void attach(Screen pageData) {
        // The cast assumes attach receives the LoginState type that getPageClass returns.
        LoginState loginState = (LoginState) pageData;
        this.stage = loginState.mode;
        this.state = loginState.action;

        if (this.stage == 1) {
            // Posting through the video view runs the toast on the UI thread 500 ms after attach.
            this.loginPage.mVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showWithLayout(activity, activity.getString(R.string.melratec_infor_edit), R.layout.edit_unavailable_layout);
                }
            }, 500);

        }

        super.attach(pageData);
    }

    @Override // com.melratec.game.main.page.PagePresenter
    public void onResume() {
        super.onResume();

        // Stage 1 forces state 4 and stage 2 forces state 3; any other stage keeps the action
        // copied in attach. For example, mode 2 with action -1 is reported as state 3.
        if (this.stage == 1) {
            this.state = 4;
        } else if (this.stage == 2) {
            this.state = 3;
        } else if (this.state == 3) {
            this.state = 3;
        }

        // 每次显示只上报一次
        if (!mReported)
            new LoginReport((byte) 1, state).report();

        // The flag is set even when the report is skipped. Only onLeave resets it, so resuming
        // after a pause does not report again.
        mReported = true;
    }

    @Override // com.melratec.game.main.page.PagePresenter
    public boolean onBackPressed() {
        new LoginReport((byte) 5, state).report();

        return super.onBackPressed();
    }

    @Override // com.melratec.game.main.page.PagePresenter
    public void onLeave() {
        // Clears pending tasks in the shared UI task manager and re-arms the one-time show report
        // for the next visit.
        UiTaskManager.getInstance().clear();
        mReported = false;

        super.onLeave();
    }

    /**
     * Holds the screen arguments: mode becomes stage and action becomes state. action defaults to
     * -1 and mode to 0 unless the caller sets them.
     */
    public static class LoginState extends ScreenHolder {
        int mode;
        byte action = -1;
    }
}
