package com.melratec.game.main.page.gameresult;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.melratec.game.cn.R;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.net.api.ApiClient;

import java.util.Calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The opponent's record, opened from the result page avatar: nickname, player id, age, location,
 * praise count and the games the opponent plays. Views are bound by OpponentRecordPage_ViewBinding;
 * OpponentRecordPresenter fills them from POST /v1/players/detail.
 */
public class OpponentRecordPage extends AbstractPage {
    public OpponentRecordPresenter presenter;
    final Activity hostActivity;
    boolean isPraised;
    int praiseCount;

    RelativeLayout mTopViewRoot;
    ImageView mTitleBarImg;
    ImageView mBackgroudView;
    TextView mNickNameView;
    TextView mIdView;
    ImageView mPraiseView;
    TextView mPraiseCountView;
    TextView mAgeView;
    TextView mLocationView;
    RecyclerView mRecyclerView;
    RelativeLayout mAlwaysPlayLayout;
    LinearLayout mAlwaysPlayEmptyView;
    LottieAnimationView lottieAnimationView;

    public OpponentRecordPage(ViewGroup container, Activity activity) {
        super(container);
        this.hostActivity = activity;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.opponent_record_page_layout;
    }

    final void onBack() {
        Router.getInstance().goBack();
    }

    /**
     * Praises the opponent once (POST /v1/players/praise); the count and the icon change when the
     * server accepts it.
     */
    final void onPraise() {
        if (isPraised || presenter == null || presenter.player == null) {
            return;
        }
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("uuid", presenter.player.getUid());
        body.add("data", data);
        GameAPI api = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
        api.refreshPraise(presenter.getUserToken(),
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject response) {
                        isPraised = true;
                        praiseCount++;
                        showPraiseState(true);
                        mPraiseCountView.setText(praiseCount >= 9999 ? "9999+" : String.valueOf(praiseCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    final void showPraiseState(boolean praised) {
        mPraiseView.setAlpha(praised ? 1f : 0.5f);
    }

    /**
     * Shows the age worked out from a "yyyy-MM-dd" birthday; anything else shows nothing.
     */
    final void showBirthday(String birthday) {
        String age = "";
        if (!TextUtils.isEmpty(birthday) && birthday.length() >= 4) {
            try {
                int year = Integer.parseInt(birthday.substring(0, 4));
                int years = Calendar.getInstance().get(Calendar.YEAR) - year;
                if (years >= 0 && years < 150) {
                    age = String.valueOf(years);
                }
            } catch (NumberFormatException ignored) {
                // not a year
            }
        }
        mAgeView.setText(age);
    }

    final void showLocation(String location) {
        mLocationView.setText(location);
    }

    /**
     * The age badge is blue for 1 (male), pink for 2 (female) and grey otherwise.
     */
    final void showSex(int sex) {
        int color = sex == 1 ? Color.parseColor("#FF4897FF")
                : sex == 2 ? hostActivity.getResources().getColor(R.color.circle_image_pink) : Color.GRAY;
        mAgeView.setBackgroundColor(color);
    }

    final void showPlayerId(Long playerId) {
        mIdView.setText("ID: " + playerId);
    }
}
