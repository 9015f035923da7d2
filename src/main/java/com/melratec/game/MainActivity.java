/*
 * Builds the app's one-activity screen system and runs its startup, resume and permission flow.
 * onCreate builds each page view, pairs it with a presenter or controller, and registers that
 * object with the shared Router. It then connects the downloader and game services, starts
 * background startup work and sets up ads. A launch intent becomes a pending Screen in
 * onNewIntent, and onResume uses it once: it either resumes the current stack or navigates to that
 * screen. Each resume also walks a permission ladder whose callbacks lead to schedulePreload,
 * which posts the ad preload runnable after a delay; room messages go through the static
 * dispatchEvent and may wait in GameRoomMessenger's queue until sendPendingEvents replays them on
 * a later resume.
 */
package com.melratec.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.syrevan.com.zenvovik.logic.ad.AdGameReporter;
import com.syrevan.com.zenvovik.logic.stats.GameDownloadStat;
import com.alterel.security.BaseFragmentActivity;
import com.alterel.security.async.AsyncThread;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.internal.SdkSession;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.model.SdkConfig;
import com.cmcm.download.util.PackageChecker;
import com.melratec.game.ad.util.AdSwitch;
import com.melratec.game.ad.data.GameAdRepository;
import com.melratec.game.ad.data.GameAdsManager;
import com.melratec.game.ad.reward.RewardVideoListener;
import com.melratec.game.cn.R;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.crash.feedback.FeedbackThread;
import com.melratec.game.crash.feedback.FeedbackUploader;
import com.melratec.game.message.GameRoomMessenger;
import com.melratec.game.message.MessageBean;
import com.melratec.game.hack.report.DeviceInfoReport;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.data.HomeCardManager;
import com.melratec.game.main.game.playing.client.GamePlayingConnector;
import com.melratec.game.main.router.Page;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.page.about.AboutPage;
import com.melratec.game.main.page.about.AboutPagePresenter;
import com.melratec.game.main.page.edit.PersonalEditPage;
import com.melratec.game.main.page.edit.PersonalEditPresenter;
import com.melratec.game.main.page.error.ErrorPage;
import com.melratec.game.main.page.error.ErrorPresenter;
import com.melratec.game.main.page.feedback.FeedbackPage;
import com.melratec.game.main.page.feedback.FeedbackEvents;
import com.melratec.game.main.page.gameSubmission.GameSubmissionPage;
import com.melratec.game.main.page.gameSubmission.GameSubmissionPresenter;
import com.melratec.game.main.page.main.EntrancePage;
import com.melratec.game.main.page.main.EntrancePageController;
import com.melratec.game.main.page.main.adapter.PermissionManager;
import com.melratec.game.main.page.main.adapter.download.DownloadListener;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.match.MatchPage;
import com.melratec.game.main.page.match.MatchPresenter;
import com.melratec.game.main.page.moregames.MoreGamesPage;
import com.melratec.game.main.page.moregames.MoreGamesPresenter;
import com.melratec.game.main.page.room.ChatPage;
import com.melratec.game.main.page.room.ChatMessageHandler;
import com.melratec.game.main.page.room.RoomPage;
import com.melratec.game.main.page.room.RoomPageHandler;
import com.melratec.game.main.page.rules.RulesPage;
import com.melratec.game.main.page.rules.RulesPagePresenter;
import com.melratec.game.main.page.setting.SettingPage;
import com.melratec.game.main.page.setting.SettingPresenter;
import com.melratec.game.main.page.webview.WebPage;
import com.melratec.game.main.page.webview.WebviewPage;
import com.melratec.game.main.page.widget.EntryBaseView;
import com.melratec.game.main.receiver.HomeKeyReceiver;
import com.melratec.game.main.room.battlewait.BattleWaitPage;
import com.melratec.game.main.room.battlewait.BattleWaitController;
import com.melratec.game.main.room.choosegame.ChooseGamePage;
import com.melratec.game.main.room.choosegame.ChooseGameComponent;
import com.melratec.game.main.room.friendmatch.FriendMatchPage;
import com.melratec.game.main.room.friendmatch.FriendMatchComponent;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.main.toast.ToastManager;
import com.melratec.game.security.ActiveReporter;
import com.melratec.game.upgrade.UpgradeChecker;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ks.cm.antivirus.common.util.HardwareAccelUtil;
import app.sdk.SdkFlags;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivity extends BaseFragmentActivity implements
    HomeKeyReceiver.HomeKeyCallback {
    /**
     * Weak reference so the static getInstance can reach the live activity without keeping a
     * destroyed one in memory; reassigned on every onCreate.
     */
    private static WeakReference<MainActivity> instance;

    private EntryBaseView rootView;
    private Router pageManager;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Holds the current intent and the pending target Screen; onNewIntent writes the screen and
     * onResume reads and clears it, so each launch request is acted on once.
     */
    private LaunchParams launchIntentHandler;

    /**
     * Main-looper handler used both to defer navigation in onResume and to delay the ad preload;
     * onDestroy removes the preload runnable from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only by initAd when the ad switch is on; schedulePreload does nothing while this is
     * false.
     */
    private boolean adInitialized = false;
    /**
     * Guards the runnable below: schedulePreload can post it several times, once per granted
     * permission result, but only the first run does the work.
     */
    private boolean adPreloadStarted = false;

    /**
     * True until the end of the first onResume of this instance, so the location-only request in
     * requestPermissions can happen at most on that first resume.
     */
    private boolean firstResume2 = true;
    private Runnable preloadAdsRunnable = new Runnable() {
        @Override
        public final void run() {
            // Later posts of the same runnable return here once preload has been started.
            if (adPreloadStarted) {
                return;
            }

            // Reporter settings are registered only when the reporter singleton exists; the
            // preload steps below run either way.
            if (AdEventReporter.getInstance() != null) {
                AdEventReporter.getInstance().registerSettings("3535102", null);
                AdEventReporter.getInstance().registerSettings("3535103",
                    new AdGameReporter("3535103"));
            }

            // Each position is preloaded only when hasAds finds at least one SDK config for it;
            // otherwise it is skipped without a log line.
            if (hasAds("3535155")) {
                AppLog.logToFile("ADLog", "preload game result");
                AdCacheManager.getInstance()
                    .preloadAd("3535155", 1, new RewardVideoListener(6));
            }

            if (hasAds("3535153")) {
                AppLog.logToFile("ADLog", "preload game reward");
                AdCacheManager.getInstance()
                    .preloadAd("3535153", 1, new RewardVideoListener(1));
            }

            // Set after both checks, so even when neither position had configs the runnable does
            // no further work on later posts.
            adPreloadStarted = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any page is built, so code reached from the page constructors can already
        // find this activity through getInstance.
        instance = new WeakReference<MainActivity>(this);
        setContentView(R.layout.activity_main);
        HardwareAccelUtil.enableHardwareAcceleration(this);
        // The root container passed to every page constructor below; all pages attach to this one
        // view.
        rootView = (EntryBaseView) findViewById(org.cocos2dx.lib.R.id.layout_root);

        //init pages
        launchIntentHandler = new LaunchParams(this, getIntent());
        HomeCardManager.getInstance().loadTabs(null, true);
        pageManager = Router.getInstance();
        EntrancePage entrancePage = new EntrancePage(rootView, this);
        entrancePage.pageController = new EntrancePageController(entrancePage, this);
        // Each page follows one pattern: a view built on rootView, a presenter or controller
        // stored on the view's field, and that object registered with the Router, which later
        // resolves Screens to these registered pages.
        pageManager.registerPage(entrancePage.pageController);

        Screen screen = new EntrancePageController.PageState();
        // The entrance page state becomes the Router's initScreen, the base that resetToInitPage
        // rebuilds from.
        pageManager.initScreen = screen;

        SettingPage settingPage = new SettingPage(rootView, this);
        settingPage.presenter = new SettingPresenter(settingPage);
        pageManager.registerPage(settingPage.presenter);

        AboutPage aboutPage = new AboutPage(rootView, this);
        aboutPage.presenter = new AboutPagePresenter(aboutPage);
        pageManager.registerPage(aboutPage.presenter);

        MatchPage matchPage = new MatchPage(rootView, this);
        matchPage.presenter = new MatchPresenter(matchPage);
        pageManager.registerPage(matchPage.presenter);

        FriendMatchPage friendMatchPage = new FriendMatchPage(rootView, this);
        friendMatchPage.component = new FriendMatchComponent(friendMatchPage);
        pageManager.registerPage(friendMatchPage.component);

        ChooseGamePage chooseGamePage = new ChooseGamePage(rootView, this);
        chooseGamePage.component = new ChooseGameComponent(chooseGamePage);
        pageManager.registerPage(chooseGamePage.component);

        BattleWaitPage battleWaitPage = new BattleWaitPage(rootView, this);
        battleWaitPage.controller = new BattleWaitController(battleWaitPage);
        pageManager.registerPage(battleWaitPage.controller);

        RoomPage roomPage = new RoomPage(rootView, this);
        roomPage.controller = new RoomPageHandler(roomPage);
        pageManager.registerPage(roomPage.controller);

        FeedbackPage feedbackPage = new FeedbackPage(rootView, this);
        feedbackPage.feedbackSender = new FeedbackEvents(feedbackPage, this);
        pageManager.registerPage(feedbackPage.feedbackSender);

        MoreGamesPage moreGamesPage = new MoreGamesPage(rootView, this);
        // This page and the web page register their presenter without storing it on the view.
        pageManager.registerPage(new MoreGamesPresenter(moreGamesPage));

        ErrorPage errorPage = new ErrorPage(rootView, this);
        errorPage.presenter = new ErrorPresenter(errorPage);
        pageManager.registerPage(errorPage.presenter);

        WebviewPage webviewPage = new WebviewPage(rootView, this);
        pageManager.registerPage(new WebPage(webviewPage));

        ChatPage chatPage = new ChatPage(rootView, this);
        chatPage.roomState = new ChatMessageHandler(chatPage);
        pageManager.registerPage(chatPage.roomState);

        PersonalEditPage personalEditPage = new PersonalEditPage(rootView, this);
        personalEditPage.controller = new PersonalEditPresenter(personalEditPage, this);
        pageManager.registerPage(personalEditPage.controller);

        RulesPage rulesPage = new RulesPage(rootView, this);
        rulesPage.presenter = new RulesPagePresenter(rulesPage);
        pageManager.registerPage(rulesPage.presenter);

        GameSubmissionPage gameSubmissionPage = new GameSubmissionPage(rootView, this);
        gameSubmissionPage.presenter = new GameSubmissionPresenter(gameSubmissionPage);
        pageManager.registerPage(gameSubmissionPage.presenter);

        // connect the file downloader service and (re)attach the download listener
        DownloadManager2 downloadManager = DownloadManager2.getInstance();
        // Weak reference handed to the download listener, so the downloader's listener list does
        // not keep this activity alive.
        WeakReference<MainActivity> reference = new WeakReference<MainActivity>(this);
        // Binding and listener setup run only when the service is not yet connected; if it already
        // is, the listener from an earlier creation stays in place.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
            // The previous listener is removed before the new one is added, so repeated creations
            // leave a single listener rather than a growing list.
            if (downloadManager.listener != null) {
                FileDownloader.getImpl().removeServiceConnectListener(downloadManager.listener);
            }
            downloadManager.listener = new DownloadListener(downloadManager, reference);
            FileDownloader.getImpl().addServiceConnectListener(downloadManager.listener);
        }
        //init GamePlaying
        GamePlayingConnector.getInstance().bindGameService();

        // Runs feedback upload and service start-up on an I/O thread, then logs "-->ok" on the
        // main thread; an exception thrown inside map reaches the error consumer, which only logs.
        Observable.just("").subscribeOn(Schedulers.io())
            .map(new Function<String, String>() {
                @Override
                public String apply(String s) throws Exception {
                    FeedbackUploader uploader = new FeedbackUploader(getApplicationContext());
                    // The flag defaults to true, so feedback is sent unless the preference was
                    // explicitly set false.
                    if (GlobalPref.getInstance(0).getBoolean("enable_send_mess", true)) {
                        new FeedbackThread(uploader, "Net:feedExceptionIfExists").start();
                    }
                    MelraTecApplication.startServices();
                    return "";
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    Log.d("MainActivity", "-->ok");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.d("MainActivity",
                        "throwable");
                }
            });

        GameAdsManager.Holder.getInstance().refresh();
        GameAdRepository.refreshAds();
        // Created here but registered only in onResume and unregistered in onPause, so home-key
        // callbacks arrive only while the activity is in the foreground.
        homeKeyReceiver = new HomeKeyReceiver(this);

        // initAd may leave adInitialized false; onResume calls it again on each resume until the
        // switch is on.
        initAd();

        // The upgrade check runs only with a network at creation time; this method does not retry
        // it later.
        if (NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            UpgradeChecker.getInstance().checkUpgrade(this, UpgradeChecker.AUTO_CHECK);
        }

        ActiveReporter.reportActiveOncePerDay();
        AsyncThread.getTempAsync().post(new Runnable() {
            @Override
            public void run() {
                // Shows a debug toast listing the three SDK flags whenever any of them is set.
                if (SdkFlags.alpha || SdkFlags.beta || SdkFlags.productEnv) {
                    StringBuilder info = new StringBuilder();
                    info.append("\nAlpha: " + SdkFlags.alpha);
                    info.append("\nBeta: " + SdkFlags.beta);
                    info.append("\nProductEnv: " + SdkFlags.productEnv);
                    ToastManager
                        .showText("Debug: false" + info.toString());
                }
                // The package key is computed and stored only when none is saved yet, so it is
                // written once unless the stored value is cleared.
                if (TextUtils.isEmpty(
                    GlobalPref.getInstance(0).getFunnyGamesKey())) {
                    String key = PackageChecker.getPackageKey(getPackageManager(),
                        "com.melratec.game.cn");
                    GlobalPref.getInstance(0)
                        .writeValue("funny_games_key", key);
                }
                // Failures of the device info report are swallowed, so they cannot stop the rest
                // of this background task.
                try {
                    new DeviceInfoReport().report();
                } catch (Exception e) {
                }
            }
        });

        // Process-wide RxJava error handler: errors that no subscriber can receive are logged with
        // their message instead of going to RxJava's default handling; each onCreate installs it
        // again, replacing any earlier handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.debug("MainActivity", "throwable:" + throwable.getMessage());
            }
        });
    }

    private void initAd() {
        // Marks ads as initialized only while AdSwitch reports them enabled; nothing else is set
        // up here.
        if (AdSwitch.isAdEnabled()) {
            Log.e("MainActivity", "init ad...");
            adInitialized = true;
        }
    }

    /**
     * Returns null both before the first onCreate and after the activity has been collected.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            return null;
        }
        return instance.get();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rewrites the shared LaunchParams with the new intent and picks at most one target
        // Screen, checked in a fixed priority: match page, chat page, then the main-page variants.
        // Nothing navigates here; the following onResume reads the screen. If no known extra is
        // present, any screen already pending is left as it was.
        super.onNewIntent(intent);
        if (launchIntentHandler != null) {
            LaunchParams params = launchIntentHandler;
            params.context = this;
            params.intent = intent;
            if (params.intent != null) {
                if (params.intent.hasExtra("enter_match_page")) {
                    try {
                        // The extra holds a game id as decimal text; "42" becomes 42 and is looked
                        // up in the loaded game data, while a non-numeric value throws
                        // NumberFormatException, which is caught below and leaves the screen
                        // unchanged.
                        String gameId = params.intent.getStringExtra("match_page_info");
                        if (TextUtils.isEmpty(gameId)) {
                            return;
                        }
                        GameBean bean = GameDataLoader.getInstance()
                            .getGameById(Integer.valueOf(gameId).intValue());
                        // An unknown game id returns without setting a screen.
                        if (bean == null) {
                            return;
                        }
                        params.screen = new MatchPresenter.MatchArgs(bean);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (params.intent.hasExtra("enter_chat_page")) {
                    // context was just set to this, so the check passes; the chat message is
                    // dispatched at once as a replay event to every page on the stack instead of
                    // setting a screen.
                    if (params.context instanceof MainActivity) {
                        dispatchEvent(params.intent.getStringExtra("chat_page_info"), "99", true);
                        return;
                    }
                } else {
                    // The remaining extras are tried in this order and the first one present wins;
                    // each variant gives PageState a different byte, and the notification case
                    // falls out of the method after setting its screen.
                    if (params.intent.hasExtra("enter_main_page")) {
                        params.screen = new EntrancePageController.PageState();
                        return;
                    }
                    if (params.intent.hasExtra("enter_main_through_promote_page")) {
                        params.screen = new EntrancePageController.PageState((byte) 5);
                        return;
                    }
                    if (params.intent.hasExtra("enter_main_from_arcade_shortcut")) {
                        params.screen = new EntrancePageController.PageState((byte) 6);
                        return;
                    }
                    if (params.intent.hasExtra("enter_main_page_from_notification")) {
                        params.screen = new EntrancePageController.PageState((byte) 7);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        pageManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        homeKeyReceiver.register();

        // The pending screen is read and cleared together, so a later resume without a new intent
        // does not navigate again.
        final Screen launchPageHelper = launchIntentHandler.screen;
        launchIntentHandler.screen = null;
        // Captured before any deferred work, so the posted runnable decides using the page that
        // was current at resume time.
        final Page currentPage = pageManager.currentPage();
        // Plain resume: the stack exists and nothing was requested, so the current page resumes
        // and queued room messages are flushed.
        if (pageManager.hasHistory() && launchPageHelper == null) {
            pageManager.onResume();
            sendPendingEvents();
        } else {
            if (pageManager.hasHistory()) {
                // With both a stack and a requested screen, navigation waits for the next
                // main-loop turn. For example, if the current page is a MatchPresenter and the
                // request is MatchArgs, it resumes and pops back to that screen. If the current
                // page is a match page and the request is an entrance PageState, it pops without
                // resuming. Any other pairing resets to the init page with the requested screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPage instanceof MatchPresenter
                            && launchPageHelper instanceof MatchPresenter.MatchArgs) {
                            pageManager.onResume();
                            pageManager.popUntil(launchPageHelper);
                        } else if (currentPage instanceof MatchPresenter
                            && launchPageHelper instanceof EntrancePageController.PageState) {
                            pageManager.popUntil(launchPageHelper);
                        } else {
                            pageManager.resetToInitPage(launchPageHelper);
                        }
                        sendPendingEvents();
                    }
                });
            } else {
                // First start with an empty stack: resets to the init page with the requested
                // screen, which may be null; queued messages are not flushed on this path.
                pageManager.resetToInitPage(launchPageHelper);
            }
        }

        // Retries ad init on every resume until the switch turns on.
        if (!adInitialized) {
            initAd();
        }

        requestPermissions();
        // Cleared only after requestPermissions, so the first resume still sees true during the
        // ladder.
        firstResume2 = false;
    }

    private void requestPermissions() {
        final PermissionManager permissionManager = PermissionManager.getInstance();

        // Returns while a system request or one of this method's dialogs is open, so the resumes
        // those cause do not stack further requests.
        if (permissionManager.requesting) {
            return;
        }

        final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        final String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
        };

        PermissionManager.PermissionCallback pCallback = new PermissionManager.PermissionCallback() {

            final MainActivity activity = MainActivity.this;

            @Override
            public void onGranted() {
                // Called once per granted entry in a result; the repeated posts this can cause are
                // absorbed by the adPreloadStarted guard.
                schedulePreload();
            }

            @Override
            public void onDenied(String permission) {
                // A location denial shows no dialog. requesting is cleared, and ad preload goes
                // ahead without location.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    permissionManager.requesting = false;
                    schedulePreload();
                    return;
                }
                // The dialog can't be cancelled, so the user must either open app settings or
                // finish the activity.
                String rationale = permissionManager.getPermissionRationale(permission);
                String msg = String.format(getString(R.string.qu_setting_granted_permission),
                    rationale);
                new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionManager.requesting = false;
                                PermissionManager.openAppSettings(activity);
                            }
                        })
                    .setNegativeButton(R.string.qu_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionManager.requesting = false;
                                activity.finish();
                            }
                        }).setCancelable(false)
                    .show();
                // Set after show, so a resume while the dialog is open returns early at the top of
                // requestPermissions.
                permissionManager.requesting = true;
            }

            @Override
            public void onRationale(String permission) {
                // A location refusal with rationale is recorded in "location_permission_record".
                // That stops the first-resume location prompt on later starts. Ad preload goes
                // ahead without location.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    permissionManager.requesting = false;
                    GlobalPref.getInstance(0).putBoolean(
                        "location_permission_record", true);
                    schedulePreload();
                    return;
                }
                // Confirm clears requesting and runs the whole ladder again, re-asking for
                // whatever is still missing; cancel finishes the activity.
                String rationale = permissionManager.getPermissionRationale(permission);
                String msg = String.format(getString(R.string.qu_granted_permisson),
                    rationale);
                new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionManager.requesting = false;
                            requestPermissions();
                        }
                    })
                    .setNegativeButton(R.string.qu_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionManager.requesting = false;
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();

                permissionManager.requesting = true;
            }
        };

        boolean locationHasGranted = permissionManager.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasLocationPermissionRecord = GlobalPref.getInstance(0).getBoolean("location_permission_record", false);
        boolean[] storageGranteds = new boolean[STORAGE_PERMISSIONS.length];
        for (int i = 0, length = storageGranteds.length; i < length; ++i) {
            storageGranteds[i] = permissionManager.hasPermission(STORAGE_PERMISSIONS[i]);
        }
        boolean phoneGranted = permissionManager.hasPermission(Manifest.permission.READ_PHONE_STATE);

        // All four permissions are requested together only when storage, phone and location are
        // each missing. Otherwise the first missing group is asked for, in the order storage,
        // phone, location. For example, with storage and phone missing but location granted, only
        // the two storage permissions are requested now, and phone waits for a later resume.
        if (!allGranted(storageGranteds) && !phoneGranted && !locationHasGranted) {
            permissionManager.requestPermissions(this, ALL_PERMISSIONS, pCallback);
        } else if (!allGranted(storageGranteds)) {
            permissionManager.requestPermissions(this, STORAGE_PERMISSIONS,
                pCallback);
        } else if (!phoneGranted) {
            permissionManager.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                pCallback);
        } else {
            // Location is requested alone only on the first resume, only when no earlier rationale
            // refusal was recorded, and only when not yet granted; every other case goes straight
            // to scheduling preload.
            if (firstResume2 && !hasLocationPermissionRecord && !locationHasGranted) {
                permissionManager.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    pCallback);
            } else {
                schedulePreload();
            }
        }

        // Install info is reported when phone state was already granted at the start of this call
        // and "has_upload_ocpx_info" is not yet true; a grant made by the request above is only
        // seen on a later resume.
        if (phoneGranted) {
            if (!GlobalPref.getInstance(0).getBoolean("has_upload_ocpx_info", false)) {
                ActiveReporter.reportInstallInfo();
            }
        }
    }

    /**
     * Returns true for an empty array and false at the first ungranted entry.
     */
    private static boolean allGranted(boolean[] stats) {
        for (int i = 0, length = stats.length; i < length; ++i) {
            if (!stats[i]) {
                return false;
            }
        }

        return true;
    }

    private void schedulePreload() {
        // Does nothing while ads are off; otherwise the preload runs 1500 ms later on the main
        // thread.
        if (!adInitialized) {
            return;
        }
        handler.postDelayed(preloadAdsRunnable, 1500);
    }

    private static void sendPendingEvents() {
        // Replays queued room messages as non-replay events and removes each one after dispatching
        // it; the CopyOnWriteArrayList iterator walks a snapshot, so removing entries inside the
        // loop does not skip any.
        CopyOnWriteArrayList<MessageBean> msgQueue = GameRoomMessenger
            .getMessageQueue();
        if (msgQueue.size() > 0) {
            for (MessageBean msgBean : msgQueue) {
                dispatchEvent(msgBean.message, msgBean.messageType, false);
                msgQueue.remove(msgBean);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so the receiver is only active between resume
        // and pause.
        homeKeyReceiver.unregister();
        pageManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageManager.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("##########", "MainActivity onDestroy");
        pageManager.onDestroy();

        //disconnect from game service
        GamePlayingConnector gamePlayingConnector = GamePlayingConnector.getInstance();
        try {
            // Unbinds only when the connector reports a valid server, going through the
            // application context; any exception from unbinding is printed and the rest of
            // shutdown continues.
            if (gamePlayingConnector.isServerValid()) {
                Context ctx = MelraTecApplication.getInstance().getApplicationContext();
                ctx.unbindService(gamePlayingConnector.serviceConnection);
                gamePlayingConnector.serverBound = false;
                AppLog.info("GamePlaying", "disconnect now");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When game data never finished loading, reports the exit with the milliseconds elapsed
        // since the last request; a request made 3200 ms before exit is sent as "3200".
        if (!GameDataLoader.getInstance().loaded) {
            new GameDownloadStat((byte) 2,
                "exit without load finish",
                String.valueOf(System.currentTimeMillis() - GameDataLoader.lastRequestTime))
                .report();
        }

        // Drops a still-pending delayed preload so it cannot run after destruction.
        handler.removeCallbacks(preloadAdsRunnable);
    }

    @Override
    public final int[] getIds() {
        // Supplies no ids to the base activity.
        return new int[0];
    }

    @Override
    public void onBackPressed() {
        // The Router gets the first chance at back; the default behaviour runs only when it
        // returns false.
        if (pageManager.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        pageManager.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // Cleared first; onDenied or onRationale may set it true again when they show a dialog.
        permissionManager.requesting = false;
        PermissionManager.PermissionCallback callback = permissionManager.callbacks.get(requestCode);
        if (callback != null) {
            // Walks the results in order. Each granted entry calls onGranted. The first refused
            // entry calls onRationale when the system would still show a rationale, otherwise
            // onDenied, and then the loop stops. For example, results [granted, denied, denied]
            // give one onGranted followed by one refusal callback for the second permission; the
            // third is never reported.
            for (int i = 0, length = grantResults.length; i < length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        callback.onRationale(permissions[i]);
                    } else {
                        callback.onDenied(permissions[i]);
                    }
                    break;
                }
            }
            // Each callback is used for one result only, so a repeat result for the same code
            // finds none.
            permissionManager.callbacks.remove(requestCode);
        }
        // Pages see every result, including those for codes with no callback in the map.
        pageManager.onPermissionsResult(requestCode, permissions, grantResults);
    }

    // Delivers a message to every page on the stack; keeps it queued when no page took it.
    public static void dispatchEvent(String msg, String msgType,
                                      boolean isReplayEvent) {
        // Walks the Router stack from bottom to top, resolving each non-null Screen to its
        // registered page.
        Stack<Screen> stack = Router.getInstance().screenStack;
        int size = stack.size();
        // postponed starts true for an empty stack, so with no screens the message is neither
        // delivered nor queued.
        boolean postponed = size > 0 ? false : true;

        for (int i = 0; i < stack.size(); i++) {
            Screen element = stack.get(i);
            if (element != null) {
                Page page = Router.getInstance()
                    .pageFor(element);
                // Replay events reach every page flagged true and are never queued.
                if (isReplayEvent) {
                    page.reportEvent(true, msg, msgType);
                    postponed = true;
                } else {
                    // Non-replay events tell each page whether it allows back; the message counts
                    // as taken once at least one page does.
                    boolean backAllowed = page.isBackAllowed();
                    if (backAllowed) {
                        postponed = true;
                    }
                    page.reportEvent(backAllowed, msg, msgType);
                }
            }
        }

        // Queued only when the stack had screens and none allowed back; a message equal to one
        // already queued is not added again.
        if (!postponed) {
            CopyOnWriteArrayList<MessageBean> msgQueue = GameRoomMessenger
                .getMessageQueue();
            boolean isValidMsg = true;
            MessageBean messageBean = new MessageBean(msg,
                msgType);
            for (int j = 0; j < msgQueue.size(); j++) {
                MessageBean item = msgQueue.get(j);
                if (item.equals(messageBean)) {
                    isValidMsg = false;
                }
            }
            if (isValidMsg) {
                msgQueue
                    .add(messageBean);
            }
        }
    }

    public static void launch(Context context) {
        // Builds an explicit intent for this activity and starts it with the caller's context,
        // without extra flags.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void launchIntent(Intent intent) {
        try {
            Context context = MelraTecApplication.getInstance();
            // The application context is not an activity, so NEW_TASK is needed to start from it;
            // any failure is printed rather than thrown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onHomeKey() {
        if (pageManager != null) {
            // The home key calls the Router's onCreate; nothing happens if onCreate has not yet
            // assigned pageManager.
            pageManager.onCreate();
        }
    }

    private static boolean hasAds(String posId) {
        List<SdkConfig> ads = SdkSession.getInstance().getConfigs(posId);
        // True only for a non-null, non-empty config list for the given position.
        return ads != null && ads.size() > 0;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final Context getAppContext() {
        // Returns the activity itself rather than its application context.
        return this;
    }

    /**
     * Raw Consumer holding an activity reference; its accept ignores the value it gets.
     */
    static final class StartupResultConsumer
            implements Consumer
    {
        final MainActivity activity;

        StartupResultConsumer(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void accept(Object value)
        {
        }
    }

    /**
     * Raw Consumer with an activity reference whose accept ignores the throwable it gets.
     */
    static final class StartupErrorConsumer
            implements Consumer
    {
        final MainActivity activity;

        StartupErrorConsumer(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final void accept(Object throwable)
        {
        }
    }

    /**
     * Raw Function that does the same work as the map step in onCreate: it starts the feedback
     * thread when "enable_send_mess" is true (default true), starts the app services, and returns
     * an empty string.
     */
    static final class StartupWorkFunction
            implements Function
    {
        final MainActivity activity;

        StartupWorkFunction(MainActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public final Object apply(Object value)
        {
            FeedbackUploader reporter = new FeedbackUploader(activity.getApplicationContext());
            if (GlobalPref.getInstance(0).getBoolean("enable_send_mess", true))
            {
                new FeedbackThread(reporter, "Net:feedExceptionIfExists").start();
            }
            MelraTecApplication.startServices();
            return "";
        }
    }
}
