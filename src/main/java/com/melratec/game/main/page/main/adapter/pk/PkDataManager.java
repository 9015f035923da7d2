/*
 * Holds the latest pk data as a single instance reached through PkDataManagerHolder.instance. It
 * also keeps the scheduler slot, the retry task and the observer list that DownloadMonitorTask
 * uses. The sync task writes pkBeans and then calls notifyObservers, and readers look a game up
 * with getBeanByGameId.
 */
package com.melratec.game.main.page.main.adapter.pk;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkLog;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * pk数据管理.<br/>
 */
public final class PkDataManager {

    private PkDataManager() {}

    public static final class PkScheduler {
        public ScheduledExecutorService executor;
    }

    public static final class PkDataManagerHolder {
        public static final PkDataManager instance = new PkDataManager();
    }

    // 调度器(定时器)
    public PkScheduler scheduler = new PkScheduler();
    // 日志标识
    private final String tag = "_gamePK_Data";
    // 监听者
    public volatile List<PkDataObserver> observers = new ArrayList<>();
    /**
     * Last parsed sync reply; it stays null until the first successful sync.
     */
    public PKBeans pkBeans;
    // 延时重试任务
    public Runnable retryTask;

    /**
     * 根据gameId获取pk数据.<br/>
     *
     * @param gameId 游戏id
     * @return gameId对应的PKBean
     */
    public PKBeans.PKBean getBeanByGameId(int gameId) {
        // Returns null when nothing has synced yet or the list is empty. Otherwise it returns the
        // first entry whose game id matches, so with duplicate ids the later entries are never
        // returned.
        if (pkBeans == null || pkBeans.getData() == null || pkBeans.getData().size() == 0) {
            return null;
        }
        List<PKBeans.PKBean> beans = pkBeans.getData();
        for (PKBeans.PKBean bean : beans) {
            if (bean.getGameid() == gameId) {
                return bean;
            }
        }
        return null;
    }

    public void notifyObservers(List<PKBeans.PKBean> beans) {
        if (AppLog.isDebugEnabled()) {
            SdkLog.logDebug("###############", "notifyObserver");
        }
        // Observers are called in list order on the caller's thread, which for the sync task is
        // the main thread.
        for (PkDataObserver ob : observers) {
            ob.onPKDataChanged(beans);
        }
    }

}
