/*
 * Pull-to-refresh header for SmartRefreshLayout that shows a looping Lottie animation. The
 * animation view is built once, on the first onMoving call, from a JSON asset and an image folder
 * under lotties/. onStartAnimator then plays it and starts a home tab reload through
 * HomeCardManager, and onFinish stops and rewinds it. A refreshPending flag, cleared by a handler
 * five seconds later, stops repeated pulls within that window from starting another reload.
 * onMoving must run before onStartAnimator or onFinish, because both use the view it creates.
 */
package com.melratec.game.main.page.main.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.HomeCardManager;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.security.NetworkUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.lib.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment: 添加加载动画的头部
 */
public final class LoadingHeaderView extends LinearLayout implements RefreshHeader {

    Activity activity;
    private RefreshKernel refreshKernel;

    private int headerColor;

    private HomeGamePage gameCenterCtrl;

    private LottieAnimationView animationView;
    private boolean animationLoaded = false; //防止动画重复添加

    /**
     * During this 5000 ms window a new pull plays the animation but does not call loadTabs again.
     */
    final private int refreshDelayMs = 5000;
    private boolean refreshPending = false;

    /**
     * Uses the main looper, so clearing refreshPending runs on the UI thread that also reads it.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public LoadingHeaderView(Activity context) {
        super(context);
        this.activity = context;
    }

    public final void setGameCenterCtrl(HomeGamePage gameCenterCtrl) {
        this.gameCenterCtrl = gameCenterCtrl;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public final void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        this.refreshKernel = kernel;
        // While headerColor is zero, the background falls back to the dark main color resource.
        this.refreshKernel.requestDrawBackgroundFor(this, headerColor != 0 ? headerColor : activity.getResources().getColor
                (R.color.qugame_main_color_dark));
    }

    @Override
    public final void onMoving(final boolean isDragging, final float percent, final int offset, final int headerHeight,
                        final int extendHeight) {
        // Guard so the view is created and added only once, however many drag events arrive.
        if (animationLoaded) {
            return;
        }
        // A square 24% of the screen width on each side, for example 259 px on a 1080 px screen.
        LayoutParams lp = new LayoutParams((int) (ScreenUtil.getScreenWidth() * 0.24), (int) (0.24 *
                ScreenUtil.getScreenWidth()));
        animationView = new LottieAnimationView(activity);
        animationView.setLayoutParams(lp);
        animationView.loop(true);
        animationView.setImageAssetsFolder("lotties/images/");

        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = activity.getAssets().open("lotties/melratec_cn_loading_chick.json");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                builder.append(line);
            }
            inputStream.close();
            bufferedReader.close();

            // Parsing into a JSONObject and back to a string means malformed asset text throws
            // JSONException, which is printed and leaves the view with no animation set.
            animationView.setAnimationFromJson(new JSONObject(builder.toString()).toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        addView(animationView);

        // This is set even when the asset failed to load, so a failure is not retried on later
        // drags.
        animationLoaded = true;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {
    }

    @Override
    public final void onReleased(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
    }

    @Override
    public final void onStartAnimator(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        animationView.playAnimation();
        Runnable unit = new Runnable() {
            @Override
            public void run() {
                refreshPending = false;
            }
        };
        // While the previous reload's window is open, the animation still plays but nothing is
        // reloaded.
        if (refreshPending) {
            return;
        }
        HomeCardManager.getInstance().loadTabs(null, true
        );
        refreshPending = true;
        handler.postDelayed(unit, refreshDelayMs);
    }

    @Override
    public final int onFinish(RefreshLayout refreshLayout, boolean success) {
        // With no network, a popup appears and the method returns before cancelAnimation, so the
        // animation keeps running.
        if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            NetworkUtils.showNetworkUnavailablePopup(activity);
            return 0;
        }

        animationView.cancelAnimation();
        // Rewinds to the first frame so the next pull starts the animation from the beginning.
        animationView.setProgress(0f);

        // A zero return asks SmartRefreshLayout to close the header with no extra delay.
        return 0;
    }

    @Override
    public final boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public final void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState,
                        RefreshState newState) {
        // Every state falls into an empty branch, so state changes have no effect here.
        switch (newState) {
            case None:
                break;
            case PullDownCanceled:
                break;
            case PullDownToRefresh: {
                break;
            }
            case RefreshFinish: {
                break;
            }
        }
    }

    @Override
    public final View getView() {
        return this;
    }
}
