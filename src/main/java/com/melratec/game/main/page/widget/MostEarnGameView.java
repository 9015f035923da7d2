/*
 * Home page card showing a featured game's image, title and a cash figure; tapping the cash area
 * reports the tap, prepares ads and launches the game. The figure is read from DailyEarnCounter
 * under "recommend_game"; a random value in 500000 to 799999 is generated and recorded when the
 * counter asks for an update or holds 0. setGameBeanData gives the card its game, and setGameCtrl
 * the controller that the click handler reports through.
 */
package com.melratec.game.main.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.logic.activity.H5GameActivity;
import com.bumptech.glide.Glide;
import com.alterel.security.util.NetworkUtil;
import com.melratec.game.GameLoadingActivity;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.cn.delegate.AdCacheManager;
import com.melratec.game.cn.delegate.AdEventReporter;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.bridge.CounterProvider;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.DailyEarnCounter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.report.GameTabReport;
import com.melratec.game.security.NetworkUtils;

import java.util.Random;

public final class MostEarnGameView extends FrameLayout {
    private View rootView;
    public ImageView cardImage;
    private LinearLayout cashLayout;
    private TextView cashText;
    public TextView appNameText;
    private HomeGamePage gameCtrl;
    private GameBean gameBean;
    public String cashTitle;
    public String cashSubtitle;

    /** Inflated as the root of most_earned_game_layout, the home list's card. */
    public MostEarnGameView(Context context, AttributeSet attrs) {
        // attrs is dropped and the parent gets null, so XML attributes on this view are not
        // applied by this class.
        this(context);
    }

    public MostEarnGameView(Context context) {
        super(context, null, 0);
        // With this as root, inflate attaches most_earn_game_layout under this FrameLayout and
        // returns this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.most_earn_game_layout, this);
        cardImage = (ImageView) rootView.findViewById(R.id.card_img);
        cashLayout = (LinearLayout) rootView.findViewById(R.id.most_earn_cash_ly);
        cashText = (TextView) rootView.findViewById(R.id.most_earn_cash_tv);
        appNameText = (TextView) rootView.findViewById(R.id.app_name);
        int cash = 0;
        if (!DailyEarnCounter.getInstance().isUpdateNeeded()) {
            cash = DailyEarnCounter.getInstance().getEarnCount("recommend_game");
        } else {
            cash = generateCash();
        }
        // A stored value of 0 is replaced by a fresh figure that is also recorded; a fresh figure
        // from the update branch is at least 500000, so it is shown as is.
        cashText.setText(String.valueOf(cash == 0 ? generateCash() : cash));
        cashLayout.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // With no network, only a popup appears on the main activity; the report, ad calls
                // and launch are all skipped.
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    NetworkUtils.showNetworkUnavailablePopup(MainActivity.getInstance());
                    return;
                }
                gameCtrl.hideBubble();
                new GameTabReport((byte) 3, "0", gameCtrl.sourceType).report();
                // The ad preload and settings registration run before any launch, and the
                // registration only if the reporter instance exists.
                AdCacheManager.getInstance().preloadAd("3535152", 1, null);
                if (AdEventReporter.getInstance() != null) {
                    AdEventReporter.getInstance().registerSettings("3535101", null);
                }
                if (gameBean != null) {
                    CounterProvider.value = 1;
                    // Launch path: the loading activity when the bean is a cocos game and the
                    // resource manager allows cocos, else the H5 launcher for instant games, else
                    // the general launcher.
                    if (gameBean.isCocosGame() && GameResourceManager.shouldUseCocos(gameBean)) {
                        GameLoadingActivity.start(gameBean, 5, rootView.getContext());
                    } else if (gameBean.isH5InstantGame()) {
                        GameLauncher.launchH5Game(gameBean, 0, 5, 0);
                    } else {
                        GameLauncher.launchGame(gameBean, null, "", 0L, (byte) 0, 5);
                    }
                }
                // This check does not depend on gameBean, so one tap can start both the game and
                // this H5 page when both cash strings are set.
                if (cashTitle != null&&cashSubtitle!=null) {
                    H5GameActivity.start(rootView.getContext(), "32",
                            "https://games.example/h5/game/fly_knife/html/",
                            10000);
                }

            }
        });
    }

    public final void setGameBeanData(GameBean game) {
        this.gameBean = game;
        // getGame_data() must return non-null here; the title is read back from the field just
        // stored.
        Glide.with(getContext()).load(game.getGame_data().getImg_1_2()).into(cardImage);
        appNameText.setText(gameBean.getTitle());
    }

    private static int generateCash() {
        Random random = new Random();
        // nextDouble is in [0, 1), so the added part is 0 to 299999; example: 0.25 gives 500000 +
        // 75000 = 575000, which is recorded before it is returned.
        int cash = 500000 + (int) (random.nextDouble() * (300000));
        DailyEarnCounter.getInstance().recordEarnCount("recommend_game", cash);
        return cash;
    }

    public final void setGameCtrl(HomeGamePage hgc) {
        this.gameCtrl = hgc;
    }
}
