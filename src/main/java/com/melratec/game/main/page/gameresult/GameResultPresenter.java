/*
 * Drives the post-game result screen: the listener turns page actions into named commands on the
 * game server's handler, and handleMessage turns incoming message types into emoji animations,
 * status changes or a restart. View changes go through changePageStatus, which records pageStatus
 * and reshapes the play-again button and waiting text on the GameResultPage. A static
 * pendingMessages queue is shared by every instance: onResume replays its head while the page
 * waits after its own play-again request, and onLeave and restartGame empty it. GameResultArgs
 * carries game info and result, and keeps a static timestamp that back-to-room commands include.
 */
package com.melratec.game.main.page.gameresult;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;

import com.google.gson.Gson;
import com.melratec.game.cn.R;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.game.playing.server.GameState;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.message.MessageBean;
import com.drarivik.log.AppLog;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameResultPresenter extends PagePresenter {
    /**
     * Static, so every presenter instance sees the same queue; the copy-on-write list lets
     * onResume read it without locking even if it changes at the same time.
     */
    private static CopyOnWriteArrayList<MessageBean> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * One listener serves the page (through pageHost.actionListener in changePageStatus) and
     * onBackPressed. Apart from showOpponentRecord, which navigates, each method sends server
     * commands and prints a RemoteException's stack trace instead of rethrowing, so UI state set
     * before a send stays even when delivery fails.
     */
    ResultActionListener actionListener = new ResultActionListener() {

        @Override
        public final void onPlayAgain() {
            // The status changes before the command, so the page shows the waiting state even when
            // sending throws.
            GameResultPresenter.this.changePageStatus(2);
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("play_again", null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void showOpponentRecord() {
            PlayGameInfoBean gameInfo = GameResultPresenter.this.resultPage.gameInfo;
            // Opens the opponent profile; OpponentRecordPresenter.attach reads this player and AI
            // flag to build its request.
            Router.getInstance().goTo(new OpponentRecordPresenter.OpponentRecordArgs(gameInfo.getMatchPlayer(), gameInfo.isAI()));
        }

        @Override
        public final void onSendEmoji(int i) {
            try {
                // The emoji index travels as its decimal string, e.g. 3 becomes "3".
                GamePlayingServer.getInstance().getGameHandler().sendCommand("send_emoji", String.valueOf(i));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPlayAgainConfirm() {
            // Status 3 has no case in changePageStatus, so this only records the state;
            // restartGame then clears queued messages and asks the server to restart with the
            // current game info.
            GameResultPresenter.this.changePageStatus(3);
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("play_again_confirm", null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            GameResultPresenter.restartGame();
        }

        @Override
        public final void onLeaveRoom() {
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("leave_room", GameResultPresenter.this.resultPage.gameInfo.getGameId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onChangeOpponent() {
            try {
                // Prefers the shared GameState's game info and falls back to the page's copy; with
                // neither, the request is logged and dropped.
                PlayGameInfoBean gameInfo = GameState.InstanceHolder.getInstance().gameInfo;
                if (gameInfo == null && GameResultPresenter.this.resultPage != null) {
                    gameInfo = GameResultPresenter.this.resultPage.gameInfo;
                }
                if (gameInfo == null) {
                    AppLog.error("GameResultPage", "bean is null");
                    return;
                }
                GamePlayingServer.getInstance().getGameHandler().sendCommand("onChangeOpponent", gameInfo.getGameId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onBackToRoom() {
            try {
                // Skipped once onOpponentLeft has run, since there is no opponent left to notify.
                if (!GameResultPresenter.this.opponentLeft) {
                    GamePlayingServer.getInstance().getGameHandler().sendCommand("onSendOpponentBackRoom", GameResultPresenter.this.resultPage.gameInfo.getGameId() + GameResultArgs.getTimeStamp());
                }
                // The payload is built left to right as a string, e.g. result 1, code 0, flag 2
                // and timestamp T give "1,0 : 2,T".
                GamePlayingServer.getInstance().getGameHandler().sendCommand("onOpponentBackRoom", GameResultPresenter.this.resultPage.gameResult.result + "," + GameResultPresenter.this.resultPage.gameResult.code + " : " + GameResultPresenter.this.resultPage.gameResult.flag + "," + GameResultArgs.getTimeStamp());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Disposed in onResume after a queued message is replayed; the null check there covers the
     * case where it is unset.
     */
    private io.reactivex.disposables.Disposable pendingSubscription;
    private final GameResultPage resultPage;
    private Activity activity;
    /**
     * Reference time for the 8000 ms replay window checked in onResume.
     */
    private long messageReceivedTime = 0;
    private boolean isActive = true;
    /**
     * Posts work from handleMessage onto the main looper, where view changes must run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onOpponentLeft and read by onBackToRoom to skip notifying the opponent.
     */
    private boolean opponentLeft = false;
    /**
     * Starts at 1, which changePageStatus treats as no view change; onResume replays a message
     * only while this is 2.
     */
    private int pageStatus = 1;

    /**
     * The page must be a GameResultPage, or the cast throws.
     */
    public GameResultPresenter(AbstractPage abstractPage, Activity activity) {
        super(abstractPage);
        this.resultPage = (GameResultPage) abstractPage;
        this.activity = activity;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
    }

    @Override
    public final void onEnterComplete() {
        // Resets any horizontal offset on the page view so it rests in place once entering
        // finishes.
        this.resultPage.getView().setTranslationX(0.0f);
    }

    @Override
    public final Class getPageClass() {
        return GameResultArgs.class;
    }

    @Override
    public final boolean onBackPressed() {
        // Source 2 returns to the room and returns false without calling super.
        if (this.resultPage.source == 2) {
            this.actionListener.onBackToRoom();
            return false;
        }
        // Source 1 tells the server to leave the room and then to kill the process, each send in
        // its own try so a failed first send still lets the second go out, before the default back
        // handling runs.
        if (this.resultPage.source == 1) {
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("leave_room", "" + this.resultPage.gameInfo.getGameId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                GamePlayingServer.getInstance().getGameHandler().sendCommand("onKillProcess", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return super.onBackPressed();
    }

    /**
     * Dispatches on message type: 7 parses the JSON and plays its "emoji" value if present
     * (malformed JSON only prints a stack trace), 4 moves to status 4, 3 to status 5, 17 marks the
     * opponent as gone, and 5 restarts on the calling thread because it touches no views. Other
     * types are ignored. View work is posted to mainHandler.
     */
    public final void handleMessage(String str, int i) {
        if (i == 7) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.has("emoji")) {
                    // Copied into a final local so the posted Runnable can capture it.
                    final int emoji = jSONObject.getInt("emoji");
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            GameResultPresenter.this.resultPage.playEmojiAnimation(emoji, 8194);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (i == 4) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GameResultPresenter.this.changePageStatus(4);
                }
            });
        } else if (i == 5) {
            restartGame();
        } else if (i == 3) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GameResultPresenter.this.changePageStatus(5);
                }
            });
        } else if (i == 17) {
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GameResultPresenter.this.onOpponentLeft();
                }
            });
        }
    }

    /**
     * Static because it reads only shared state. It clears the pending queue first so old messages
     * are not replayed into the new game, then sends the GameState game info serialized with Gson.
     */
    private static void restartGame() {
        clearPendingMessages();
        try {
            String json = new Gson().toJson(GameState.InstanceHolder.getInstance().gameInfo);
            GamePlayingServer.getInstance().getGameHandler().sendCommand("onReStartGame", json);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.isActive = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.isActive = false;
        // Replays only the oldest queued message, and only while the page waits after its own
        // play-again request (status 2) and no more than 8000 ms have passed since
        // messageReceivedTime; 9000 ms later, for example, nothing is replayed. The queue is not
        // emptied here.
        if (this.pageStatus == 2 && pendingMessages.size() > 0 && System.currentTimeMillis() - this.messageReceivedTime <= 8000) {
            MessageBean messageBean = pendingMessages.get(0);
            if (messageBean != null) {
                handleMessage(messageBean.message, Integer.valueOf(messageBean.messageType).intValue());
            }
            if (this.pendingSubscription != null) {
                this.pendingSubscription.dispose();
            }
        }
    }

    @Override
    public final void onLeave() {
        super.onLeave();
        // Because the queue is static, dropping it on leave keeps a later result page from
        // replaying these messages.
        clearPendingMessages();
    }

    private static void clearPendingMessages() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    /**
     * Records the new status and applies its view changes on resultPage. Statuses 1 and 3, and any
     * unknown value, change nothing on screen.
     */
    private void changePageStatus(int i) {
        this.pageStatus = i;
        if (this.resultPage != null) {
            final GameResultPage gameResultPage = this.resultPage;
            AppLog.debug("##########", "changePageStatus = " + this.pageStatus);
            switch (this.pageStatus) {
                case 1:
                default:
                    return;
                case 2:
                    // Tag 2 marks that this player has already asked, which case 4 checks.
                    gameResultPage.mPlayAgain.setTag(2);
                    gameResultPage.mPlayAgain.setVisibility(View.GONE);
                    gameResultPage.mWaitOpponent.setVisibility(View.VISIBLE);
                    gameResultPage.mWaitOpponent.setText(gameResultPage.activity.getString(R.string.game_result_askbutton));
                    // The popup on this player's own avatar appears only while this presenter is
                    // the router's current page.
                    if (Router.getInstance().currentPage() instanceof GameResultPresenter) {
                        gameResultPage.showPopupWindow(gameResultPage.mSelfImageView);
                        return;
                    }
                    return;
                case 4:
                    // The unboxing needs mPlayAgain's tag to already hold an Integer. If the
                    // opponent asks first (tag not 2), the button becomes an accept button that
                    // confirms on click; if this player had already asked (tag 2), both sides
                    // agree and confirmation happens at once.
                    if (((Integer) gameResultPage.mPlayAgain.getTag()).intValue() != 2) {
                        if (Router.getInstance().currentPage() instanceof GameResultPresenter) {
                            gameResultPage.showPopupWindow(gameResultPage.mOpponentImageView);
                        }
                        gameResultPage.mPlayAgain.setTag(4);
                        gameResultPage.mPlayAgain.setText(gameResultPage.activity.getString(R.string.game_result_acceptbtn));
                        gameResultPage.mPlayAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                gameResultPage.pageHost.actionListener.onPlayAgainConfirm();
                            }
                        });
                        return;
                    }
                    gameResultPage.pageHost.actionListener.onPlayAgainConfirm();
                    return;
                case 5:
                    gameResultPage.mPlayAgain.setTag(5);
                    gameResultPage.mPlayAgain.setVisibility(View.GONE);
                    gameResultPage.mWaitOpponent.setVisibility(View.VISIBLE);
                    gameResultPage.mWaitOpponent.setText(gameResultPage.activity.getString(R.string.game_result_leftbtn));
                    gameResultPage.mWaitOpponent.setTextColor(Color.argb(178, 255, 255, 255));
                    // Greys the opponent's avatar with the leave colour while the play-again
                    // button stays hidden.
                    gameResultPage.mOpponentImageView.setColorFilter(gameResultPage.activity.getResources().getColor(R.color.result_avatar_color_leave));
                    return;
            }
        }
    }

    private void onOpponentLeft() {
        // Besides setting the flag, this puts the page into its waiting state and starts its
        // countdown.
        this.opponentLeft = true;
        this.resultPage.waitingForOpponent = true;
        this.resultPage.startWaitCountdown();
    }

    public interface ResultActionListener {
        void onBackToRoom();

        void onChangeOpponent();

        void onLeaveRoom();

        void onPlayAgain();

        void onPlayAgainConfirm();

        void onSendEmoji(int i);

        void showOpponentRecord();
    }

    public static class GameResultArgs extends ScreenHolder {
        /**
         * Static: every new GameResultArgs overwrites it, and the presenter reads it without an
         * instance, so it holds the value from the most recently constructed args.
         */
        public static long timeStamp;
        public PlayGameInfoBean gameInfo;
        public int source;
        public GameResultMgr.OnGameResultBean result;

        public static long getTimeStamp() {
            return timeStamp;
        }

        /**
         * Needs a non-null game info; source and the shared timestamp are copied from it at
         * construction.
         */
        public GameResultArgs(PlayGameInfoBean playGameInfoBean, GameResultMgr.OnGameResultBean onGameResultBean) {
            this.gameInfo = playGameInfoBean;
            this.source = playGameInfoBean.getSource();
            timeStamp = playGameInfoBean.getTimeStamp();
            this.result = onGameResultBean;
        }
    }
}
