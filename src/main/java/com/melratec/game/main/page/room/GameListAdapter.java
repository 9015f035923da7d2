/*
 * Shows games in the chat input pad as icon-and-name cells. A click either reports the game
 * through OnGameClickListener or, for a cocos game that is missing or outdated, starts its
 * download and shows a progress bar first. Only the last click-started download is tracked through
 * pendingPosition and pendingHolder; the next click clears that game's downloading flag and resets
 * its cell. When a download ends, onDownloadFinished resets the visible cell and, on success,
 * hands the game to the listener. Each holder keeps the adapter and its position from
 * onBindViewHolder, and the click and reattach code read them.
 */
package com.melratec.game.main.page.room;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.widget.TimerProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

import ks.cm.antivirus.common.ui.RoundImageView;

/**
 * 游戏列表适配器
 */

public final class GameListAdapter extends com.melratec.game.main.page.main.adapter.GameListAdapter {
    
    /**
     * May be null; clicks then still start downloads but report no selection.
     */
    public OnGameClickListener listener;
    
    /**
     * -1 means no click has started a download; being private, it changes only in the click
     * handler below.
     */
    private int pendingPosition = -1;
    /**
     * A weak reference, so a discarded cell is not kept alive by the adapter.
     */
    private WeakReference<GameViewHolder> pendingHolder = new WeakReference<>(null);
    
    /**
     * Empty until onAttachedToRecyclerView runs; until then onDownloadFinished skips resetting a
     * cell.
     */
    private WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
    
    public GameListAdapter(Context context) {
        super(context, null);
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_input_pad_menu_item, parent, false);
        return new GameViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameListAdapter.GameViewHolder viewHolder = (GameListAdapter.GameViewHolder) holder;
        // The click listener is built once in the holder's constructor, so it reads the adapter
        // and position stored here on every bind.
        viewHolder.adapter = this;
        viewHolder.position2 = position;
        GameBean gameBean = viewHolder.adapter.getItem(viewHolder.position2);
        viewHolder.gameBean = gameBean;
        if (gameBean != null) {
            Glide.with(MelraTecApplication.getInstance())
                .load(gameBean.getAvatar())
                .into(viewHolder.icon);
            
            viewHolder.nameText.setText(gameBean.getTitle());
        }
        
        bindDownloadState(getItem(position), viewHolder, position);
    }
    
    @Override
    public void attachViewHolder(DownloadViewHolder item) {
        // Registers this holder with DownloadManager2 under its task id, so download callbacks
        // reach the cell currently showing that task.
        DownloadManager2.getInstance().updateViewHolder(item.taskId, item);
    }
    
    @Override
    public void onDownloadFinished(boolean success, GameBean detail, File output) {
        super.onDownloadFinished(success, detail, output);
        // The downloading flag is cleared whether or not the download succeeded.
        detail.setCurrentDownloading(false);
        
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView != null) {
            // A game that is not found or is off-screen gives no holder, so no cell is reset.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(indexOf(detail));
            if (viewHolder != null) {
                if (viewHolder instanceof GameViewHolder) {
                    // 复位
                    ((GameViewHolder) viewHolder).onReset();
                }
            }
        }
        
        // Only a successful download selects the game; a failure just resets the cell.
        if (success && listener != null) {
            listener.onGameSelected(detail);
        }
    }
    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        GameViewHolder viewHolder = (GameViewHolder) holder;
        // Restores the progress bar from the game's state when a cell scrolls back into view,
        // using the position from its last bind.
        GameBean gameBean = viewHolder.adapter.getItem(viewHolder.position2);
        if (gameBean.isDownloadingShow()) {
            viewHolder.onStatus(gameBean.getClr());
        } else {
            viewHolder.onReset();
        }
    }
    
    /**
     * 游戏点击事件
     */
    public interface OnGameClickListener {
        
        /**
         * 游戏点击
         */
        void onGameSelected(GameBean gameBean);
    }
    
    public static final class GameViewHolder extends DownloadViewHolder {
        
        RoundImageView icon;
        
        TextView nameText;
        
        TimerProgressBar progressBar;
        
        GameListAdapter adapter;
        
        /**
         * Adapter position at the last bind, read by the click listener and by
         * onViewAttachedToWindow.
         */
        int position2;

        /**
         * The game bound last; the download listener clears its downloading flag on error.
         */
        public GameBean gameBean;
        
        public GameViewHolder(View itemView) {
            super(itemView);
            icon = (RoundImageView) itemView.findViewById(org.cocos2dx.lib.R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
            progressBar = (TimerProgressBar) itemView.findViewById(R.id.progress_bar);
            
            icon.setMode(1);
            icon.setType(2);
            icon.setBorderRadius(12);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameListAdapter listAdapter = adapter;
                    int position = position2;
                    GameViewHolder holder = GameViewHolder.this;
                    
                    final GameBean bean = listAdapter.getItem(position);
                    // Clicks are ignored while this game is downloading and its bar is visible.
                    if (bean.isDownloadingShow() && holder.progressBar.getVisibility() == View.VISIBLE) {
                        // 过滤下载过程中的点击
                        return;
                    }
                    
                    // Clears the previous pending game first; clicking that same game again clears
                    // its flag and then sets it again below.
                    if (adapter.pendingPosition >= 0) {
                        // 取消之前的bean标记
                        adapter.getItem(adapter.pendingPosition).setCurrentDownloading(false);
                        // 复位
                        RecyclerView.ViewHolder vh = adapter.pendingHolder.get();
                        if (vh != null) {
                            ((GameViewHolder) vh).onReset();
                        }
                    }
                    
                    // Non-cocos games need no download and go straight to the listener.
                    if (bean.isCocosGame()) {
                        if (!GameResourceManager.getInstance()
                            .isDownloaded(bean) || GameResourceManager.getInstance()
                            .needsUpdate(bean)) {
                            //如果未下载，开始下载
                            adapter.startDownload(bean, holder);
                            //更新UI
                            holder.onStatus(bean.getClr());
                            // Recorded as the single pending download, so the next click can undo
                            // its flag and cell state.
                            bean.setCurrentDownloading(true);
                            adapter.pendingPosition = position;
                            adapter.pendingHolder = new WeakReference<>(holder);
                        } else if (adapter.listener != null && holder.progressBar.getVisibility() != View.VISIBLE) {
                            //已经下载，进行游戏
                            adapter.listener.onGameSelected(bean);
                        }
                    } else if (adapter.listener != null) {
                        adapter.listener.onGameSelected(bean);
                    }
                }
            });
        }
        
        @Override
        public void onProgress(long current, long total) {
            progressBar.setMax(100);
            // For example, 512 of 2048 bytes gives 0.25 × 100 = 25. A total of 0 makes the float
            // division NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
            progressBar.setProgress((int) ((float) current / (float) total * 100));
        }
        
        @Override
        public void onComplete() {
            //无需处理
        }
        
        @Override
        public void onStatus(String status) {
            // The status text is not shown; any status only makes the progress bar visible.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onReset() {
            // Hides the progress bar; used after a download ends, when another cell's download
            // replaces it and when a cell reattaches idle.
            progressBar.setVisibility(View.GONE);
        }
        
        @Override
        public void onDetach() {
            //不处理
        }
    }
}
