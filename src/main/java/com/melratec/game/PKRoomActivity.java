/*
 * Runs the PK room screen for one game: the room ranking, the user's own rank, score, reward and
 * avatar, a countdown, and one action button whose meaning follows the room status sent by the
 * server. onResume starts rank polling through the shared PkRankFetcher singleton, and every
 * result, from polling or from a one-shot refresh, goes to rankListener and then to handleData,
 * which redraws the screen. onPause and onDestroy call cancelRequests, which disposes every
 * tracked subscription and turns the fetcher off. Claiming a reward first reads the server time,
 * then sends a signed JSON request and decrypts the reply. The fetching flag keeps reward claims
 * from running at the same time.
 */
package com.melratec.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.GameSdk;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.dialog.CoinResultDialog;
import com.syrevan.com.zenvovik.logic.manager.MissionManager;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alterel.security.BaseFragmentActivity;
import com.cmcm.ad.data.dataProvider.adlogic.device.FileNameUtil;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.syrevan.com.zenvovik.logic.login.crypto.AesBase64Codec;
import com.cmcm.cn.loginsdk.view.LoadingDialogs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.cash.CountdownTimerHelper;
import com.melratec.game.cn.R;
import com.melratec.game.crash.MyCrashHandler;
import com.melratec.game.main.bridge.CounterProvider;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.game.score.PkScoreManager;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKRankBean;
import com.melratec.game.main.page.main.adapter.bean.PkRoomAddCoinBean;
import com.melratec.game.main.page.main.adapter.pk.PkRankFetcher;
import com.melratec.game.main.page.main.adapter.pk.RankEnabledPredicate;
import com.melratec.game.main.page.main.adapter.pk.RankRequestSupplier;
import com.melratec.game.main.page.main.adapter.pk.RefreshRankConsumer;
import com.melratec.game.main.page.main.adapter.pk.RefreshRankErrorConsumer;
import com.melratec.game.main.page.room.adapter.RoomRankAdapter;
import com.melratec.game.main.page.widget.GamePkDialog;
import com.melratec.game.main.page.widget.RoundRecyclerView;
import com.melratec.game.main.report.PkModeRoomReport;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;
import com.ishumei.smantifraud.SmAntiFraud;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.common.channel.ChannelInfo;
import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PKRoomActivity extends BaseFragmentActivity {
    @BindView(R.id.root_layout)
    ConstraintLayout mRootView;
    @BindView(R.id.user_rank)
    TextView mUserRank;
    @BindView(R.id.user_score)
    TextView mUserScore;
    @BindView(R.id.user_avatar)
    CircleImageView mUserAvatar;
    @BindView(R.id.user_reward_coin_count)
    TextView mUserRewardCoinCount;
    @BindView(R.id.recycler_view)
    RoundRecyclerView mRecyclerView;
    @BindView(R.id.title_name)
    TextView mTitleName;
    @BindView(R.id.timer_container)
    ViewGroup mTimerContainer;
    @BindView(R.id.start_button)
    Button mStartButton;
    @BindView(R.id.network_unavailable_container)
    ConstraintLayout mNetworkUnavailableContainer;
    @BindView(R.id.network_failure_image)
    ImageView mNetworkFailImage;
    /**
     * Passed to RoundRecyclerView.setCornerRadius in onCreate.
     */
    int cornerRadius = 8;
    private CountdownTimerHelper countdownTimer;
    /**
     * Server room code, copied in handleData: 0 opens matching, 1 starts the game, 2 or 3 claims
     * the reward, 4 shows the time-out label. It stays 0 until the first rank result arrives, so
     * before then the button takes the status-0 branch. It is also cast to a byte for every
     * PkModeRoomReport.
     */
    private int roomStatus;
    private Unbinder unbinder;
    private ProgressDialog progressDialog;
    private GameBean gameBean;
    private String title;
    /**
     * Holds every subscription this screen starts, so cancelRequests can dispose and clear them
     * together. It can hold null, because onResume adds a null disposable when gameBean is
     * missing; cancelRequests skips null entries.
     */
    ArrayList<Disposable> requestDisposables = new ArrayList<>();
    /**
     * Set only in requestRewardCoin and cleared on errors, on a non-"100" status, and in onResume.
     * After a successful claim it stays set until the next onResume, so a second claim on the same
     * visit is refused.
     */
    boolean fetching = false;
    /**
     * Reset in onResume, so the entry report (type 1) goes out once per resume, on the first
     * handleData.
     */
    private boolean firstReport = true;

    /**
     * Filled from the server in handleData and sent as "room_id" in the reward request.
     */
    String roomId;

    @OnClick(R.id.back_image)
    void onBack() {
        finish();
    }

    @OnClick(R.id.back_desc)
    void onClickHelp() {
        // Shows the rules dialog and sends report type 2 with the current room status.
        final GamePkDialog pkDialog = new GamePkDialog(this);
        pkDialog.show();
        new PkModeRoomReport((byte) 2, (byte) roomStatus, title).report();
    }

    @OnClick(R.id.network_failure_image)
    void retryRequest() {
        // The loading dialog is closed by rankListener on success or failure. Reason 4 only
        // appears in the log.
        progressDialog.show();
        refreshRoomInfoOnce(4);
    }

    @OnClick(R.id.start_button)
    void clickStart() {
        // CounterProvider.value is set before launching. If the game is neither a Cocos nor an H5
        // instant game, nothing launches, but the report still goes out.
        if (this.roomStatus == 1) {// 可以开始游戏
            CounterProvider.value = 2;
            if (gameBean.isCocosGame()) {
                GameLauncher.launchGame(gameBean, null, "", 0L, (byte) 0, 8, 1);
            } else if (gameBean.isH5InstantGame()) {
                GameLauncher.launchH5Game(gameBean, 0, 8, 1);
            }
            new PkModeRoomReport((byte) 3, (byte) roomStatus, title).report();
        } else if (this.roomStatus == 2 || this.roomStatus == 3) {// 领取奖励
            if (fetching) {
                AppLog.logToFile("_pkRoom_Data", "request ~ reject: is fetching");
                return;
            }
            new PkModeRoomReport((byte) roomStatus, (byte) rankBean.getData().getRank(), (int) rankBean.getData().getScore(), title).report();
            // The server time is read on an io thread and becomes the signed "timestamp" of the
            // reward request. requestRewardCoin then runs on the main thread.
            Single<Long> serverTimeRequest = Single.just(KTypeEarnCoinApi.API_HOST)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<String, Long>() {
                        @Override
                        public Long apply(final String host) {
                            return TreasureManager.getServerTime(host);
                        }
                    });
            // Used as a doOnError side effect: it clears fetching and logs. The error then still
            // reaches the subscribe error consumer, which prints the stack trace.
            Consumer<Throwable> onError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    fetching = false;
                    AppLog.logToFile("_pkRoom_Data", "service time fail" + throwable.getLocalizedMessage());
                }
            };
            ObjectHelper.requireNonNull(onError, "onError is null");
            Disposable disposable = serverTimeRequest.doOnError(onError)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            requestRewardCoin(aLong);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
            // Tracked so that onPause or onDestroy can cancel a pending server-time call.
            requestDisposables.add(disposable);
        } else if (this.roomStatus == 0) {// 进入匹配
            MatchActivity.launch(this, gameBean);
            new PkModeRoomReport((byte) 5, (byte) roomStatus, title).report();
        }

    }

    /**
     * Sends one rank request through the shared fetcher and delivers the result to the same
     * rankListener as polling does. Reason codes seen here are 2 (coin dialog closed), 3
     * (countdown ended) and 4 (retry tap); they are only logged.
     */
    final void refreshRoomInfoOnce(int reason) {
        AppLog.logToFile("_pkRoom_Data", "refreshRoomInfoForOnce reason:" + reason +
                " | gameid=" + (gameBean == null ? "null" : gameBean.getGameid()));
        Disposable d = PkRankFetcher.PkRankFetcherHolder.instance.requestRank(gameBean, rankListener);
        requestDisposables.add(d);
    }

    PKRankBean rankBean;

    /**
     * Sorts the keys, joins them as key=value&, drops the last '&', appends '|' and the channel
     * key, then digests the text with FileNameUtil.digest. Example: {b=2, a=1} with key K becomes
     * "a=1&b=2|K". An empty map would make substring(0, -1) throw, and a null value is written as
     * "null".
     */
    private static String buildSign(HashMap<String, String> paramMap, String channelPublicKey) {
        StringBuffer signStr;
        // 1.参数名字母升序排列。
        List<String> keys = new ArrayList<String>(paramMap.keySet());
        Collections.sort(keys);
        // 2.拼接参数
        signStr = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            signStr.append(key + "=" + paramMap.get(key) + "&");
        }
        String sign = signStr.substring(0, signStr.length() - 1) + "|" + channelPublicKey;
        return FileNameUtil.digest(sign);
    }

    /**
     * Prefers the logged-in user's token. If there is no user or the token is empty, it falls back
     * to the device login token.
     */
    static String getAccessToken() {
        UserInfoStore userInfoStore = UserInfoStore.getInstance(GameSdk.getInstance().appContext);
        UserInfoBean userInfoBean = userInfoStore.getLoggedInUser();
        // 登录用户access_tken
        String accessToken = (userInfoBean == null) ? "" : userInfoBean.getAccessToken();
        String accessToken_Local = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(GameSdk.getInstance().appContext);
        if (TextUtils.isEmpty(accessToken)) {
            AppLog.logToFile("_pkRoom_Data", "accessToken is null , use deviceToken");
            accessToken = accessToken_Local;
        }
        return accessToken;
    }

    /**
     * @param g       对应赛道
     */
    public static void launch(Context context, GameBean g) {
        // A null game is logged and nothing starts. Android requires FLAG_ACTIVITY_NEW_TASK when
        // starting from a non-Activity context. SINGLE_TOP reuses an instance already on top of
        // the stack.
        if (g == null) {
            AppLog.logToFile("_pkRoom_Data", "startActivity failed:game is null");
            return;
        }
        final Intent i = new Intent(context, PKRoomActivity.class);
        i.putExtra("gamebean", g);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    @Override
    public void onDestroy() {
        // Order matters: close the dialog, cancel requests, then unbind views. ButterKnife's
        // unbind nulls the bound fields, so a late rank callback sees mNetworkUnavailableContainer
        // as null and returns early.
        dismissLoading();
        cancelRequests();
        unbinder.unbind();
        new PkModeRoomReport((byte) 6, (byte) roomStatus, title).report();
        countdownTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkroom);
        // Inject ButterKnife
        unbinder = ButterKnife.bind(this);
        // This single loading dialog is shown by onResume and retryRequest and closed by
        // dismissLoading.
        progressDialog = LoadingDialogs.create(this, null, null, null);
        // May be null if the extra is missing. onResume reports that as a failure instead of
        // polling.
        gameBean = getIntent().getParcelableExtra("gamebean");
        // timer
        countdownTimer = new CountdownTimerHelper(mTimerContainer, getApplicationContext());
        // Kept stopped until handleData starts it with the time left for this game.
        countdownTimer.stop();
        // ranking
        final RoomRankAdapter adapter = new RoomRankAdapter();
        // The adapter keeps the list so handleData can scroll it to the user's row.
        adapter.recyclerView = mRecyclerView;
        mRecyclerView.setCornerRadius(cornerRadius);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Shared by the polling chain and refreshRoomInfoOnce, so both paths update the screen the
     * same way.
     */
    PkRankFetcher.RankCallback rankListener = new PkRankFetcher.RankCallback() {

        @Override
        public void onRankLoaded(PKRankBean bean) {
            // Drops results that arrive after unbind or destruction, when the views can no longer
            // be touched.
            if (mNetworkUnavailableContainer == null || isDestroyed()) {
                AppLog.logToFile("_pkRoom_Data", "refreshRoomInfo: suc but " + (mNetworkUnavailableContainer == null) + "," + isDestroyed());
                return;
            }
            dismissLoading();
            mNetworkUnavailableContainer.setVisibility(View.GONE);
            rankBean = bean;
            handleData();
        }

        @Override
        public void onFailed(int code, String reason) {
            AppLog.logToFile("_pkRoom_Data", "refreshRoomInfo failed>> status=" + code + ",msg=" + reason);
            if (mNetworkUnavailableContainer == null || isDestroyed()) {
                return;
            }
            dismissLoading();
            mNetworkUnavailableContainer.setVisibility(View.VISIBLE);
            // The start button stays unclickable until a later successful handleData re-enables it
            // for statuses 0 to 3.
            mStartButton.setClickable(false);
            // Code -100 is replaced by the local load-failure text. Any other code shows the
            // reason text as given.
            if (code == -100) {
                reason = getString(R.string.game_main_loadfail);
            }
            Toast.makeText(getBaseContext(), reason, Toast.LENGTH_SHORT).show();
        }
    };

    private void dismissLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any stuck claim flag and re-arms the entry report before polling starts again.
        fetching = false;
        firstReport = true;
        AppLog.logToFile("_pkRoom_Data", "refreshRoomInfo reason:" + 1 +
                " | gameid=" + (gameBean == null ? "null" : gameBean.getGameid()));
        progressDialog.show();
        PkRankFetcher fetcher = PkRankFetcher.PkRankFetcherHolder.instance;
        Disposable disposable;
        if (gameBean == null) {
            AppLog.logToFile("_gamePKRank_Data", "makeRequestIntervalForMinute reject:gameBean is null");
            // With no game there is nothing to poll. The failure path shows the network-error
            // view, and the null disposable is skipped later.
            rankListener.onFailed(-1, "gameBean is null");
            disposable = null;
        } else {
            // enabled is set before subscribing because the takeWhile predicate is built from this
            // fetcher. cancelRequests sets enabled back to false.
            fetcher.enabled = true;
            // 每分钟刷新一次房间排名
            // The period argument did not survive; one minute, as the comment above says, from 0.
            Observable interval = Observable.interval(0, 1, TimeUnit.MINUTES);
            RankEnabledPredicate predicate = new RankEnabledPredicate(fetcher);
            ObjectHelper.requireNonNull(predicate, "predicate is null");
            // interval(0, 1, MINUTES) fires at once and then every minute. flatMap with
            // delayErrors set to true keeps the stream going while inner requests fail. Work runs
            // on io, and results are observed on the main thread, where the consumers call
            // rankListener.
            disposable = interval.takeWhile(predicate)
                    .flatMap(new RankRequestSupplier(fetcher, gameBean, rankListener), true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RefreshRankConsumer(fetcher, rankListener), new RefreshRankErrorConsumer(fetcher, rankListener));
        }
        requestDisposables.add(disposable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A failure while cancelling is printed and reported to the crash handler instead of
        // crashing the pause.
        try {
            cancelRequests();
        } catch (Exception e) {
            e.printStackTrace();
            MyCrashHandler.getInstance().reportCustomException(e, "Maybe Disposable Exception:");
        }
    }

    public final void cancelRequests() {
        // Turning the shared fetcher off stops the polling takeWhile, even for an interval tick
        // that has already been scheduled.
        PkRankFetcher.PkRankFetcherHolder.instance.enabled = false;
        if (requestDisposables == null) {
            return;
        }
        if (requestDisposables.size() > 0) {
            Disposable disposable;
            // Each dispose is wrapped on its own, so one failure does not leave the rest running.
            // The list is cleared afterwards.
            for (int i = 0; i < requestDisposables.size(); i++) {
                disposable = requestDisposables.get(i);
                if (disposable != null) {
                    try {
                        if (!disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    } catch (Exception e) {
                        AppLog.debug("_pkRoom_Data", e.getLocalizedMessage());
                    }
                }
            }
            requestDisposables.clear();
        }
    }

    /**
     * The fetching check happens here as well as in clickStart, because a server-time reply can
     * arrive after another claim has already started.
     */
    private void requestRewardCoin(long time) {
        if (fetching) {
            AppLog.logToFile("_pkRoom_Data", "real request ~ reject: is fetching");
            return;
        }
        fetching = true;
        final GameAPI service = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
        String contentType = "Content-Type, application/json";
        final JsonObject jsonObject = new JsonObject();
        try {
            final JsonObject params = new JsonObject();
            params.addProperty("access_token", getAccessToken());
            params.addProperty("room_id", roomId);
            params.addProperty("xaid", AppChannelUtils.getAndroidId(this));
            params.addProperty("tasktype", 82);
            params.addProperty("timestamp", time);
            params.addProperty("apkchannel", ChannelInfo.getChannelId());
            PackageInfo packageInfo
                    = getPackageManager().getPackageInfo(getPackageName(), 0);
            params.addProperty("apkversion", Integer.toString(packageInfo.versionCode));
            // Type 2 means no access token could be found, from either the user or the device;
            // otherwise the type is 1.
            params.addProperty("uid_type", TextUtils.isEmpty(getAccessToken()) ? 2 : 1);
            params.addProperty("sm_device_id", SmAntiFraud.getDeviceId());
            // Every field is copied as a string into a map and signed. The "sign" field is added
            // only after signing, so it never signs itself.
            final HashMap<String, String> paramsMap = new HashMap<String, String>();
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                paramsMap.put(entry.getKey(), entry.getValue().getAsString());
            }
            params.addProperty("sign", buildSign(paramsMap, "YOUR_SIGN_KEY"));
            jsonObject.add("data", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Observable<JsonObject> request = service.requestPKFetchRewardCoin(RequestBody.create(MediaType.parse(contentType), jsonObject.toString()));
        AppLog.logToFile("_pkRoom_Data", "request ~ ");

        Disposable disposable = request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                        final PkRoomAddCoinBean bean = new Gson().fromJson(jsonObject, PkRoomAddCoinBean.class);
                        if (bean != null) {
                            AppLog.logToFile("_pkRoom_Data", "request ~ re: " + jsonObject.toString());
                            // Only status "100" carries a reward. Its data field is
                            // AES/Base64-encrypted JSON that decrypts into PkRoomAddCoinBean.Data.
                            if (bean.getStatus().equals("100")) {
                                String decryptData = AesBase64Codec.decrypt("YOUR_AES_KEY", bean.getData());
                                JsonParser parser = new JsonParser();
                                final JsonObject resultJson = parser.parse(decryptData).getAsJsonObject();
                                PkRoomAddCoinBean.Data addData = new Gson().fromJson(resultJson, PkRoomAddCoinBean.Data.class);
                                if (addData != null) {
                                    String addcoin = addData.getAddcoin();
                                    String total_coin = addData.getTotal_coin();
                                    // Both counts must be present. An Integer.valueOf parse
                                    // failure thrown inside this consumer is routed by RxJava to
                                    // the error consumer below, which clears fetching and shows
                                    // the toast.
                                    if (!TextUtils.isEmpty(addcoin) && !TextUtils.isEmpty(total_coin)) {
                                        Integer totalCoin = Integer.valueOf(total_coin);
                                        Integer addCoin = Integer.valueOf(addcoin);
                                        // 实际到账的金币
                                        showCoinResultDialog(addCoin, totalCoin);
                                        // 完成新手任务
                                        MissionManager.getInstance().completeNewerTask(92);
                                        // 触发每日任务（第一名）
                                        handleTaskReward();
                                    }
                                }
                            } else {
                                // Any other status frees the flag, so the user can try the claim
                                // again.
                                fetching = false;
                                Toast.makeText(PKRoomActivity.this, R.string.downlaod_dialog_tip_no_network, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        fetching = false;
                        AppLog.logToFile("_pkRoom_Data", "request ~ error: " + throwable.getMessage());
                        Toast.makeText(PKRoomActivity.this, R.string.downlaod_dialog_tip_no_network, Toast.LENGTH_SHORT).show();
                    }
                });
        requestDisposables.add(disposable);
    }

    /**
     * The dialog counts from the old balance to the new one. Example: addCoin 50 and totalCoin
     * 1050 give a start of 1000 and an end of 1050. It is skipped while the activity is finishing.
     */
    private void showCoinResultDialog(int addCoin, int totalCoin) {
        if (isFinishing()) {
            return;
        }
        final CoinResultDialog dialog = new CoinResultDialog(this, totalCoin - addCoin,
                totalCoin);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isDestroyed()) {
                    // cancelRequests also turns the fetcher off, so after the claim only this
                    // one-shot refresh runs until the next onResume.
                    cancelRequests();
                    refreshRoomInfoOnce(2);
                }
            }
        });
        dialog.show();
    }

    private void handleTaskReward() {
        // Only first place completes daily task 95. The level comes from the cached task, or 1 if
        // none is cached, and the cached task is marked done once the server confirms.
        if (this.rankBean.getData().getRank() == 1) {
            MissionManager mgr = MissionManager.getInstance();
            final CheckDailyTaskBean bean = mgr.findDailyTask(95);
            mgr.requestDoneDailyTask(this, 95, bean == null ? 1 : bean.getLevel(), new MissionManager.DoneCallback() {
                @Override
                public void onDone() {
                    if (bean != null) {
                        bean.setIs_done(1);
                    }
                }
            });
        }

    }

    /**
     * Reads the status and room id first so the button is correct even when the detail list is
     * short. The user panel, title, countdown, list and entry report are updated only when the
     * detail list covers the user's rank.
     */
    private void handleData() {
        AppLog.logToFile("_pkRoom_Data", "handleData:");
        PKRankBean.DataBean data = rankBean.getData();
        final int ranking = data.getRank();
        double score = data.getScore();
        roomStatus = data.getRoom_status();
        roomId = data.getRoom_id();
        boolean timeout = this.roomStatus == 4;
        // Statuses 2 and 3 show the claim label, status 0 shows another match, and status 4 is
        // shown disabled and transparent.
        if (this.roomStatus == 2 || this.roomStatus == 3) {
            mStartButton.setText(R.string.qugame_fetch_reward);
            mStartButton.setClickable(true);
            mStartButton.setEnabled(true);
            mStartButton.setTextColor(getResources().getColor(org.cocos2dx.lib.R.color.qugame_cash_btn_brown));
            mStartButton.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow_bg);
        } else if (this.roomStatus == 0) {
            mStartButton.setText(R.string.qugame_more_trun);
            mStartButton.setClickable(true);
            mStartButton.setEnabled(true);
            mStartButton.setTextColor(getResources().getColor(org.cocos2dx.lib.R.color.qugame_cash_btn_brown));
            mStartButton.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow_bg);
        } else if (this.roomStatus == 1) {
            if (timeout) {
                mStartButton.setText(R.string.pkroom_times_out);
                mStartButton.setTextColor(Color.WHITE);
                mStartButton.setClickable(false);
                mStartButton.setEnabled(false);
                mStartButton.setBackgroundColor(0);
            } else {
                mStartButton.setText(R.string.start_game);
                mStartButton.setClickable(true);
                mStartButton.setEnabled(true);
                mStartButton.setTextColor(getResources().getColor(org.cocos2dx.lib.R.color.qugame_cash_btn_brown));
                mStartButton.setBackgroundResource(R.drawable.melratec_cn_common_btn_86_yellow_bg);
            }
        } else if (this.roomStatus == 4) {
            mStartButton.setText(R.string.pkroom_times_out);
            mStartButton.setTextColor(Color.WHITE);
            mStartButton.setClickable(false);
            mStartButton.setEnabled(false);
            mStartButton.setBackgroundColor(0);
        }
        List<PKRankBean.DataBean.DetailBean> list = data.getRoom_detail();
        // The rank is 1-based and is used as an index into the detail list. Example: rank 3 needs
        // at least 3 entries and reads entry 2.
        if (list == null || list.size() < ranking) {
            AppLog.logToFile("_pkRoom_Data", "handleData: no ranking detail info");
            return;
        }
        final int coin = list.get(ranking - 1).getCoin_num();
        final String avatar_url = list.get(ranking - 1).getAvatar();
        mUserRank.setText(getString(R.string.qugame_rank, ranking));
        // The score is cut to an int, so 123.9 shows as "123".
        mUserScore.setText(getString(R.string.current_score) + ": " + String.valueOf((int) score));
        mUserRewardCoinCount.setText(getString(R.string.pkroom_get_reward_count) + ": " + String.valueOf(coin));
        final RequestOptions errOptions = new RequestOptions()
                .placeholder(R.drawable.melratec_cn_wechat_error)
                .error(R.drawable.melratec_cn_wechat_error);
        // The same placeholder image covers both the loading and the failure of the avatar.
        Glide.with(this).load(avatar_url).apply(errOptions).into(mUserAvatar);
        if (this.gameBean != null) {
            this.title = gameBean.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTitleName.setText(this.title);
            }
        }
        // The countdown restarts on every handleData, including each poll, using the time
        // PkScoreManager holds for this game id. When it ends, the room is refreshed once with
        // reason 3.
        final long lefttime = PkScoreManager.getInstance().getLeftTimeMillis(rankBean.getData().getGameid());
        countdownTimer.start(lefttime, new CountdownTimerHelper.FinishListener() {
            @Override
            public void onFinish() {
                refreshRoomInfoOnce(3);
            }
        });
        // 排名
        final RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter instanceof RoomRankAdapter) {
            final RoomRankAdapter rankAdapter = (RoomRankAdapter) adapter;
            // The adapter gets the user's rank and the whole list replaced, then scrolls to the
            // user's row at rank - 1.
            rankAdapter.rank = ranking;
            rankAdapter.items.clear();
            rankAdapter.items.addAll(list);
            rankAdapter.notifyDataSetChanged();
            rankAdapter.recyclerView.smoothScrollToPosition(rankAdapter.rank - 1);
        }
        // 上报
        if (firstReport) {
            new PkModeRoomReport((byte) 1, (byte) roomStatus, gameBean == null ? "" : gameBean.getTitle()).report();
            firstReport = false;
        }
    }

    @Override
    public final int[] getIds() {
        return new int[]{R.id.root_layout};
    }
}
