/*
 * Builds the app's main screen by inflating a game-center layout and wiring three views, a game
 * list (HomeGamePage with EntranceAdapter), a cash/task page (TaskCenterPage in a code-built
 * LinearLayout) and a "me" page, into a ViewPager driven by a bottom tab bar through
 * MainPageController. onCreate does all of this wiring once and reads pageController.cashWidget,
 * so pageController must be assigned before onCreate runs. Later lifecycle calls toggle
 * HomeGamePage's static auto-refresh and executor, save and reload cash-energy state, and on each
 * resume pick a refresh reason for the current tab from the state byte and whether the page was
 * shown before. onLeave undoes any in-progress download selection, pauses all downloads and resets
 * state to 0.
 */
package com.melratec.game.main.page.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.syrevan.com.zenvovik.TextCallback;
import com.syrevan.com.zenvovik.handler.CashDataLoader;
import com.syrevan.com.zenvovik.logic.activity.AccountManagementActivity;
import com.syrevan.com.zenvovik.logic.activity.LoginChooseActivity;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.manager.DailySignManager;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.syrevan.com.zenvovik.widget.LoadingRetryView;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.cn.loginsdk.LoginActivity;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.report.LoginPageReport;
import com.google.gson.JsonObject;
import com.melratec.game.MainPageController;
import com.melratec.game.MainTabContainer;
import com.melratec.game.ScrollToTabRunnable;
import com.melratec.game.cash.CashEnergyController;
import com.melratec.game.cash.widget.CashEnergyContainer;
import com.melratec.game.cash.widget.CashRootView;
import com.melratec.game.cn.R;
import com.melratec.game.config.OemConfig;
import com.melratec.game.cn.report.WatchVideoReport;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.me.MeTabCtrl;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.feedback.FeedbackEvents;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.EntranceAdapter;
import com.melratec.game.main.page.main.adapter.LoadingHeaderView;
import com.melratec.game.main.page.widget.BlockViewPager;
import com.melratec.game.main.page.widget.DescriptionDialog;
import com.melratec.game.main.page.widget.ErrorLayout;
import com.melratec.game.main.report.GameTabReport;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import ks.cm.antivirus.common.ui.TypefacedTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Several fields are package-visible or public because other classes use them directly;
 * EntrancePageController, for example, writes todayCoinView and state, and the adapters receive
 * this page.
 */
public class EntrancePage extends AbstractPage {
    public CircleImageView avatarView;
    public LoadingHeaderView cardAdapter;
    HomeGamePage gameCenterCtrl;
    CashEnergyContainer cashEnergyContainer;
    CashRootView cashTreasureView;
    /**
     * Decides which refresh reason onResume passes to refreshCurrentTab. onLeave sets it to 0, a
     * permission result sets it to 1, and the page controller's onStart copies its static
     * cachedState into it.
     */
    byte state = 0;
    RelativeLayout titleLayout;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TypefacedTextView todayCoinView;
    @BindView(R.id.main_error_layout)
    ErrorLayout mErrorLayout;
    public EntrancePageController pageController;
    /**
     * Time in milliseconds of the last avatar tap that got past the one-second debounce; it starts
     * at 0, so the first tap always gets through.
     */
    long lastClickTime = 0;
    private View rootView;
    private MainPageController tabController;
    @BindView(R.id.main_viewpager)
    BlockViewPager mBlockViewPager;
    @BindView(R.id.main_tab_container)
    MainTabContainer mMainTabContainer;
    @BindView(R.id.main_status_view)
    View mStatusBarView;
    private LinearLayout cashLayout;
    private MeTabCtrl meTabCtrl;
    private LinearLayout meLayout;
    private LinearLayout feedbackLayout;
    private CashEnergyController cashController;
    public Activity activity;
    /**
     * Used only as the parent for inflating the game-center layout, so that its layout params
     * resolve without the view being attached here.
     */
    private ViewGroup parent;

    public EntrancePage(ViewGroup container, Activity activity) {
        super(container);
        this.activity = activity;
        this.parent = container;
    }

