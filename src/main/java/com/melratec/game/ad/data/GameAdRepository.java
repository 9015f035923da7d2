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

import d.b.d.d_2;
import d.b.d.e_2;
import d.b.d.g_2;
import d.b.h_2;
import d.b.i_2;

/**
 * Manage game ad
 */
public class GameAdRepository {

    public static final String logTag = "a";

    /**
     * Reads the download url from cube config and fetches its content only when needed. The
     * content is stored and GameAdsManager is then refreshed.
     */
    public static void refreshAds(){
        d.b.g_2.a(new i_2<String>() {
            @Override
            public void a(h_2<String> source) {
                String dlUrl = CubeCfgDataWrapper.getString("melratec_game_ads", "com.melratec.game.cn.new", "");
                source.a(dlUrl);
                source.i_();
            }
        }).a(new g_2<String>() {
            @Override
            public boolean a(String dlUrl) {
                // Returns true only with network up, a non-empty url, and either a url different
                // from the stored one or no stored content.
                if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                    AppLog.error(logTag, "network is no available");
                    return false;
                }

                if(TextUtils.isEmpty(dlUrl)){
                    AppLog.error(logTag, "newDlURL is empty");
                    return false;
                }

                if(dlUrl.equals(GlobalPref.getInstance(2).getString2("game_ads_dl_url_new", "")) &&
                        !TextUtils.isEmpty(GlobalPref.getInstance(2).getGameAdsContent())){
                    AppLog.error(logTag, "data is not empty");
                    return false;
                }

                return true;
            }
        }).b(d.b.h.a_2.b())
                .a(d.b.a.b.a_2.a())
                .a(new d_2<String>() {
                    @Override
                    public void a(final String dlUrl) {
                        d.b.g_2.a(SingletonHolder.instance.fetchContent(dlUrl)).b(d.b.a.b.a_2.a()).a(d.b.h.a_2.b()).a(new d_2<String>() {
                            @Override
                            public void a(String content) {
                                // Content is written before the url, so a stored url always has
                                // its content stored. The check above then skips a url whose
                                // content is already present.
                                GlobalPref.getInstance(2).writeValue("game_ads_content_new", content);
                                GlobalPref.getInstance(2).writeValue("game_ads_dl_url_new", dlUrl);

                                MelraTecApplication.getInstance().mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        //内容刷新后在main线程通知全局对象更新数据
                                        GameAdsManager.Holder.getInstance().refresh();
                                    }
                                });
                            }
                        }, new d_2<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                if (AppLog.isDebugEnabled()) {
                                    Log.e(logTag, "" + throwable.getMessage());
                                }
                            }
                        });
                    }
                }, new d_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        AppLog.error(logTag, "throwable:" + throwable);
                    }
                });
    }

    /**
     * Parses the stored content. Empty content is filtered out here, and a failed parse yields
     * null data.
     */
    public static d.b.g_2<GameAdResultBean> loadAds() {
        return d.b.g_2.b(GlobalPref.getInstance(2).getGameAdsContent())
                .a(new g_2<String>() {
                    @Override
                    public boolean a(String dataStr) {
                        return !TextUtils.isEmpty(dataStr);
                    }
                })
                .a(new e_2<String, GameAdResultBean>() {
                    @Override
                    public GameAdResultBean a(String dataStr) {
                        ApiResponse<GameAdResultBean> adResult = JsonUtils.parseObject(dataStr, GameAdResultBean.class);
                        if (adResult != null) {
                            GameAdResultBean data = adResult.data;
                            return data;
                        }
                        return null;
                    }
                })
                .b(d.b.h.a_2.b())
                .a(d.b.a.b.a_2.a());
    }

    private static final class SingletonHolder {

        /**
         * Created on first access of the holder class, not when the repository loads.
         */
        private static GameAdDataService instance = new GameAdDataService();
    }


}
