/*
 * Loads the home game cards into a RecyclerView and shows either the list or an error layout, then
 * adds or removes a trailing KindFourBean depending on a cloud switch. gameClickListener handles
 * play clicks, item selection and finished downloads, launching a game directly or routing to
 * matchmaking. The selection fields link the two: onItemSelected records them and onDownloadResult
 * reads them. showBubble and hideBubble start and stop a repeating bounce on bubbleView, using the
 * shared main-thread handler. The static helpers act on the PkDataManager singleton's monitor
 * task, executor and observers.
 */
package com.melratec.game.main.page.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alterel.security.util.ScreenUtil;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.melratec.game.cn.R;
import com.melratec.game.cubeconfig.CloudConfigSwitch;
import com.melratec.game.main.bridge.CounterProvider;
import com.melratec.game.main.data.HomeCardManager;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.EntranceAdapter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.KindFourBean;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.page.main.adapter.pk.DownloadMonitorTask;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.main.page.match.MatchPresenter.MatchArgs;
import com.melratec.game.main.report.GameTabReport;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.page.widget.ErrorLayout;
import com.melratec.game.security.NetworkUtils;
import com.melratec.game.security.UserSession;
import com.drarivik.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class HomeGamePage {
    final View rootView;
    Activity activity;
    public RecyclerView recyclerView;
    /**
     * Passed unchanged into every report and launch call below.
     */
    public byte sourceType;
    public EntranceAdapter adapter;
    EntrancePage entrancePage;
    ErrorLayout errorLayout;
    /**
     * Main-looper handler that the bubble runnable reposts itself on, so hideBubble must also
     * remove callbacks from it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Selection state written only by onItemSelected; onDownloadResult compares the finished game
     * with selectedBean and launches with selectedViewType.
     */
    RecyclerView selectedRecyclerView;
    int selectedPosition;
    GameBean selectedBean;
    private int selectedViewType;
    /**
     * While true, onDownloadResult ignores every download result.
     */
    boolean paused = false;

    View bubbleView;

    private Runnable bubbleRunnable;

    public static boolean sAutoRefresh = true;

    /**
     * recyclerView, adapter and bubbleView are not set here; the first two must be assigned before
     * loadData's callback runs, and bubbleView before showBubble.
     */
    public HomeGamePage(View root, Activity activity, ErrorLayout errorLayout,
                        EntrancePage entrancePage) {
        this.rootView = root;
        this.activity = activity;
        this.entrancePage = entrancePage;
        this.errorLayout = errorLayout;
    }

    /**
     * 请求数据中心。
     */
    public final void loadData() {
        HomeCardManager cardManager = HomeCardManager.getInstance();
        cardManager.loadTabs(new HomeCardManager.TabsCallback() {
            @Override
            public final void onTabsLoaded(List<TypedBean> list, boolean cached) {
                // A cached result is treated like a missing one: the error view shows, the spinner
                // stops and the list is hidden, so only a fresh list is ever displayed.
                if (list == null || cached) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.errorView.setVisibility(View.VISIBLE);
                    errorLayout.loadingView.stop();
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                errorLayout.loadingView.stop();
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ArrayList<TypedBean> items = new ArrayList<>();
                for (TypedBean typedBean : list) {
                    // Cards with code 2 are dropped; for example, cards with codes 1, 2, 3 show as
                    // 1 and 3.
                    if (typedBean.code != 2) {
                        items.add(typedBean);
                    }
                }
                // The PK executor is shut down before the adapter's list is replaced.
                shutdownExecutor();
                adapter.items = items;
                adapter.notifyDataSetChanged();
                // Runs after the swap so the switch-dependent item is applied to the new list.
                updateLoadingItem();
            }
        }, false);
    }

    public final void updateLoadingItem() {
        // With the switch on, a KindFourBean is appended only when findBattleRoomIndex reports
        // none (negative), so repeated calls add it once; with it off, the item at that index is
        // removed.
        if (CloudConfigSwitch.isEnabled()) {
            // 加载项
            if (adapter.findBattleRoomIndex() < 0) {
                int itemCount = adapter.getItemCount();
                KindFourBean kindFourBean = new KindFourBean();
                // List.add accepts indexes 0..size; with 5 items the bean goes in at index 5, the
                // end.
                if (itemCount >= 0 && itemCount <= adapter.items.size()) {
                    adapter.items.add(itemCount, kindFourBean);
                    adapter.notifyItemInserted(itemCount);
                }
            }
        } else {
            // 删除项
            int loadingPosition = adapter.findBattleRoomIndex();
            if (loadingPosition >= 0 && loadingPosition < adapter.items.size()) {
                adapter.items.remove(loadingPosition);
                adapter.notifyItemRemoved(loadingPosition);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void setCurrentMode(int mode) {
        // Mode 3 sets the counter to 3, and any other mode sets it to 4; mode 1, for example,
        // gives 4.
        if (mode == 3) {
            CounterProvider.value = 3;
        } else {
            CounterProvider.value = 4;
        }
    }

    static void startMonitor() {
        // Replaces the singleton's retryTask with a new DownloadMonitorTask and posts it to run on
        // the main thread as soon as possible.
        PkDataManager pkDataManager = PkDataManager.PkDataManagerHolder.instance;
        Handler handler = new Handler(Looper.getMainLooper());
        pkDataManager.retryTask = new DownloadMonitorTask(pkDataManager, handler);
        handler.post(pkDataManager.retryTask);
    }

    public static void shutdownExecutor() {
        PkDataManager pkDataManager = PkDataManager.PkDataManagerHolder.instance;
        // Shuts the scheduler's executor down only if it exists and is still running, so repeated
        // calls are harmless.
        if (pkDataManager.scheduler != null) {
            PkDataManager.PkScheduler taskExecutor = pkDataManager.scheduler;
            if (AppLog.isDebugEnabled()) {
                SdkLog.logDebug("###############", "shutdown");
            }
            if (taskExecutor.executor != null && !taskExecutor.executor.isShutdown()) {
                taskExecutor.executor.shutdown();
            }
        }
    }

    GameItemListener gameClickListener = new GameItemListener() {
        @Override
        public final void onPlayClicked(GameBean bean, int viewType, int mode) {
            // The bubble is hidden and the mode recorded before the click is reported and any game
            // launches.
            hideBubble();
            setCurrentMode(mode);
            // 游戏点击数据统计
            (new GameTabReport((byte) 4, bean.getTitle(), sourceType)).report();

            // H5 games launch directly; Cocos single-player games launch directly; other Cocos
            // games go to matchmaking; a bean that is neither does nothing.
            if (bean.isH5InstantGame()) {
                GameLauncher.launchH5Game(bean, sourceType, viewType, 0);
            } else if (bean.isCocosGame()) {
                if (bean.isCocosSingleGame()) {
                    GameLauncher.launchGame(bean, null, "", 0L, sourceType, viewType);
                } else {
                    UserSession session = UserSession.getInstance();
                    // Logged in means a non-zero loginState and non-null userInfo.
                    boolean hasLogin = session.loginState != 0
                            && session.userInfo != null;
                    if (!hasLogin) {
                        NetworkUtils.showNetworkTipPopup(activity,
                                activity.getString(R.string.melratec_log_failed));
                        // The handler returns only when userInfo is null; with userInfo present
                        // but loginState 0, the tip shows and routing to the match still proceeds.
                        if (session.userInfo == null) {
                            return;
                        }
                    }
                    MatchArgs matchArgs = new MatchArgs(bean);
                    Router.getInstance().goTo(matchArgs);
                }
            }
        }

        @Override
        public final void onItemSelected(RecyclerView leftRecyclerView, int adapterPosition,
                                         GameBean bean, int viewType) {
            // The previously selected holder is reset and its bean's downloading flag cleared;
            // findViewHolderForAdapterPosition returns null when that row is not laid out, and the
            // cast requires that row to be a DownloadViewHolder.
            if (selectedRecyclerView != null) {
                DownloadViewHolder selectedHolder = (DownloadViewHolder) selectedRecyclerView
                        .findViewHolderForAdapterPosition(selectedPosition);
                if (selectedHolder != null) {
                    selectedHolder.onReset();
                }
                if (selectedBean != null) {
                    selectedBean.setCurrentDownloading(false);
                }
            }

            selectedRecyclerView = leftRecyclerView;
            selectedPosition = adapterPosition;
            selectedBean = bean;
            selectedViewType = viewType;
        }

        @Override
        public final void onDownloadResult(final boolean success, final GameBean bean,
                                           final File gamePath) {
            // Results without a bean, or without an existing file, are dropped.
            if (bean == null || gamePath == null || !gamePath.exists()) {
                return;
            }

            if (paused) {
                return;
            }
            // Only a successful download of the currently selected game launches anything; the
            // comparison is by game id, not by bean identity.
            if (success && bean.getGameid() == selectedBean.getGameid()) {
                // Cocos is checked before H5, so a bean matching both takes the Cocos path.
                if (bean.isCocosGame()) {
                    if (bean.isCocosSingleGame()) {
                        GameLauncher.launchGame(bean, null, "", 0L, sourceType, selectedViewType);
                    } else {
                        MatchArgs matchArgs = new MatchArgs(bean);
                        Router.getInstance().goTo(matchArgs);
                    }
                } else if (bean.isH5InstantGame()) {
                    PlayGameInfoBean playGameInfoBean = new PlayGameInfoBean();
                    playGameInfoBean.setGamePath(gamePath.getPath());
                    GameLauncher.launchH5Game(bean, sourceType, selectedViewType, 0);

                }
            }
        }
    };

    static void clearObservers() {
        PkDataManager pkDataManager = PkDataManager.PkDataManagerHolder.instance;
        if (AppLog.isDebugEnabled()) {
            SdkLog.logDebug("###############", "clearObserver");
        }
        // Empties the singleton's observer collection when one exists.
        if (pkDataManager.observers != null) {
            pkDataManager.observers.clear();
        }
    }

    final void showBubble() {
        bubbleView.setVisibility(View.VISIBLE);
        // One cycle lifts the bubble 4 dp and returns it to rest over 1000 ms.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bubbleView, "translationY",
                0, -ScreenUtil.dpToPx(4.0F), 0);
        objectAnimator.setDuration(1000);
        // Each run restarts the animation and reposts itself 1000 ms later on handler, so it
        // bounces once per second until hideBubble removes it.
        bubbleRunnable = new Runnable() {
            @Override
            public void run() {
                objectAnimator.start();
                handler.postDelayed(this, 1000);
            }
        };
        // The first run is queued on the view, not on handler.
        bubbleView.postDelayed(bubbleRunnable, 1000);

        // Clears the flag in preference store 1 once the bubble has been shown.
        GlobalPref.getInstance(1)
                .putBoolean("gamecenter_show_one_rmb_withdraw_bubble", false);
    }
    
    public final void hideBubble() {
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
            // the first run was posted on the view, later runs on the handler
            bubbleView.removeCallbacks(bubbleRunnable);
            handler.removeCallbacks(bubbleRunnable);
        }
    }

    public interface GameItemListener {
        void onItemSelected(RecyclerView recyclerView, int adapterPosition, GameBean bean, int viewType);

        void onPlayClicked(GameBean bean, int viewType, int mode);

        void onDownloadResult(boolean success, GameBean bean, File gamePath);
    }
}