    @Override
    public final int getLayoutId() {

        return R.layout.main_page_layout;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // 游戏列表被嵌套到主页面中
        rootView = LayoutInflater.from(activity).inflate(R.layout.game_center_layout, parent, false);
        cashTreasureView = (CashRootView) rootView.findViewById(R.id.cash_treasure_view);
        cashEnergyContainer = (CashEnergyContainer) cashTreasureView.findViewById(R.id.cash_container);
        cashEnergyContainer.setIsGame(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.main_recycler);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // 顶部金额
        todayCoinView = (TypefacedTextView) rootView.findViewById(R.id.title_today_coin);
        avatarView = (CircleImageView) rootView.findViewById(R.id.title_avater);
        //意见反馈
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Router.getInstance().goTo(new FeedbackEvents.FeedbackOpenEvent());
            }
        });
        // Gives the title avatar a 2dp white border.
        avatarView.setBorderWidth(ScreenUtil.dpToPx(2.0F));
        avatarView.setBorderColor(activity.getResources().getColor(org.cocos2dx.lib.R.color.white));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This report is sent on every tap, before the debounce check, so rapid taps each
                // report while only the first opens a screen.
                new LoginPageReport((byte) 2, (byte) 1).report();
                long timeNow = System.currentTimeMillis();
                // Debounce example: taps at 0 ms and 600 ms give 600 < 1000, so the second
                // returns; a tap at 1200 ms gives 1200 - 0 >= 1000, passes, and becomes the new
                // lastClickTime.
                if (timeNow - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = timeNow;
                }

                new GameTabReport((byte) 2, "0", gameCenterCtrl.sourceType).report();
                new WatchVideoReport((byte) 1).report(true);
                // If either login flag is set, the account management screen opens; otherwise the
                // login chooser opens with source "2".
                if (LoginSDK.isPhoneLoginSP() || LoginSDK.isWeChatLoginSP()) {
                    Intent intent = new Intent(activity, AccountManagementActivity.class);
                    activity.startActivity(intent);
                } else {
                    LoginChooseActivity.startFromContext((Context) activity, "2");
                }

            }
        });
        // 游戏中心
        gameCenterCtrl = new HomeGamePage(rootView, activity, mErrorLayout, this);
        // The game controller's recycler, adapter, retry handler and bubble are assigned here
        // field by field, and loadData is called only after the adapter is attached to the
        // recycler.
        HomeGamePage gameCtrl = gameCenterCtrl;
        gameCtrl.recyclerView = (RecyclerView) gameCtrl.rootView.findViewById(R.id.main_recycler);
        gameCtrl.recyclerView.setLayoutManager(new LinearLayoutManager(gameCtrl.activity));
        // Turning off change animations makes item updates rebind in place, with no cross-fade.
        if (gameCtrl.recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) gameCtrl.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Puts 18dp of spacing between list items.
        gameCtrl.recyclerView.addItemDecoration(new EntranceAdapter.SpacingDecoration(ScreenUtil.dpToPx(18.0F)));
        gameCtrl.adapter = new EntranceAdapter(this);
        gameCtrl.adapter.gameCenterCtrl = gameCtrl;
        gameCtrl.adapter.clickListener = gameCtrl.gameClickListener;
        gameCtrl.recyclerView.setAdapter(gameCtrl.adapter);
        // Retry taps on the shared error layout go to a RetryClickListener bound to this game
        // controller.
        gameCtrl.errorLayout.setOnClickRetry(new RetryClickListener(gameCtrl));
        gameCtrl.loadData();
        gameCtrl.bubbleView = gameCtrl.rootView.findViewById(R.id.one_rmb_withdraw_bubble);
        // Makes the withdraw bubble one third of the screen wide; for example, a 1080px screen
        // gives 360px.
        gameCtrl.bubbleView.getLayoutParams().width = ScreenUtil.getScreenWidth() / 3;

        Context context = activity;
        cashLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cashLayout.setLayoutParams(layoutParams);

        // 赚钱页面
        pageController.cashWidget = new TaskCenterPage();
        TaskCenterPage cashWidget = pageController.cashWidget;
        Activity hostActivity = (Activity) (cashWidget.mContext = pageController.activity);
        cashWidget.contentContainer = cashLayout;
        cashWidget.uiHandler = new CashDataLoader<>(cashWidget.mContext, cashWidget);
        cashWidget.taskManager = new DailySignManager(hostActivity, cashWidget.uiHandler, cashWidget);
        // attachToRoot is true, so the fragment_cash views become children of cashLayout, and the
        // findViewById calls on cashLayout below can find them.
        LayoutInflater.from(cashWidget.mContext).inflate(com.melratec.game.cn.R.layout.fragment_cash,
                cashWidget.contentContainer, true);
        // mContext was just set from pageController.activity. If that activity is null, view
        // lookup and adapter setup are both skipped, and the second block's use of
        // taskRecyclerView depends on this first block having run.
        if (cashWidget.mContext != null) {
            cashWidget.taskRecyclerView = (RecyclerView) cashLayout.findViewById(com.melratec.game.cn.R.id.rv_main);
            cashWidget.avatarView = (CircleImageView) cashLayout.findViewById(com.melratec.game.cn.R.id.title_avater);
            cashWidget.nicknameView = (TextView) cashLayout.findViewById(com.melratec.game.cn.R.id.title_today_coin);
            cashWidget.layoutManager = new LinearLayoutManager(cashWidget.mContext);
            cashWidget.taskRecyclerView.setLayoutManager(cashWidget.layoutManager);
            cashWidget.loadingRetryView = (LoadingRetryView) cashLayout
                    .findViewById(com.melratec.game.cn.R.id.ad_loading_retry_container);
            cashWidget.avatarView.setBorderWidth(ScreenUtil.dpToPx(1.0F));
            cashWidget.avatarView.setBorderColor(cashWidget.mContext.getResources()
                    .getColor(com.melratec.game.cn.R.color.white));
            // The widget itself handles taps on both the retry view and the avatar.
            cashWidget.loadingRetryView.setOnClickListener(cashWidget);
            cashWidget.avatarView.setOnClickListener(cashWidget);
        }
        if (cashWidget.mContext != null) {
            cashWidget.taskAdapter = new TaskListAdapter(cashWidget.mContext);
            cashWidget.taskAdapter.widgetConfig = cashWidget;
            cashWidget.taskRecyclerView.setAdapter(cashWidget.taskAdapter);
            cashWidget.taskAdapter.itemClickListener = new com.zenvovik.logic.widget.TaskItemClickListener(cashWidget);
            cashWidget.taskAdapter.refreshListener = new com.zenvovik.logic.widget.TaskRefreshListener(cashWidget);
            // Registers the widget's loginDismissListener through LoginActivity's static setter.
            LoginActivity.setLoginCallback(cashWidget.loginDismissListener);
        }

        meLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsMe = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        meLayout.setLayoutParams(layoutParamsMe);
        // meTabCtrl is unregistered from EventBus in onDestroy.
        meTabCtrl = new MeTabCtrl(context, meLayout);
        meTabCtrl.initView();

        // 底部tab与ViewPager
        tabController = new MainPageController(mBlockViewPager, rootView, cashLayout, mMainTabContainer, meLayout);
        MainPageController tabs = tabController;
        MeTabCtrl meCtrl = tabs.meTabCtrl = meTabCtrl;
        tabs.cashCtrl = pageController.cashWidget;
        tabs.pageCtrl = gameCenterCtrl;
        tabs.pageAdapter = tabs.new PageAdapter(tabs.gameView, tabs.cashView, tabs.meView);
        tabs.recyclerView = (RecyclerView) tabs.gameView.findViewById(R.id.main_recycler);
        tabs.viewPager.setAdapter(tabs.pageAdapter);
        tabs.viewPager.setPageEnabled(false);
        tabs.tabContainer.setOnTabItemClickListener(new MainPageController.TabSwitchListener(tabs, meCtrl));
        // onText switches to the game-center tab both through the tab listener and through the
        // selected state, then posts ScrollToTabRunnable with the received text 350 ms later,
        // after the switch has been dispatched.
        TextCallback cashChangeListener = new TextCallback() {
            @Override
            public final void onText(String str) {
                MainPageController mainTabs = tabController;
                mainTabs.tabContainer.onTabItemClickListener.onTabItemClick(MainTabContainer.Tab.GAME_CENTER);
                mainTabs.tabContainer.setCurrentSelected(MainTabContainer.Tab.GAME_CENTER);
                mainTabs.tabContainer.postDelayed(new ScrollToTabRunnable(mainTabs, str), 350L);
            }

            @Override
            public final void onError(String message) {
                EntrancePageController owner = pageController;
                // A dialog is shown only for the message "-100", and only while the activity
                // exists and is not finishing, because showing a dialog on a finishing activity
                // can fail.
                if (!TextUtils.isEmpty(message) && "-100".equals(message) && owner.activity != null
                        && !owner.activity.isFinishing()) {
                    View view = LayoutInflater.from(owner.activity).inflate(R.layout.dialog_banner_description, null);
                    new DescriptionDialog(owner.activity, view).show();
                }
            }
        };
        // The listener is attached only if the cash widget was created.
        if (pageController.cashWidget != null) {
            pageController.cashWidget.cashListener = cashChangeListener;
        }
        // The cash-energy controller shares the cash widget and the game controller, and the
        // container gets the controller back through setCashCtrl, so both sides can reach each
        // other.
        cashController = new CashEnergyController(activity, cashEnergyContainer);
        cashController.cashWidget = pageController.cashWidget;
        cashController.gameCenterCtrl = gameCenterCtrl;
        cashEnergyContainer.setCashCtrl(cashController);
        // LoadingHeaderView serves as the pull-to-refresh header. finishRefresh and
        // closeHeaderOrFooter then leave the refresh layout idle.
        cardAdapter = new LoadingHeaderView(activity);
        cardAdapter.setGameCenterCtrl(gameCenterCtrl);
        refreshLayout.setRefreshHeader(cardAdapter);
        refreshLayout.finishRefresh();
        refreshLayout.closeHeaderOrFooter();
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
    }

    @Override
    public final void applyBackground(boolean immersive, Drawable drawable) {
        // The incoming immersive flag is ignored; the base method always receives false.
        super.applyBackground(false, drawable);
        mStatusBarView.setVisibility(View.VISIBLE);
        // Sizes the status-bar spacer to the real status bar height; if the spacer has no layout
        // params, its height is left unchanged.
        ViewGroup.LayoutParams layoutParams = mStatusBarView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ScreenUtil.getStatusBarHeight(MelraTecApplication.getInstance());
            mStatusBarView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final boolean isBackIntercepted() {

        // 仅在顶级游戏容器页面有效
        if (mMainTabContainer.getCurrentSelected() == MainTabContainer.Tab.GAME_CENTER) {
            new GameTabReport((byte) 8, "0", gameCenterCtrl.sourceType).report();
        }

        return super.isBackIntercepted();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks that a permission result arrived, so the next onResume passes reason 1, the same
        // reason used on first show.
        state = 1;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // sAutoRefresh is static, so this flag is shared by every HomeGamePage; onStop and
        // onDestroy clear it.
        HomeGamePage.sAutoRefresh = true;
        HomeGamePage.startMonitor();
    }

    private boolean firstShown = false;

    @Override
    public final void onResume() {
        super.onResume();
        // The treasure view is hidden again on every resume.
        cashTreasureView.setVisibility(View.INVISIBLE);
        if (gameCenterCtrl != null) {
            HomeGamePage ctrl = gameCenterCtrl;
            // 一元提现气泡
            if (!OemConfig.isWithdrawEnabled()) {
                AppLog.log("GameCenterCtrl", "checkOneRMBWithdraw  oem cube disable");
                ctrl.hideBubble();
            } else if (!GlobalPref.getInstance(1).getBoolean("gamecenter_show_one_rmb_withdraw_bubble", true)) {
                AppLog.log("GameCenterCtrl", "checkOneRMBWithdraw  sp disable, return");
            } else if (UserInfoStore.getInstance(ctrl.activity).hasLoggedInUser()) {
                ZenvoVikRepository repository = ZenvoVikRepository.getInstance();
                WithdrawStatusCallback successListener = new WithdrawStatusCallback(ctrl);
                IgnoreErrorListener errorListener = new IgnoreErrorListener(ctrl);
                repository.requestSender.post("https://api.example/5/api/yiyuan_qualify", JsonObject.class,
                        new com.syrevan.com.zenvovik.logic.model.CoinMallQualifyCallback(repository, successListener), errorListener,
                        repository.buildParams());
            } else {
                ctrl.showBubble();
            }
            // Runs on every resume, whichever bubble branch was taken.
            gameCenterCtrl.updateLoadingItem();
        }
        if (cashController != null) {
            cashController.reload();
        }
        // Examples: on the first resume, or when state is 1, the reason is 1; on a later resume
        // with state 7 the reason is 7; with any other state, such as 0 after onLeave, the reason
        // is 3.
        if (firstShown && state != 1) {
            if (state == 7) {
                tabController.refreshCurrentTab((byte) 7);
            } else {
                tabController.refreshCurrentTab((byte) 3);
            }
        } else {
            tabController.refreshCurrentTab((byte) 1);
        }
        // Set only after the reason has been chosen, so reason 1 from first show applies to the
        // first resume alone.
        firstShown = true;
        pageController.updateBalance();
        // Assumes the cash widget exists; onCreate always creates it.
        pageController.cashWidget.loadUserData();
    }

    @Override
    public final void onStop() {
        super.onStop();
        HomeGamePage.sAutoRefresh = false;
        HomeGamePage.shutdownExecutor();
        CashRootView root = cashTreasureView;
        // Clears every pending message on the tip handler before hiding a visible tip, so no
        // queued callback acts on it after the page stops.
        if (root.tipView.getVisibility() == View.VISIBLE) {
            root.handler.removeCallbacksAndMessages(null);
            root.hideTip();
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
        HomeGamePage ctrl = gameCenterCtrl;
        //如果正在下載狀態,恢復原來的样子
        if (ctrl.selectedBean != null) {
            ctrl.selectedBean.setCurrentDownloading(false);
            ctrl.selectedBean = null;
            // 去掉下载状态
            DownloadViewHolder viewHolder = (DownloadViewHolder) ctrl.selectedRecyclerView.findViewHolderForAdapterPosition(ctrl.selectedPosition);
            // The view holder is null when that row is not currently laid out; in that case only
            // the bean is reset.
            if (viewHolder != null) {
                viewHolder.onReset();
            }
        }
        ctrl.selectedRecyclerView = null;
        ctrl.selectedPosition = 0;
        // Pauses every FileDownloader task, not only the selected one.
        FileDownloader.getImpl().pauseAll();
        gameCenterCtrl.hideBubble();
        UserSession session = UserSession.getInstance();
        // Disposes the session's pending task if it is still live.
        if (session.pendingTask != null && !session.pendingTask.isDisposed()) {
            session.pendingTask.dispose();
        }
        // Reset so the next onResume passes reason 3 unless something sets state again.
        state = 0;
    }

    @Override
    public final void onPause() {
        if (cashController != null) {
            // Cash-energy state is saved before the base pause runs.
            cashController.save();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Marks the game controller paused and stops the shared static refresh, observers and
        // executor before the base destroy.
        gameCenterCtrl.paused = true;
        HomeGamePage.sAutoRefresh = false;
        HomeGamePage.clearObservers();
        HomeGamePage.shutdownExecutor();
        EventBus.getDefault().unregister(meTabCtrl);
        super.onDestroy();
    }
}
