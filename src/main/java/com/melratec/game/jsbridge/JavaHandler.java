/*
 * Static entry points that the Cocos game script reaches through the JS bridge for game lifecycle,
 * scores, ads, PK results and callbacks. Most calls end up on GamePlayingServer's game handler,
 * posted through one Handler on the main looper. Game data comes from the shared GameState
 * singleton and from the current CocosGameActivity. PK results are combined with the stored score
 * against the opponent, used to open the result page, then written back to the database. JsCaller
 * sends events to the script and may register a Callback2 under the event name. The script's later
 * onCallback("event_arg") runs that callback on the main thread.
 */
package com.melratec.game.jsbridge;

import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import app.sdk.SdkFlags;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.model.GameVsScore;
import com.melratec.game.main.db.VsOpponentDBManager;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.melratec.game.main.game.socket.info.GameInfoFactory;
import com.melratec.game.main.game.socket.info.GameInfoHolder;
import com.melratec.game.main.game.cocos2d.ui.CocosAdmobEmptyActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameActivity;
import com.melratec.game.main.game.cocos2d.ui.CocosGameEmptyActivity;
import com.melratec.game.main.game.model.SocketInfoModel;
import com.melratec.game.main.game.playing.client.GameResultMgr;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.main.game.playing.server.GameState;
import com.melratec.game.main.page.main.StrategyConfig;
import com.melratec.game.main.toast.ToastManager;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class JavaHandler {

    public static final String TAG = "JavaHandler";
    /**
     * Callbacks keyed by event name. addOnCallBack writes them from the GL thread; onCallback
     * reads them and invokes them on the main thread.
     */
    private static   Map<String, Callback2> mBackFunctionMap;
    private static Handler sHandler;

    static {
        // ArrayMap is chosen above KitKat and HashMap otherwise; both give the same put/get
        // behaviour used here.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            mBackFunctionMap = new ArrayMap<>();
        else
            mBackFunctionMap = new HashMap<String, Callback2>();

        // Every Runnable posted through sHandler runs on the application's main thread. The
        // application instance must exist when this class is first loaded.
        sHandler = new Handler(MelraTecApplication.getInstance().getMainLooper());
    }
    private JavaHandler() {}

    public static JavaHandler getInstance() {
        // The holder class defers creating the instance until the first getInstance call.
        return JavaHandler.InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static JavaHandler instance = new JavaHandler();
    }

    public void addOnCallBack(String key, Callback2 callback) {
        // Registering the same key again replaces the earlier callback.
        mBackFunctionMap.put(key, callback);
    }

    public static void onGameInit() {
        printDebugLog("onGameInit");
        onEvent("onGameInit", null);
    }

    /**
     * provide game socket info
     * @param msg
     * @return SocketInfoModel as JSON, or an empty string
     */
    public static String onGameExtraInfo(String msg) {
        // The game is marked ended first, even when this call later returns an empty string.
        GameState.InstanceHolder.getInstance().ended=true;
        if(CocosGameActivity.getContext() != null) {
            // The current context is assumed to be a CocosGameActivity with a presenter.
            PlayGameInfoBean bean = ((CocosGameActivity) CocosGameActivity.getContext()).presenter.gameInfo;
            if(bean != null) {
                printDebugLog("bean:" + bean.getGameId() + "," + bean.getRoomId());
                GameInfoFactory factory = new GameInfoFactory();
                GameInfoHolder holder = new GameInfoHolder(factory);
                //host
                holder.factory.setWebsocketDomain("socket.gameserver.example");
                //socket 端口
                holder.factory.setPort("80");
                //房间号
                holder.factory.setRoomId(bean.getRoomId());
                //游戏id
                holder.factory.setGameId(bean.getGameId());
                //两个用户数据
                holder.factory.setPlayer(bean.getPlayer());
                // Extra data is switched on exactly when the match is against an AI. Only then are
                // the AI level and AI player set.
                holder.factory.setExtraDataEnabled(bean.isAI());
                //如果是ai player,设置ailevel以及aiplayer
                if (bean.isAI()) {
                    holder.factory.setAiLevel(bean.getAiLv());
                    holder.factory.setAiPlayer(bean.getMatchPlayer());
                }
                //produce socketinfo
                SocketInfoModel gameInfo = holder.factory.buildSocketInfo();

                Gson serializer = new Gson();
                String result = serializer.toJson(gameInfo);
                printDebugLog(result);
                return result;
            }
            printDebugLog("current bean is null, please check it");
        }
        // An empty string is returned when there is no game activity or no game info bean.
        return "";

    }



    public static void onGameStart() {
        printDebugLog("onGameStart");
    }

    public static void onGamePause() {
        printDebugLog("onGamePause");
    }

    public static void onGameResume() {
        printDebugLog("onGameResume");
    }

    public static String actionSayHello(final String msg) {
        Log.e(TAG, "actionSayHello =====>");

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MelraTecApplication.getInstance(),"JS call java:Say Hello World",Toast.LENGTH_LONG).show();
            }
        });

        return "Hello";
    }

    public static String onPKFinish(final String msg) {
        printDebugLog(msg);

        // zip emits only when both sources emit. With no stored game info, no match player or a
        // null parsed result, nothing runs: no result page and no database update. Only the
        // subscribeOn nearest the source takes effect, so the zip and doOnNext run on an io
        // thread. observeOn then moves the database update to another io thread. An error opens
        // the result page with null and is then logged. The method returns at once while this work
        // continues.
        Observable.zip(buildGameInfoBeanObservable(),
                buildGameResultBeanObservable(msg),
                (gameVsScore, onGameResultBean) -> {
                    return countGameVsScroe(gameVsScore, onGameResultBean);
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(onGameResultBean -> {
                    gotoResultPage(onGameResultBean);
                })
                .doOnError(throwable -> {
                    //此代码块用于兜底,可防止不测
                    gotoResultPage(null);//当界面关闭时,此方法执行也不会有没问题.
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(onGameResultBean -> {
                    updateScroeToSql(onGameResultBean);
                }, throwable -> {
                    printExceptionStrack(throwable);
                });

        return "onPkFinish";
    }

    /**
     * A missing record counts as zero wins and zero losses. Example with stored wins 3 and losses
     * 2: "win" gives code 3 and flag 3, "lose" gives flag 4 and code 2. Any other result, such as
     * a draw, gives flag 4 and code 3. updateScroeToSql then stores code as losses and flag as
     * wins.
     */
    private static GameResultMgr.OnGameResultBean countGameVsScroe(GameVsScore gamevsScoreBean, GameResultMgr.OnGameResultBean beanBuilder) {

        if(AppLog.isDebugEnabled()) {
            Log.d(TAG, "queryDB is Empty　gamevsScoreBean: " + gamevsScoreBean.isEmpty());
        }

        switch (beanBuilder.result) {
            case "win":
                beanBuilder.code = 1 + (gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.losses);
                beanBuilder.flag = gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.wins;
                break;
            case "lose":
                beanBuilder.flag = 1 + (gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.wins);
                beanBuilder.code = gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.losses;
                break;
            default:
                beanBuilder.flag = (gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.wins) + 1;
                beanBuilder.code = (gamevsScoreBean.isEmpty() ? 0 : gamevsScoreBean.losses) + 1;
                break;
        }

        return beanBuilder;
    }

    /**
     * VS  获取单个对手对应的资料
     */
    private static Observable<GameVsScore> buildGameInfoBeanObservable() {
        PlayGameInfoBean gameInfo = GameState.InstanceHolder.getInstance().gameInfo;
        // A null game info becomes an empty stream, which stops the zip in onPKFinish from
        // emitting.
        return (gameInfo == null ? Observable.<PlayGameInfoBean>empty() : Observable.just(gameInfo))

                .filter(playGameInfoBean -> {
                    return verifyPlayGameInfoBean(playGameInfoBean);
                })

                .map(playGameInfoBean -> {
                    // queryScore's record passes on even when it is empty; countGameVsScroe then
                    // treats it as zeros.
                    return VsOpponentDBManager.getInstance().queryScore(playGameInfoBean.getMatchPlayer().getUid());
                });
    }

    private static Observable<GameResultMgr.OnGameResultBean> buildGameResultBeanObservable(final String resultBean) {
        return Observable.just(resultBean)
                .map(s -> {
                    // A parse result of null is removed by the following filter.
                    return GameResultMgr.getInstance().parseGameResult(s);
                })

                .filter(gameResultBean -> {
                    return verifyResultBean(gameResultBean);
                });
    }

    private static void printExceptionStrack(Throwable throwable) {
        if(AppLog.isDebugEnabled()) {
            Log.w(TAG, "printExceptionStrack: " + throwable.getMessage());
        }

        throwable.printStackTrace();
    }

    /**
     * vs 模式跳转桥结果页面
     */
    private static void gotoResultPage(GameResultMgr.OnGameResultBean resultBean) {
        if(CocosGameActivity.getContext() != null) {
            CocosGameActivity activity = (CocosGameActivity) CocosGameActivity.getContext();
            // The result page is started with the current game info and the given result, which
            // may be null. The game activity is then finished. Nothing happens if the activity is
            // already finishing.
            if (!activity.isFinishing()) {
                CocosGameEmptyActivity.start(activity, GameState.InstanceHolder.getInstance().gameInfo, resultBean);
                activity.finish();
            }
        }
    }

    /**
     * 更新数据库的VS分数
     */
    private static void updateScroeToSql(final GameResultMgr.OnGameResultBean resultBean) {
        final PlayGameInfoBean playGameInfoBean = GameState.InstanceHolder.getInstance().gameInfo;
        // Game info and the opponent's record are read again here, on the io thread, not taken
        // from the zip. Game info must still hold a match player.
        GameVsScore gamevsScoreBean = VsOpponentDBManager.getInstance().queryScore(playGameInfoBean.getMatchPlayer().getUid());
        if(AppLog.isDebugEnabled()) {
            Log.d(TAG, "updateScroeToSql: " + gamevsScoreBean.isEmpty());
        }
        gamevsScoreBean.losses = resultBean.code;
        gamevsScoreBean.wins = resultBean.flag;
        // An empty record is inserted with the opponent's uid; an existing one is updated in
        // place.
        if(gamevsScoreBean.isEmpty()) {
            gamevsScoreBean.uid = playGameInfoBean.getMatchPlayer().getUid();
            VsOpponentDBManager.getInstance().insertScore(gamevsScoreBean);
        } else {
            VsOpponentDBManager.getInstance().updateScore(gamevsScoreBean);
        }
    }

    private static boolean verifyPlayGameInfoBean(PlayGameInfoBean  playGameInfoBean) {
        if(AppLog.isDebugEnabled()) {
            Log.w(TAG, "verifyPlayGameInfoBean: " + playGameInfoBean);
        }

        if(playGameInfoBean == null) {
            return false;
        }

        return playGameInfoBean.getMatchPlayer() != null;
    }

    private static boolean verifyResultBean(GameResultMgr.OnGameResultBean resultBean) {
        return resultBean != null;
    }
    public static void onPKStart(String msg) {
        printDebugLog("onPKStart" + msg);
        // Only the loading flag changes; the other PK callbacks here only log.
        GameState.InstanceHolder.getInstance().loading=true;
    }

    public static void onPKLoadFail(String msg) {
        printDebugLog("onPKLoadFail" + msg);
    }

    public static void onPKExceptionFinish(String msg) {
        printDebugLog("onPKExceptionFinish" + msg);
        CocosGameActivity activity = (CocosGameActivity) CocosGameActivity.getContext();
        if (activity != null && !activity.isFinishing()){
            activity.finishSelf();
        }
    }

    public static void onPKLoading(String msg) {
        printDebugLog("onPKLoading" + msg);
    }

    public static void logError(String msg) {
        printDebugLog("logError" + msg);
    }

    public static void actionUploadScore(int mode, int score, int level, boolean pass) {
        String dump = "mode :"+mode + ",score:" + score+",level:"+level+",pass:"+pass;
        // The debug toast appears only with the verbose SDK flag or debug logging.
        if(SdkFlags.verbose || AppLog.isDebugEnabled()) {
            ToastManager.showText(dump);
        }

        printDebugLog(dump);

        boolean ret = uploadHighScore(mode, score, level, pass);
        // Short-circuit: the PK upload is tried only when the high-score upload is disabled by
        // strategy. If either upload is sent, the script gets "actionUploadScore-1"; if both are
        // disabled, it gets "actionUploadScore-0".
        ret = ret || uploadPKScore(score);

        if(ret) {
            // No callback is passed, so nothing is added to the callback map.
            JsCaller.InstanceHolder.getInstance().callJs("onCallback","actionUploadScore-1", null);
        } else {
            JsCaller.InstanceHolder.getInstance().callJs("onCallback","actionUploadScore-0", null);
        }
    }

    public static void actionUploadScoreImmediate(int mode, int score, int level, boolean pass) {
        String dump = "mode :"+mode + ",score:" + score+",level:"+level+",pass:"+pass;
        if(SdkFlags.verbose || AppLog.isDebugEnabled()) {
            ToastManager.showText("Immediate upload:"+dump);
        }

        printDebugLog(dump);

        // Unlike actionUploadScore, this skips the high-score upload and the daily task update.
        boolean ret = uploadPKScore(score);

        if(ret) {
            JsCaller.InstanceHolder.getInstance().callJs("onCallback","actionUploadScore-1", null);
        } else {
            JsCaller.InstanceHolder.getInstance().callJs("onCallback","actionUploadScore-0", null);
        }
    }

    private static boolean uploadPKScore(int score) {
        // GameState must already hold game info. Its game attribute decides whether PK scores are
        // allowed.
        if (!StrategyConfig.isPkScoreEnabled(GameState.InstanceHolder.getInstance().gameInfo.getGameAttribute())) {
            AppLog.logToFile(TAG, "Cocos uploadPKScore disable : strategy");
            return false;
        }

        // The game id must be numeric; parseInt throws NumberFormatException otherwise. true is
        // returned once the upload is posted, before the remote call runs.
        int gameId = Integer.parseInt(GameState.InstanceHolder.getInstance().gameInfo.getGameId());
        uploadPkScore(gameId, score);
        AppLog.logToFile(TAG, "Cocos uploadPKScore :gameid=" + gameId + "|score=" + score);
        return true;
    }

    private static boolean uploadHighScore(int mode, int score, int level, boolean pass) {
        if (!StrategyConfig.isUploadScoreEnabled(GameState.InstanceHolder.getInstance().gameInfo.getGameAttribute())) {
            AppLog.logToFile(TAG, "Cocos uploadHighScore disable : strategy");
            return false;
        }

        // This uses the id stored by onInitialize in the other GameState class, not the id in the
        // game info bean.
        uploadScore(com.melratec.game.main.game.state.GameState.currentGameId, mode, score, level, pass);

        updateDailyTaskStatus(score);
        AppLog.logToFile(TAG,"Cocos uploadHighScore :gameid=" + com.melratec.game.main.game.state.GameState.currentGameId + "|score=" + score);
        return true;
    }

    /**
     * 更新每日游戏任务状态
     */
    private static void updateDailyTaskStatus(final int score) {
        // The id is parsed before posting, so a bad id fails on the caller's thread instead of
        // inside the Runnable.
        final int gameId = Integer.parseInt(GameState.InstanceHolder.getInstance().gameInfo.getGameId());
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GamePlayingServer.getInstance().getGameHandler().updateDailyTask(gameId, score);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    public static void onInitialize(final String cpKey, final String gameId) {
        printDebugLog("onInitialize cpKey:" + cpKey + ", gameId:" + gameId);
        onEvent("onInitialize", cpKey, gameId);
        // The id is stored for uploadHighScore after the event is posted.
        com.melratec.game.main.game.state.GameState.currentGameId = gameId;
    }

    public static void actionLoadAd(final String adType, final String gameScene) {
        printDebugLog("actionLoadAd adType:" + adType + ", gameScene:" + gameScene);
        onEvent("actionLoadAd", adType, gameScene);
    }

    public static void actionHasAd(final String adType, final String gameScene) {
        printDebugLog("actionHasAd adType:" + adType + ", gameScene:" + gameScene);
        onEvent("actionHasAd", adType, gameScene);
    }

    public static void actionShowAd(final String adType, final String gameScene) {
        printDebugLog("actionShowAd adType:" + adType + ", gameScene:" + gameScene);

        if(CocosGameActivity.getContext() != null) {
            // Without a current game activity, the ad request is ignored.
            CocosAdmobEmptyActivity.launch((CocosGameActivity) CocosGameActivity.getContext(), adType, gameScene);
        }
    }



    /**
     * The handler's RemoteException is logged to file and swallowed. The one-argument form uses
     * sendCommand, and the two-argument form below uses onEventWithParams.
     */
    private static void onEvent(final String event,final String message) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GamePlayingServer.getInstance().getGameHandler().sendCommand(event, message);
                } catch (RemoteException e) {
                    AppLog.logToFile(TAG, "error onEvent:" + event + ",msg:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    private static void onEvent(final String event,final String message, final String extra) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GamePlayingServer.getInstance().getGameHandler().onEventWithParams(event, message, extra);
                } catch (RemoteException e) {
                    AppLog.logToFile(TAG, "error onEvent:" + event + ",msg:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    private static void onEventEx(final String event,final String message) {

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler's reply is only written to the log.
                    Log.e(TAG,GamePlayingServer.getInstance().getGameHandler().onEventForResult(event, message));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private static void uploadScore(final String gameId,final int mode,final int score, final int level,final boolean pass) {

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GamePlayingServer.getInstance().getGameHandler().uploadScore(gameId, mode, score, level, pass);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private static void uploadPkScore(final int gameId,final int score) {

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    GamePlayingServer.getInstance().getGameHandler().uploadPkScore(gameId, score);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Single-string callback stored under an event name and triggered by onCallback.
     */
    public interface Callback2{
        void invoke(String arg);
    }

    public interface HandlerCallback {
        void onHandle();
    }

    /**
     * The method string is "key_arg": the first part selects the callback and the second is its
     * argument. Example: "share_ok" invokes the "share" callback with "ok". Text after a second
     * underscore is ignored; without an underscore the argument is null.
     */
    public static void onCallback(String method) {
        final String[] parts = method.split("_");
        // The key check happens on the caller's thread. The lookup and invoke run later on the
        // main thread.
        if(mBackFunctionMap.containsKey(parts[0])) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBackFunctionMap.get(parts[0]).invoke(parts.length > 1 ? parts[1] : null);
                }
            });
        }
    }

    private static void printDebugLog(String msg) {
        // Messages appear only when debug logging is on, and they use error level.
        if (AppLog.isDebugEnabled())
            Log.e(TAG, msg);
    }
}
