/*
 * Fills the opponent profile page from OpponentRecordArgs. attach shows the avatar and name at
 * once, then, while praiseCount is still 0, posts the player's uid and AI flag to
 * GameAPI.getOpponentInfo with the stored user token. The request runs on the io scheduler, and
 * its JSON reply is applied on the main thread to the page's praise state and count, birthday,
 * location, sex and player id. The empty error consumer ignores a failed request. Once a nonzero
 * count arrives in praiseCount, a later attach skips the request.
 */
package com.melratec.game.main.page.gameresult;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.game.model.PlayerModel;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Screen;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.net.api.ApiClient;
import com.drarivik.log.AppLog;


import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class OpponentRecordPresenter extends PagePresenter {
    /**
     * Cast from the page passed to the constructor; attach and the reply handler both write to its
     * views.
     */
    final OpponentRecordPage recordPage;
    private final String userTokenKey = "user_token";
    private boolean isAi = false;
    PlayerModel player;
    /**
     * Zero means no count has been received. The reply sets it, and attach fetches only while it
     * is 0, so a server count of 0 lets the next attach fetch again.
     */
    int praiseCount = 0;
    private Activity activity;

    public OpponentRecordPresenter(AbstractPage abstractPage, Activity activity) {
        super(abstractPage);
        this.recordPage = (OpponentRecordPage) abstractPage;
        this.activity = activity;
    }

    @Override
    public final Class getPageClass() {
        // Names the args type that attach casts its screen to.
        return OpponentRecordArgs.class;
    }

    @Override
    public final void attach(Screen screen) {
        OpponentRecordArgs opponentRecordArgs = (OpponentRecordArgs) screen;
        // The player must be non-null: the no-argument OpponentRecordArgs leaves it null, and the
        // calls below dereference it.
        this.player = opponentRecordArgs.player;
        this.isAi = opponentRecordArgs.isAi;
        OpponentRecordPage opponentRecordPage = this.recordPage;
        String avatarurl = this.player.getAvatarurl();
        RequestOptions requestOptions = new RequestOptions();
        // The guest drawable shows while loading and replaces a failed load.
        requestOptions.placeholder(R.drawable.ic_melratec_pic_personal_guest).error(R.drawable.ic_melratec_pic_personal_guest);
        // Loading with the application context ties the request to the application's lifecycle
        // rather than the page's activity.
        Glide.with(opponentRecordPage.hostActivity.getApplication()).load(avatarurl).apply(requestOptions).into(opponentRecordPage.mBackgroudView);
        String name = this.player.getName();
        if (!TextUtils.isEmpty(name)) {
            opponentRecordPage.mNickNameView.setText(name);
        }
        if (this.praiseCount == 0) {
            String uid = this.player.getUid();
            // The server takes the AI flag as 1 or 0.
            int i = this.isAi ? 1 : 0;
            GameAPI gameAPI = ApiClient.Holder.INSTANCE.createService(GameAPI.baseUrl, GameAPI.class);
            JsonObject jsonObject = new JsonObject();
            try {
                JsonObject jsonObject2 = new JsonObject();
                jsonObject2.addProperty("uuid", uid);
                jsonObject2.addProperty("isai", Integer.valueOf(i));
                jsonObject.add("data", jsonObject2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Body shape: {"data":{"uuid":uid,"isai":0 or 1}}.
            RequestBody create = RequestBody.create(MediaType.parse("Content-Type, application/json"), jsonObject.toString());
            // subscribeOn moves the call to an io thread, and observeOn brings the reply back to
            // the main thread, where the page views are updated.
            gameAPI.getOpponentInfo(getUserToken(), create).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

                @Override
                public final void accept(Object obj) {
                    JsonObject jsonObject2 = (JsonObject) obj;
                    if (jsonObject2 != null) {
                        // The data, praise and player keys are read without presence checks; Gson
                        // returns null for an absent key, so the reply must contain them.
                        JsonObject asJsonObject = jsonObject2.get("data").getAsJsonObject();
                        if (!(asJsonObject.get("games") instanceof JsonNull)) {
                            JsonArray asJsonArray = asJsonObject.get("games").getAsJsonArray();
                            ArrayList arrayList = new ArrayList();
                            try {
                                arrayList.addAll((List) new Gson().fromJson(asJsonArray, new TypeToken<List<GameBean>>(){}.getType()));
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        JsonObject asJsonObject2 = jsonObject2.get("data").getAsJsonObject();
                        JsonObject asJsonObject3 = asJsonObject2.get("praise").getAsJsonObject();
                        int asInt = asJsonObject3.get("praisecount").getAsInt();
                        OpponentRecordPresenter.this.praiseCount = asInt;
                        boolean asBoolean = asJsonObject3.get("is_praised").getAsBoolean();
                        OpponentRecordPresenter.this.recordPage.showPraiseState(asBoolean);
                        // The page keeps its own copies of the praised flag and count, next to
                        // this presenter's praiseCount.
                        OpponentRecordPresenter.this.recordPage.isPraised = asBoolean;
                        OpponentRecordPresenter.this.recordPage.praiseCount = asInt;
                        // Counts of 9999 and above collapse to a label, e.g. 12000 shows "9999+"
                        // while 42 shows "42".
                        if (asInt >= 9999) {
                            OpponentRecordPresenter.this.recordPage.mPraiseCountView.setText("9999+");
                        } else {
                            OpponentRecordPresenter.this.recordPage.mPraiseCountView.setText(String.valueOf(asInt));
                        }
                        JsonObject asJsonObject4 = asJsonObject2.get("player").getAsJsonObject();
                        // A JSON null birthday or address shows as an empty string, and a null sex
                        // as 0.
                        if (!(asJsonObject4.get("birthday") instanceof JsonNull)) {
                            String asString = asJsonObject4.get("birthday").getAsString();
                            OpponentRecordPresenter.this.recordPage.showBirthday(asString);
                        } else {
                            OpponentRecordPresenter.this.recordPage.showBirthday("");
                        }
                        if (!(asJsonObject4.get("address") instanceof JsonNull)) {
                            String asString2 = asJsonObject4.get("address").getAsString();
                            OpponentRecordPresenter.this.recordPage.showLocation(asString2);
                        } else {
                            OpponentRecordPresenter.this.recordPage.showLocation("");
                        }
                        if (!(asJsonObject4.get("sex") instanceof JsonNull)) {
                            int asInt2 = asJsonObject4.get("sex").getAsInt();
                            OpponentRecordPresenter.this.recordPage.showSex(asInt2);
                        } else {
                            OpponentRecordPresenter.this.recordPage.showSex(0);
                        }
                        // A JSON null player id leaves the id view unchanged.
                        if (!(asJsonObject4.get("playerid") instanceof JsonNull)) {
                            Long valueOf = Long.valueOf(asJsonObject4.get("playerid").getAsLong());
                            if (valueOf.longValue() == 0) {
                                // No player id from the server: show a generated one instead
                                OpponentRecordPage opponentRecordPage = OpponentRecordPresenter.this.recordPage;
                                // The scaled value lies from 0 to 999999; e.g. 123456 has six
                                // digits, so 100000000 is added, giving 100123456.
                                int randomId = (int) (Math.random() * 1000000.0d);
                                String valueOf2 = String.valueOf(randomId);
                                if (valueOf2.length() == 9 && valueOf2.substring(0, 1).equals("9")) {
                                    System.out.println(randomId);
                                } else {
                                    randomId += 100000000;
                                    System.out.println(randomId);
                                }
                                opponentRecordPage.showPlayerId(Long.valueOf(randomId));
                                return;
                            }
                            OpponentRecordPresenter.this.recordPage.showPlayerId(valueOf);
                        }
                    }
                }
            }, new Consumer() {

                // Request errors are swallowed, so the fields set before the request stay as they
                // are.
                @Override
                public final void accept(Object obj) {
                }
            });
        }
        // Runs once the request has only been started; its reply arrives later on the main thread.
        super.attach(screen);
    }

    final String getUserToken() {
        // Reads from GlobalPref instance 1, returning an empty string when no token is stored.
        String token = GlobalPref.getInstance(1).getString("user_token", "");
        AppLog.debug(getClass().getSimpleName(), "restore token:".concat(String.valueOf(token)));
        return token;
    }

    /**
     * Carries the opponent and AI flag from the result page; attach reads both fields directly.
     */
    public static class OpponentRecordArgs extends ScreenHolder {
        private boolean isAi = false;
        private PlayerModel player;

        public OpponentRecordArgs() {
        }

        public OpponentRecordArgs(PlayerModel playerModel, boolean isAi) {
            this.player = playerModel;
            this.isAi = isAi;
        }
    }
}
