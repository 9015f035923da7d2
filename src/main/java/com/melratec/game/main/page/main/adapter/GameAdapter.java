package com.melratec.game.main.page.main.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.PKBeans;
import com.melratec.game.main.page.main.adapter.download.DownloadManager2;
import com.melratec.game.main.page.main.adapter.pk.PkDataObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of game tiles inside one home card. A tap selects the tile; a Cocos game that is not
 * downloaded (or is outdated) is downloaded first, with progress on the tile, and the item callback
 * hears the result. Tiles of the PK card (viewType 2) also show the game's PK round from the PK data.
 */
public final class GameAdapter extends GameListAdapter implements PkDataObserver {
    /**
     * The card's code (1 to 4); it is passed on as the view type and play mode of a tap.
     */
    public int viewType;
    private final RecyclerView recyclerView;
    private final HomeGamePage page;
    private List<PKBeans.PKBean> pkData = new ArrayList<>();

    public GameAdapter(Context context, RecyclerView recyclerView, HomeGamePage page) {
        super(context, null);
        this.recyclerView = recyclerView;
        this.page = page;
    }

    public void setItemCallback(HomeGamePage.GameItemListener listener) {
        setClickListener(listener);
    }

    public void setData(List<GameBean> games, boolean animate, DiffUtil.DiffResult diffResult) {
        updateItems(games, animate, diffResult);
    }

    public void setPkData(List<PKBeans.PKBean> beans) {
        pkData = beans == null ? new ArrayList<PKBeans.PKBean>() : beans;
        notifyDataSetChanged();
    }

    @Override
    public void onPKDataChanged(final List<PKBeans.PKBean> beans) {
        // Observers may be called from a worker thread; the list is changed on the UI thread.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setPkData(beans);
            }
        });
    }

    private PKBeans.PKBean pkBeanOf(GameBean bean) {
        for (PKBeans.PKBean pkBean : pkData) {
            if (pkBean.getGameid() == bean.getGameid()) {
                return pkBean;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_game_item, parent, false);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TileHolder tile = (TileHolder) holder;
        final GameBean bean = getItem(position);
        if (bean == null) {
            return;
        }
        Glide.with(context).load(bean.getAvatar()).into(tile.icon);
        tile.title.setText(bean.getTitle());
        PKBeans.PKBean pkBean = viewType == 2 ? pkBeanOf(bean) : null;
        if (pkBean != null) {
            tile.info.setText(pkBean.getTimes() + "/" + pkBean.getMax_times());
        } else {
            tile.info.setText(String.valueOf(bean.getOnline_count()));
        }
        bindDownloadState(bean, tile, position);
        tile.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = tile.getAdapterPosition();
                // Taps during this tile's download are ignored.
                if (bean.isDownloadingShow() && tile.progress.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemSelected(recyclerView, adapterPosition, bean, viewType);
                }
                if (bean.isCocosGame() && (!GameResourceManager.getInstance().isDownloaded(bean)
                        || GameResourceManager.getInstance().needsUpdate(bean))) {
                    startDownload(bean, tile);
                    tile.onStatus(bean.getClr());
                    bean.setCurrentDownloading(true);
                } else if (clickListener != null) {
                    clickListener.onPlayClicked(bean, viewType, viewType);
                }
            }
        });
    }

    @Override
    public void attachViewHolder(DownloadViewHolder viewHolder) {
        DownloadManager2.getInstance().updateViewHolder(viewHolder.taskId, viewHolder);
    }

    static final class TileHolder extends DownloadViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView info;
        final ProgressBar progress;

        TileHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.game_tile_icon);
            title = (TextView) itemView.findViewById(R.id.game_tile_title);
            info = (TextView) itemView.findViewById(R.id.game_tile_info);
            progress = (ProgressBar) itemView.findViewById(R.id.game_tile_progress);
        }

        @Override
        public void onProgress(long soFarBytes, long totalBytes) {
            progress.setVisibility(View.VISIBLE);
            progress.setMax(100);
            progress.setProgress(totalBytes <= 0 ? 0 : (int) (soFarBytes * 100 / totalBytes));
        }

        @Override
        public void onStatus(String status) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReset() {
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onComplete() {
            progress.setProgress(100);
        }
    }
}
