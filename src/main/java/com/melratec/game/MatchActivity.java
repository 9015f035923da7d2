/*
 * Runs the matching screen for a PK game. onCreate reads the GameBean from the intent, starts the
 * wave animation, the rotating tips and a count-up timer, then posts a room request. On success
 * the room id and countdown length are written into PkDataManager's bean and into the GameBean's
 * own PK bean. The countdown is then shown and the wave view is told the match is done. A failed
 * or body-less response stops the timer and turns the start button into a retry. matchStatus and
 * matched together decide what the start button does, and matched is set only by the wave view's
 * finish listener.
 */
package com.melratec.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alterel.security.BaseFragmentActivity;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.JsonObject;
import com.melratec.game.cash.CountdownTimerHelper;
import com.melratec.game.cn.R;
import com.melratec.game.main.bridge.CounterProvider;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.main.page.main.adapter.pk.PkDataManager;
import com.melratec.game.main.report.PkModeMatchReport;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.widget.DragView;
import com.melratec.game.widget.pk.WaveView;
import com.drarivik.log.AppLog;

import app.sdk.GameSdk;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchActivity extends BaseFragmentActivity {
        /**
         * Reports match state 1 if matched and 2 otherwise, both with action 3, before leaving.
         */
        @OnClick(R.id.match_back_iv)
        void onImgBack() {
            reportMatch(matched ? (byte) 1 : (byte) 2, (byte) 3);
            onBackPressed();
        }

        /**
         * Taps do nothing unless matched is true or matchStatus is 3. For example, after a
         * successful response (status 2) but before the wave view finishes, a tap is ignored.
         */
        @OnClick(R.id.match_start_tv)
        void onClickStart() {
            if (matched) {
                reportMatch((byte) 1, (byte) 1);
                startGame();
            } else if (matchStatus == 3) {
                //匹配失败后可以重新匹配
                reportMatch((byte) 2, (byte) 2);
                startTimer();
                requestMatch();
            }
        }
        private final String logTag = "_match_" + "Game";
        /**
         * This handler carries the elapsed timer and the failure UI posts. Its
         * removeCallbacksAndMessages(null) calls clear both, while tipHandler is separate, so tips
         * keep rotating after a failure.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        /**
         * gameBean stays null if the intent lacks the "game_bean" extra. reportMatch and
         * requestMatch then return early.
         */
        private GameBean gameBean;
        private String roomId;
        private int matchStatus = 0; //0未开始匹配 1开始匹配 2匹配成功 3匹配失败
        /**
         * 是否已经匹配高手
         */
        boolean matched;
        /**
         * The bound views are package-private so that MatchActivity_ViewBinding in the same
         * package can assign them.
         */
        @BindView(R.id.match_status_tv)
        TextView mMatchStatusTv;
        @BindView(R.id.match_start_tv)
        TextView mMatchStartTv;
        @BindView(R.id.match_wave_view)
        WaveView mWaveView;
        @BindView(R.id.match_tips)
        TextView mMatchText;
        @BindView(R.id.timer_container)
        ViewGroup mTimerContainer;
        @BindView(R.id.countdown_time_ly)
        DragView mCountDownTimeLy;

        /**
         * Created in onCreate over mTimerContainer, but started only after a successful room
         * response.
         */
        private CountdownTimerHelper countDownTimer;
        int elapsedSeconds = 0;

        /**
         * Shows elapsed time as mm:ss, then counts up and reposts every 1000 ms until the activity
         * is finishing. For example, 75 shows "01:15". Minutes are not capped, so 6000 shows
         * "100:00".
         */
        private Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    int m = elapsedSeconds / 60;
                    mMatchStartTv.setText(String.format("%02d:%02d", m, elapsedSeconds % 60));
                    elapsedSeconds++;
                    handler.postDelayed(this, 1000);
                }
            }
        };

        private void startTimer() {
            // post runs the first tick at once, so the label shows "00:00" without waiting a
            // second.
            handler.post(timerRunnable);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.match_activity);
            // Must run after setContentView, because binding looks the views up in the layout just
            // set.
            ButterKnife.bind(this);

            Intent intent = getIntent();
            if (intent != null) {
                gameBean = intent.getParcelableExtra("game_bean");
            }
            mMatchStatusTv.setText(getResources().getString(R.string.pk_matching));

            // Starts the wave animation by setting its flag and scheduling its first redraw after
            // 100 ms.
            mWaveView.animating = true;
            mWaveView.mainHandler.postDelayed(mWaveView.redrawTask, 100L);
            mWaveView.setFinishListener(new WaveView.FinishListener() {
                @Override
                public void onFinish() {
                    matched = true;
                    // Stops the elapsed timer before launching, so the repost chain does not keep
                    // running while finish() takes effect.
                    handler.removeCallbacksAndMessages(null);
                    startGame();
                }
            });
            // The first tip appears after 3 seconds, then tipRunnable reschedules itself.
            tipHandler.postDelayed(tipRunnable, 3000);
            countDownTimer = new CountdownTimerHelper(mTimerContainer, getApplicationContext());
            // Kept hidden until a room arrives and the countdown starts.
            mTimerContainer.setVisibility(View.GONE);


            requestMatch();
            startTimer();
            // Reports match state 2 with action 1 on first entry.
            reportMatch((byte) 2, (byte) 1);
        }

        /**
         * Sends a PkModeMatchReport with the game title and the two given codes, or nothing when
         * gameBean is null.
         */
        private void reportMatch(byte matchState, byte action) {
            if (gameBean == null) return;
            PkModeMatchReport report = new PkModeMatchReport();
            report.ab = gameBean.getTitle();
            report.xy = matchState;

            report.op = action;
            report.report();
        }

        private void requestMatch() {
            // The button's default look is restored before the gameBean check, so it is reset even
            // when no request follows.
            mMatchStartTv.setTextColor(Color.parseColor("#ffffff"));
            mMatchStartTv.setBackground(getResources().getDrawable(R.drawable.bg_match_game_selector));

            // Returning here leaves matchStatus unchanged.
            if (gameBean == null) return;
            matchStatus = 1;
            ApiClient apiClient = ApiClient.Holder.INSTANCE;
            GameAPI apiService = apiClient.createService(GameAPI.baseUrl, GameAPI.class);

            JsonObject dataObj = new JsonObject();
            JsonObject json = new JsonObject();
            UserInfoBean loggedInUser = UserInfoStore.getInstance(GameSdk.getInstance().appContext).getLoggedInUser();
            // Uses the logged-in user's access token, falling back to the device login token when
            // there is no user or the token is empty.
            String accessToken = loggedInUser == null ? "" : loggedInUser.getAccessToken();
            String deviceToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(GameSdk.getInstance().appContext);
            if (TextUtils.isEmpty(accessToken)) {
                AppLog.logToFile(logTag, "accessToken is null , use deviceToken");
                accessToken = deviceToken;
            }
            json.addProperty("access_token", accessToken);
            json.addProperty("gameid", gameBean.getGameid());
            // The request body has the shape {"data":{"access_token":...,"gameid":...}}.
            dataObj.add("data", json);
            RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), dataObj.toString());

            apiService.requestPkRoomId(body).enqueue(new Callback<ApiResponse<Object>>() {
                                                @Override
                                                public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                                                    // A response without a body ends like a network
                                                    // error.
                                                    if (response.body() != null) {
                                                        ApiResponse<Object> body = response.body();

                                                        if (body.isSuccess()) {
                                                            // roomId is the string form of whatever object the
                                                            // response data was parsed into.
                                                            roomId = body.data.toString();
                                                            matchStatus = 2;
                                                            int gameId = gameBean.getGameid();
                                                            PKBeans.PKBean bean = PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(gameId);
                                                            // The countdown length comes from the PK bean's
                                                            // max_during. It is 0 when PkDataManager has no bean
                                                            // for this game id.
                                                            int sec = 0;
                                                            if (bean != null) {
                                                                sec = bean.getMax_during();
                                                            }
                                                            // Each lookup of the same game id is null-checked
                                                            // separately before it is written.
                                                            PKBeans.PKBean bean2 = PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(gameId);
                                                            if (bean2 != null) {
                                                                bean2.setSec(sec);
                                                                bean2.setCpuSec(SystemClock.elapsedRealtime());
                                                            }
                                                            PKBeans.PKBean bean3 = PkDataManager.PkDataManagerHolder.instance.getBeanByGameId(gameId);
                                                            if (bean3 != null) {
                                                                bean3.setRoom_id(roomId);
                                                            }
                                                            // The GameBean's own PK bean gets the same values.
                                                            // elapsedRealtime is read again here, so its start
                                                            // mark can differ slightly from the manager bean's.
                                                            gameBean.getPkBean().setSec(sec);
                                                            gameBean.getPkBean().setCpuSec(SystemClock.elapsedRealtime());
                                                            gameBean.getPkBean().setRoom_id(roomId);
                                                            mCountDownTimeLy.setVisibility(View.VISIBLE);
                                                            mTimerContainer.setVisibility(View.VISIBLE);
                                                            // The long multiplication turns seconds into
                                                            // milliseconds, for example 90 becomes 90000. The
                                                            // empty finish listener means the countdown's end
                                                            // triggers nothing on this screen.
                                                            countDownTimer.start(sec * 1000L, new CountdownTimerHelper.FinishListener() {
                                                                @Override
                                                                public void onFinish() {

                                                                }
                                                            });
                                                            // The wave view is left alone once the activity is
                                                            // finishing.
                                                            if (!isFinishing()) {
                                                                if (mWaveView != null) {
                                                                    mWaveView.setMatchFinish(true);
                                                                }
                                                            }
                                                        } else {
                                                            // The same failure handling as onFailure: stop the
                                                            // timer, mark status 3, then post the retry UI. That
                                                            // UI resets elapsedSeconds so a restart counts from
                                                            // 00:00.
                                                            handler.removeCallbacksAndMessages(null);
                                                            matchStatus = 3;
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    elapsedSeconds = 0;
                                                                    mMatchStatusTv.setText(getResources().getString(R.string.pk_match_fail));
                                                                    mMatchStartTv.setText(getResources().getString(R.string.pk_match_restart));
                                                                    mMatchStartTv.setBackground(getResources().getDrawable(R.drawable.bg_confirm_selector));
                                                                    mMatchStartTv.setTextColor(Color.parseColor("#6a3c09"));
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // onFailure never reads its Throwable, so passing
                                                        // null is harmless.
                                                        onFailure(call, null);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                                                    handler.removeCallbacksAndMessages(null);
                                                    matchStatus = 3;
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            elapsedSeconds = 0;
                                                            mMatchStatusTv.setText(getResources().getString(R.string.pk_match_fail));
                                                            mMatchStartTv.setText(getResources().getString(R.string.pk_match_restart));
                                                            mMatchStartTv.setBackground(getResources().getDrawable(R.drawable.bg_confirm_selector));
                                                            mMatchStartTv.setTextColor(Color.parseColor("#6a3c09"));
                                                        }
                                                    });
                                                }
                                            }
            );

        }


        @Override
        public final int[] getIds() {
            // Gives the base activity the id of this layout's root view.
            return new int[]{R.id.root};
        }

        /**
         * The extra key must match the "game_bean" key read in onCreate.
         */
        public static void launch(Context context, GameBean bean) {
            Intent intent = new Intent();
            intent.setClass(context, MatchActivity.class);
            intent.putExtra("game_bean", bean);
            context.startActivity(intent);
        }


        /**
         * tipIndex cycles the tips through tipIndex % 3: 1 gives tip one, 2 gives tip two, 3 gives
         * 0 and tip three, and 4 starts again at tip one.
         */
        long tipIndex = 1l;
        private Handler tipHandler = new Handler(Looper.getMainLooper());
        private Runnable tipRunnable = new Runnable() {
            @Override
            public void run() {
                if (tipIndex % 3 == 1) {
                    mMatchText.setText(getResources().getString(R.string.pk_match_tips_one));

                } else if (tipIndex % 3 == 2) {
                    mMatchText.setText(getResources().getString(R.string.pk_match_tips_two));
                } else {
                    mMatchText.setText(getResources().getString(R.string.pk_match_tips_three));

                }

                tipIndex++;
                // The text is still updated once more on the run that sees the activity finishing,
                // but it is not rescheduled.
                if (!isFinishing()) {
                    tipHandler.postDelayed(this, 3000);
                }
            }
        };


        /**
         * Sets CounterProvider.value to 2, launches the game as a Cocos or H5 instant game, and
         * always finishes. A bean of neither type just closes this screen.
         */
        final void startGame() {
            CounterProvider.value = 2;
            if (gameBean.isCocosGame()) {
                GameLauncher.launchGame(gameBean, null, "", 0L, (byte)0, 8, 1);
            } else if (gameBean.isH5InstantGame()) {
                GameLauncher.launchH5Game(gameBean, 0, 8, 1);
            }
            finish();
        }
    }
