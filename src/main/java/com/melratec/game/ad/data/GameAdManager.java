/*
 * Refreshes the game-page ad config from the network and reads back the stored copy.
 * refreshAdConfig takes a download URL from the cube config and skips the download when offline,
 * when the URL is empty, or when it matches the saved URL and saved content exists. Otherwise it
 * fetches through a shared AdFetcher, stores the body and the URL in shared preferences, and then
 * has GameAdCache rebuild its map. loadCachedAdResult parses the stored body off the main thread
 * and delivers the parsed result on the main thread.
 */
package com.melratec.game.ad.data;

import android.text.TextUtils;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.ad.data.bean.GameAdResultBean;
import com.melratec.game.ad.data.fetch.AdFetcher;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.SharedPrefsHelper;
import com.drarivik.log.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

/**
 * 调用入口包装类，由其委托其他类完成具体的任务
 */
public class GameAdManager {

    public static final String logTag = "a";

    /**
     * Holds one AdFetcher shared by every refresh, created the first time refreshAdConfig reaches
     * the fetch.
     */
    private static final class InstanceHolder {
        private static AdFetcher instance = new AdFetcher();
    }

    /**
     * 从线上刷新广告配置，并保存到缓存
     */
    public static void refreshAdConfig() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public final void subscribe(ObservableEmitter<String> emitter) {
                // An absent config value yields the empty default, which the filter then rejects.
                emitter.onNext(CubeCfgDataWrapper.getString("melratec_game_ads", "com.melratec.game.cn", ""));
                emitter.onComplete();
            }
        }).filter(new Predicate<String>() {
            @Override
            public final boolean test(String dlUrl) {
                // Because of subscribeOn(io) below, these checks and preference reads run on an io
                // thread.
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    AppLog.trace();
                    return false;
                }
                if (TextUtils.isEmpty(dlUrl)) {
                    AppLog.trace();
                    return false;
                }
                // The URL is saved only after a successful download, so a failed download of a new
                // URL leaves the old one here and the next call tries again.
                String oldDlUrl = SharedPrefsHelper.getInstance(2).getString("game_ads_dl_url", "");
                // Example: the same URL with empty stored content still downloads, so a lost body
                // is fetched again.
                if (dlUrl.equals(oldDlUrl)) {
                    String oldContent = SharedPrefsHelper.getInstance(2).getGameAdsContent();
                    if (!TextUtils.isEmpty(oldContent)) {
                        // 对比没有更新
                        AppLog.trace();
                        return false;
                    }
                }

                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public final void accept(final String url) {
                // The fetch itself emits on the main handler; observeOn(io) moves the preference
                // writes below off the main thread.
                InstanceHolder.instance.fetch(url).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                    @Override
                    public final void accept(String result) {
                        // Content is written before the URL; the filter treats the config as
                        // current only when the URL matches and content is present.
                        SharedPrefsHelper.getInstance(2).putString("game_ads_content", result);
                        SharedPrefsHelper.getInstance(2).putString("game_ads_dl_url", url);

                        // Posted after both writes so the cache rebuild reads the new content.
                        MelraTecApplication.getInstance().mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                GameAdCache.InstanceHolder.getInstance().refreshGameAds();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        if (AppLog.isDebug()) {
                            new StringBuilder().append(throwable.getMessage());
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                new StringBuilder("throwable:").append(throwable);
                AppLog.trace();
            }
        });
    }

    /**
     * 使用已缓存的数据，（异步地）读取游戏页的广告配置数据
     */
    public static Observable<GameAdResultBean> loadCachedAdResult() {
        // Observable.just reads the preference when this method is called, not when a subscriber
        // subscribes; only the parsing runs on io.
        return Observable.just(SharedPrefsHelper.getInstance(2).getGameAdsContent())
                .filter(new Predicate<String>() {
                    @Override
                    public final boolean test(String content) {
                        // Empty content completes the stream without emitting, so consumers see no
                        // value at all.
                        return !TextUtils.isEmpty(content);
                    }
                }).map(new Function<String, GameAdResultBean>() {
                    @Override
                    public final GameAdResultBean apply(String content) {
                        // If this mapper returns null, RxJava 2 delivers a NullPointerException to
                        // onError instead of emitting a value.
                        ApiResponse<GameAdResultBean> response
                                = JsonUtils.parseObject(content, GameAdResultBean.class);
                        if (response != null) {
                            return response.data;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
