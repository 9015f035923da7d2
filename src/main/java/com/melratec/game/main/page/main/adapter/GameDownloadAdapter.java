package com.melratec.game.main.page.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.drarivik.log.AppLog;
import com.liulishuo.filedownloader.i_2;
import com.liulishuo.filedownloader.n;
import com.liulishuo.filedownloader.s;

import java.io.File;

/**
 * 用于下载游戏资源的 adapter
 */
public abstract class GameDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Each callback first looks up the holder and stops if there is none, so events for a holder
     * now bound to another task are dropped.
     */
    public i_2 downloadListener = new n() {

        @Override
        protected final void a(com.liulishuo.filedownloader.a_2 task,
                               int soFarBytes, int totalBytes) {
            super.a(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            viewHolder.onProgress(soFarBytes, totalBytes);
        }

        @Override
        protected final void b(com.liulishuo.filedownloader.a_2 task) {
            super.b(task);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
        }

        @Override
        protected final void a(com.liulishuo.filedownloader.a_2 task,
                               String etag, boolean fromBeginning, int soFarBytes, int totalBytes) {
            super.a(task, etag, fromBeginning, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
        }

        @Override
        protected final void b(com.liulishuo.filedownloader.a_2 task,
                               int soFarBytes, int totalBytes) {
            super.b(task, soFarBytes, totalBytes);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            viewHolder.onProgress(soFarBytes, totalBytes);
        }

        // Returns the holder from task.u() only while its taskId equals task.e(); a recycled
        // holder showing another download yields null.
        private DownloadViewHolder getViewHolder(com.liulishuo.filedownloader.a_2 task){
            DownloadViewHolder viewHolder = (DownloadViewHolder) task.u();
            if (viewHolder == null) {
                return null;
            }

            if (viewHolder.taskId != task.e()) {
                return null;
            }
            return viewHolder;
        }

        @Override
        protected final void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
            super.a(task, e);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            // On error, only game list holders clear the bean's downloading flag.
            if (viewHolder instanceof GameListAdapter.GameViewHolder) {
                ((GameListAdapter.GameViewHolder) viewHolder).gameBean.setCurrentDownloading(false);
            }
        }

        @Override
        protected final void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            super.c(task, soFarBytes, totalBytes);
        }

        @Override
        protected final void a(com.liulishuo.filedownloader.a_2 task) {
            // On completion the holder finishes, the task leaves DownloadManager2, then the bean's
            // game resource is fetched; its outcome reaches onDownloadFinished through the success
            // or failure callback.
            super.a(task);
            DownloadViewHolder viewHolder = getViewHolder(task);
            if(viewHolder == null)
                return;
            viewHolder.onComplete();

            // remove task
            DownloadManager2.getInstance().removeTask(task.e());

            // download game resource
            GameBean bean = findBeanByDownloadTask(task);
            // A task URL matching no game reports failure with a null bean and path.
            if (bean == null) {
                onDownloadFinished(false, null, null);
                return;
            }
            if (bean != null) {
                GameResourceManager.getInstance().download(bean, new DownloadSuccessCallback(GameDownloadAdapter.this, bean), new DownloadFailureCallback(GameDownloadAdapter.this, bean));
            }

        }
    };

    /**
     * Matches the task URL against all loaded games' resource URLs; the first match wins. With
     * debug logging on, a miss throws an Error instead of returning null.
     */
    private GameBean findBeanByDownloadTask(com.liulishuo.filedownloader.a_2 task) {
        for (GameBean gameBean : GameDataLoader.getInstance().getAllGames()) {
            if (gameBean.getResourceUrl() != null && gameBean.getResourceUrl().equals(task.f())) {
                return gameBean;
            }
        }
        if (AppLog.isDebugEnabled()) {
            throw new Error("Don't find GameBean by DownloaTask URL:" + task.f());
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
        // Uses the shared downloadListener.
        startDownloadWith(bean, viewHolder, downloadListener);
    }

    public final void startDownloadWith(GameBean bean, final DownloadViewHolder viewHolder, i_2 listener) {
        // Overwritten on every start, so only the latest bean is kept.
        this.currentBean = bean;

        s.a();

        com.liulishuo.filedownloader.a_2 task = s.a(bean.getResourceUrl())
                .a(bean.getDownloadPath())
                .a(100)
                .a(listener);

        // Order: register the task, attach the holder, pause all downloads, then start this task
        // with task.c().
        DownloadManager2.getInstance().addTask(task);

        attachViewHolder(viewHolder);

        // 暂停其他下载
        DownloadManager2.getInstance().pauseAll();

        task.c();
    }
}
