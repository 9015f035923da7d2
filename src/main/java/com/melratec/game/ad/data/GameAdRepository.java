/*
 * Downloads game-ad JSON from a URL taken from remote config, caches it in preferences, and parses
 * the cached copy on demand. refreshAds reads the URL on an io thread. It drops the request when
 * there is no network, the URL is empty, or the same URL is already cached with content. Otherwise
 * it fetches the body through GameAdDataService, stores content then URL in GlobalPref instance 2,
 * and asks GameAdsManager on the main thread to reload. loadAds reads that cached content and
 * emits its parsed data, which is how GameAdsManager gets the fresh list.
 */
package com.melratec.game.ad.data;

import android.text.TextUtils;
import android.util.Log;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.ad.data.bean.GameAdResultBean;
import com.melratec.game.ad.data.remote.GameAdDataService;
import com.melratec.game.cubeconfig.CubeCfgDataWrapper;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.sp.GlobalPref;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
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
 * Manage game ad
 */
public class GameAdRepository {

    public static final String logTag = "a";

    /**
     * Starts the refresh and returns at once; each step runs later on the schedulers set below.
     * Errors from either stage are only logged, and nothing reports success to the caller.
     */
    public static void refreshAds(){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> source) {
                // An empty default means a missing config entry yields "", which the filter below
                // rejects rather than fetching.
                String dlUrl = CubeCfgDataWrapper.getString("melratec_game_ads", "com.melratec.game.cn.new", "");
                source.onNext(dlUrl);
                source.onComplete();
            }
        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String dlUrl) {
                // Checked first, so an offline device never gets to the cache comparison or the
                // download.
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    AppLog.error(logTag, "network is no available");
                    return false;
                }

                if(TextUtils.isEmpty(dlUrl)){
                    AppLog.error(logTag, "newDlURL is empty");
                    return false;
                }

                // The download is skipped only when both hold: the URL matches the last stored one
                // and cached content exists. A new URL, or the same URL with empty content,
                // triggers a fetch.
                if(dlUrl.equals(GlobalPref.getInstance(2).getString("game_ads_dl_url_new", "")) &&
                        !TextUtils.isEmpty(GlobalPref.getInstance(2).getGameAdsContent())){
                    AppLog.error(logTag, "data is not empty");
                    return false;
                }

                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String dlUrl) {
                        // fetchContent's result is passed to Observable.create, so it supplies the
                        // emitter logic for the download. Results are observed on an io thread, so
                        // the preference writes below run off the main thread.
                        Observable.create(SingletonHolder.instance.fetchContent(dlUrl)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String content) {
                                GlobalPref.getInstance(2).writeValue("game_ads_content_new", content);
                                // The URL is stored after the content, so the skip check above
                                // never sees a new URL paired with content from an older download.
                                GlobalPref.getInstance(2).writeValue("game_ads_dl_url_new", dlUrl);

                                // Posted to the main handler because this consumer runs on an io
                                // thread, and GameAdsManager's map is refreshed from the main
                                // thread.
                                MelraTecApplication.getInstance().mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        //内容刷新后在main线程通知全局对象更新数据
                                        GameAdsManager.Holder.getInstance().refresh();
                                    }
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Download failures are printed only when debug logging is on;
                                // otherwise they pass silently and the next refresh retries.
                                if (AppLog.isDebugEnabled()) {
                                    Log.e(logTag, "" + throwable.getMessage());
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.error(logTag, "throwable:" + throwable);
                    }
                });
    }

    /**
     * Emits the parsed result at most once, delivered on the main thread. Empty cached content is
     * filtered out, so the stream then completes without emitting anything.
     */
    public static Observable<GameAdResultBean> loadAds() {
        return Observable.just(GlobalPref.getInstance(2).getGameAdsContent())
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String dataStr) {
                        return !TextUtils.isEmpty(dataStr);
                    }
                })
                .map(new Function<String, GameAdResultBean>() {
                    @Override
                    public GameAdResultBean apply(String dataStr) {
                        // The cached text is parsed as an ApiResponse envelope, and only its data
                        // field is passed on.
                        ApiResponse<GameAdResultBean> adResult = JsonUtils.parseObject(dataStr, GameAdResultBean.class);
                        if (adResult != null) {
                            GameAdResultBean data = adResult.data;
                            return data;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Holder class, so the data service is created on first use, inside the download consumer of
     * refreshAds.
     */
    private static final class SingletonHolder {

        private static GameAdDataService instance = new GameAdDataService();
    }


}
