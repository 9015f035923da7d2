/*
 * Base adapter for lists of GameBean rows that show download state. The list is swapped either
 * wholesale with notifyDataSetChanged or through a precomputed DiffResult. bindDownloadState ties
 * a DownloadViewHolder to its download task and sets its display first from the bean and then from
 * the download service's live status. When a download ends, onDownloadFinished reports the result
 * to the click listener and resets the holder last passed to bindDownloadState. This class creates
 * and binds no rows itself: onCreateViewHolder returns null and the two-argument onBindViewHolder
 * is empty.
 */
package com.melratec.game.main.page.main.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends GameDownloadAdapter {
    protected List<GameBean> items;
    protected final Context context;
    protected HomeGamePage.GameItemListener clickListener;
    protected DownloadViewHolder currentHolder;               // 最近绑定下载状态的 ViewHolder

    /**
     * A null list leaves the empty list in place, so getItemCount and getItem never see null.
     */
    public GameListAdapter(Context context, List<GameBean> items) {
        this.items = new ArrayList<>();
        this.context = context;
        if (items != null) {
            this.items = items;
        }
    }

    public final void setItems(List<GameBean> items) {
        updateItems(items, false, null);
    }

    /**
     * A null list is ignored. With useDiff, diffResult must be non-null and computed from the
     * current list to the new one, because it is applied to the adapter after the new list is
     * swapped in.
     */
    public final void updateItems(List<GameBean> items, boolean useDiff, DiffUtil.DiffResult diffResult) {
        if (items == null)
            return;
        if (useDiff) {
            this.items = items;
            AdapterListUpdater updater = new AdapterListUpdater(this);
            diffResult.dispatchUpdatesTo(updater);
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public final void setClickListener(HomeGamePage.GameItemListener listener) {
        this.clickListener = listener;
    }

    /**
     * Order matters: the holder first takes the bean's own display state, and only when the
     * download service is connected is that replaced by the live status. Pending, started or
     * connected show progress from the manager's byte counts. Otherwise, if the target file or its
     * temp file exists, an invalid status resets the holder, progress shows progress and any other
     * status detaches it. With neither file present the holder detaches.
     */
    public final void bindDownloadState(GameBean gameBean, DownloadViewHolder holder, int position) {
        currentHolder = holder;
        holder.taskId = gameBean.getDownloadId();
        holder.position = position;

        // Hands the holder to the download manager under its task id before any state is shown.
        DownloadManager2.getInstance().updateViewHolder(holder.taskId, holder);
        if (gameBean.isDownloadingShow()) {
            holder.onStatus(gameBean.getClr());
        } else {
            holder.onReset();
        }

        if (DownloadManager2.getInstance().isServiceConnected()) {
            int status = DownloadManager2.getInstance().getStatus(gameBean.getDownloadId(), gameBean
                    .getDownloadPath());
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                long totalBytes = DownloadManager2.getInstance().getTotalBytes(gameBean.getDownloadId());
                long soFarBytes = DownloadManager2.getInstance().getSoFarBytes(gameBean.getDownloadId());
                holder.onProgress(soFarBytes, totalBytes);
            } else if (new File(gameBean.getDownloadPath()).exists() || new File(com.liulishuo.filedownloader
                    .util.FileDownloadUtils.getTempPath(gameBean.getDownloadPath())).exists()) {
                // 文件已存在
                if (DownloadManager2.getInstance().isInvalid(status)) {
                    holder.onReset();
                } else if (status == FileDownloadStatus.progress) {
                    long totalBytes = DownloadManager2.getInstance().getTotalBytes(gameBean.getDownloadId());
                    long soFarBytes = DownloadManager2.getInstance().getSoFarBytes(gameBean.getDownloadId());
                    holder.onProgress(soFarBytes, totalBytes);
                } else {
                    long totalBytes = DownloadManager2.getInstance().getTotalBytes(gameBean.getDownloadId());
                    long soFarBytes = DownloadManager2.getInstance().getSoFarBytes(gameBean.getDownloadId());
                    holder.onDetach();
                }
            } else {
                holder.onDetach();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }


    public final GameBean getItem(int position) {
        // Positions past the end give null instead of throwing.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Compares by reference, so a GameBean that is equal but is a different instance yields -1.
     */
    public final int indexOf(GameBean gameBean) {
        if (gameBean == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == gameBean) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDownloadFinished(boolean success, GameBean gameBean, File downloadFile) {
        if (clickListener != null) {
            clickListener.onDownloadResult(success, gameBean, downloadFile);
        }
        if (currentHolder != null) {
            currentHolder.onReset();
        }
    }

    @Override
    public void attachViewHolder(DownloadViewHolder viewHolder) {
    }
}
