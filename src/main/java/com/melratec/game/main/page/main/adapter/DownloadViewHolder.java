package com.melratec.game.main.page.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于下载的 viewHolder，需要重写 {@link #onProgress(long, long)}, {@link #onComplete()}
 * 方法来更新下载进度
 */
public abstract class DownloadViewHolder extends RecyclerView.ViewHolder {

    /**
     * Compared with the task's id so download callbacks reach only the holder bound to that task.
     */
    public int taskId;

    public DownloadViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param soFarBytes  The so far downloaded bytes .
     * @param totalBytes  The total count of bytes.
     */
    public void onProgress(long soFarBytes, long totalBytes) {

    }

    public void onComplete() {

    }

    public void onStatus(String status) {

    }

    /**
     * Called by HomeGamePage on the previously selected holder when another item is selected.
     */
    public void onReset() {

    }

    int position;

    public void onDetach() {
    }
}
