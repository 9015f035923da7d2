/*
 * Turns the game's JSON result into a parcelable win, draw or lose bean for the current user, and
 * resolves that user's id from whichever process is running. parseGameResult parses the string as
 * a GameResultModel response and maps its result type to win, draw or lose, checking the winner
 * list for not_draw; missing data counts as a loss. getUserId reads the local session in the main
 * process and asks the game handler over IPC in the game process, so parsing in the game process
 * makes a remote call.
 */
package com.melratec.game.main.game.playing.client;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melratec.game.main.app.ProcessType;
import com.melratec.game.main.game.model.GameResultModel;
import com.melratec.game.main.game.playing.server.GamePlayingServer;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.security.UserSession;

import java.util.List;

public final class GameResultMgr {
    public static final String TAG = GameEventManager.class.getSimpleName();

    GameResultMgr(byte b) {
        this();
    }

    private GameResultMgr() {
    }

    public static GameResultMgr getInstance() {
        return GameResultMgrHolder.INSTANCE;
    }

    private static final class GameResultMgrHolder {
        private static GameResultMgr INSTANCE = new GameResultMgr((byte) 0);
    }

    /**
     * Result handed between processes; the defaults describe a loss with an empty type and a zero
     * code and flag.
     */
    public static class OnGameResultBean implements Parcelable {
        public static final Parcelable.Creator<OnGameResultBean> CREATOR = new Parcelable.Creator<OnGameResultBean>() {
            @Override
            public final OnGameResultBean[] newArray(int i) {
                return new OnGameResultBean[i];
            }

            @Override
            public final OnGameResultBean createFromParcel(Parcel parcel) {
                return new OnGameResultBean(parcel);
            }
        };
        public int code = 0;
        public int flag = 0;
        public String result = "lose";
        public String resultType = "";

        public OnGameResultBean() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them (result, resultType, code,
         * flag); changing one order without the other shifts every field.
         */
        protected OnGameResultBean(Parcel in) {
            this.result = in.readString();
            this.resultType = in.readString();
            this.code = in.readInt();
            this.flag = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.result);
            dest.writeString(this.resultType);
            dest.writeInt(this.code);
            dest.writeInt(this.flag);
        }
    }

    public static OnGameResultBean parseGameResult(String result) {
        String type;
        OnGameResultBean bean = new OnGameResultBean();
        // Stays empty when the result type is none of the four known values, so the raw input
        // string becomes bean.result.
        String ret = "";
        try {
            // Null or empty input skips parsing and returns the default losing bean.
            if (!TextUtils.isEmpty(result)) {
                ApiResponse apiResponse = JsonUtils.parseObject(result, GameResultModel.class);
                if (apiResponse == null || apiResponse.data == null || ((GameResultModel) apiResponse.data).getResult() == null) {
                    ret = "lose";
                } else {
                    String uuid = getUserId();
                    String resultType = ((GameResultModel) apiResponse.data).getResult().getResultType();
                    if ("not_draw".equals(resultType)) {
                        List<String> winners = ((GameResultModel) apiResponse.data).getResult().getWinners();
                        // Example: with not_draw and winners [u1, u2], user u2 gets win and u3
                        // gets lose; a null winner list also gives lose.
                        if (winners == null || winners.size() < 0 || !winners.contains(uuid)) {
                            ret = "lose";
                        } else {
                            ret = "win";
                        }
                    } else if ("draw".equals(resultType)) {
                        ret = "draw";
                    } else if ("success".equals(resultType)) {
                        ret = "win";
                    } else if ("fail".equals(resultType)) {
                        ret = "lose";
                    }
                }
                // The type is copied unchanged, or set to empty when the result part is missing.
                if (apiResponse == null || apiResponse.data == null || ((GameResultModel) apiResponse.data).getResult() == null) {
                    type = "";
                } else {
                    type = ((GameResultModel) apiResponse.data).getResult().getResultType();
                }
                bean.resultType = type;
                // Example: a result type of "timeout" leaves ret empty, so bean.result holds the
                // whole JSON input.
                if (!TextUtils.isEmpty(ret)) {
                    bean.result = ret;
                } else {
                    bean.result = result;
                }
            }
        } catch (Exception e) {
            // When parsing throws, only an input that is exactly "win" becomes a win; any other
            // input keeps the default loss.
            if (!TextUtils.isEmpty(result) && "win".equals(result)) {
                bean.result = "win";
            }
            e.printStackTrace();
        }
        return bean;
    }

    // In the game process the user id is requested from the game handler over IPC.
    public static String getUserId() {
        // Remains empty when neither process type matches or the IPC call fails.
        String uuid = "";
        if (ProcessType.isGameProcess()) {
            try {
                uuid = GamePlayingServer.getInstance().getGameHandler().onEventForResult("onGetUserId", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (ProcessType.isMainProcess()) {
            uuid = UserSession.getInstance().getUuid();
        }
        return uuid;
    }
}
