/*
 * Abstract adapter that downloads a game package with FileDownloader and hands the result to
 * subclasses through onDownloadFinished. startDownloadWith registers the task with
 * DownloadManager2, attaches the holder, pauses all other downloads and then starts the task. The
 * listener uses the task's tag to find its holder for progress. On error it reports failure for
 * the game found by URL. On completion it removes the task and starts
 * GameResourceManager.download, whose success and failure consumers call back into
 * onDownloadFinished.
 */
package com.melratec.game.main.page.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.melratec.game.main.page.room.GameListAdapter;

import java.io.File;

/**
 * 用于下载游戏资源的 adapter
 */
public abstract class GameDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Each callback looks up the holder, so events for a holder now bound to another task do not
     * reach it; errors and completions still reach the task's game.
     */
    public FileDownloadListener downloadListener = new FileDownloadSampleListener() {

        @Override
        protected final void pending(BaseDownloadTask task,
                               int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            // The holder is used only when it is the task's tag and its taskId still equals the
            // task id.
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            viewHolder.onProgress(soFarBytes, totalBytes);
        }

        @Override
        protected final void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
        }

        @Override
        protected final void connected(BaseDownloadTask task,
                               String etag, boolean fromBeginning, int soFarBytes, int totalBytes) {
            super.connected(task, etag, fromBeginning, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
        }

        @Override
        protected final void progress(BaseDownloadTask task,
                               int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            viewHolder.onProgress(soFarBytes, totalBytes);
        }

        private DownloadViewHolder getViewHolder(BaseDownloadTask task){
            DownloadViewHolder viewHolder = (DownloadViewHolder) task.getTag();
            if (viewHolder == null) {
                return null;
            }

            if (viewHolder.taskId != task.getId()) {
                return null;
            }
            return viewHolder;
        }

        @Override
        protected final void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // Failure is reported before the holder lookup, so it is delivered even when no holder
            // matches.
            GameBean failedBean = findBeanByDownloadTask(task);
            if (failedBean != null) {
                failedBean.setCurrentDownloading(false);
                onDownloadFinished(false, failedBean, null);
            }
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            // On error, game list holders also clear their own bean's downloading flag.
            if (viewHolder instanceof GameListAdapter.GameViewHolder) {
                ((GameListAdapter.GameViewHolder) viewHolder).gameBean.setCurrentDownloading(false);
            }
        }

        @Override
        protected final void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected final void completed(BaseDownloadTask task) {
            super.completed(task);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder != null)
                viewHolder.onComplete();

            // remove task
            DownloadManager2.getInstance().removeTask(task.getId());

            // download game resource
            GameBean bean = findBeanByDownloadTask(task);
            // With no game matching the task URL, a failure with a null bean is reported; in debug
            // builds findBeanByDownloadTask throws before this point.
            if (bean == null) {
                onDownloadFinished(false, null, null);
                return;
            }
            if (bean != null) {
                // The second stage runs through GameResourceManager, and its outcome reaches
                // onDownloadFinished through the two consumer classes.
                GameResourceManager.getInstance().download(bean, new DownloadSuccessCallback(GameDownloadAdapter.this, bean), new DownloadFailureCallback(GameDownloadAdapter.this, bean));
            }

        }
    };

    private GameBean findBeanByDownloadTask(BaseDownloadTask task) {
        // Linear scan over all games, returning the first whose resource URL equals the task URL;
        // games with a null URL are skipped.
        for (GameBean gameBean : GameDataLoader.getInstance().getAllGames()) {
            if (gameBean.getResourceUrl() != null && gameBean.getResourceUrl().equals(task.getUrl())) {
                return gameBean;
            }
        }
        if (AppLog.isDebugEnabled()) {
            // In debug builds an unmatched URL throws an Error instead of returning null.
            throw new Error("Don't find GameBean by DownloaTask URL:" + task.getUrl());
        }
        return null;
    }

    private GameBean currentBean;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public abstract void onDownloadFinished(boolean success, GameBean bean, File gamePath);

    public abstract void attachViewHolder(DownloadViewHolder viewHolder);

    public final void startDownload(GameBean bean, final DownloadViewHolder viewHolder) {
        startDownloadWith(bean, viewHolder, downloadListener);
    }

    public final void startDownloadWith(GameBean bean, final DownloadViewHolder viewHolder, FileDownloadListener listener) {
        this.currentBean = bean;

        // The file goes to the game's download path, with at most about 100 progress callbacks for
        // the whole download.
        BaseDownloadTask task = FileDownloader.getImpl().create(bean.getResourceUrl())
                .setPath(bean.getDownloadPath())
                .setCallbackProgressTimes(100)
                .setListener(listener);

        // Order: register the task, attach the holder, pause all downloads, then start this task
        // with task.start().
        DownloadManager2.getInstance().addTask(task);

        attachViewHolder(viewHolder);

        // 暂停其他下载
        DownloadManager2.getInstance().pauseAll();

        // The task starts only after pauseAll, so pausing the other downloads does not stop it.
        task.start();
    }
}
