package com.melratec.game.main.room.choosegame;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.HomeCardManager;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.GameListAdapter;
import com.melratec.game.main.page.main.adapter.GameAdapter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.room.battlewait.BattleWaitController;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.security.NetworkUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseGamePage extends AbstractPage{
    private int currentPosition = -1;
    private GameBean currentGame;
    private Activity activity;
    private boolean destroyed = false;

    @BindView(R.id.choose_game_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.title_bar_img)
    ImageView mTitleBarImg;

    private HomeGamePage.GameItemListener itemListener = new HomeGamePage.GameItemListener() {
        @Override
        public void onPlayClicked(GameBean game, final int position,int times) {
            if (NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                BattleWaitController.BattleWaitParams params = new BattleWaitController.BattleWaitParams(game);
                Router.getInstance().goTo(params);
            } else {
                NetworkUtils.showNetworkUnavailablePopup(activity);
            }
        }

        @Override
        public void onItemSelected(final RecyclerView rv, int pos, GameBean item,int times) {
            if (mRecyclerView != null) {
                final DownloadViewHolder holder = (DownloadViewHolder) mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    holder.onReset();
                }

                if (currentGame != null){
                    currentGame.setCurrentDownloading(false);
                }
            }
            currentPosition = pos;
            currentGame = item;
        }

        @Override
        public void onDownloadResult(boolean success, GameBean bean,File file) {
            if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                NetworkUtils.showNetworkUnavailablePopup(activity);
                return;
            }
            if (destroyed) {
                return;
            }
            BattleWaitController.BattleWaitParams params = new BattleWaitController.BattleWaitParams(bean);
            Router.getInstance().goTo(params);
        }
    };

    private GameListAdapter adapter;
    public ChooseGamePage(ViewGroup container,Activity activity) {
        super(container);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_choose_game;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);
        mTitleBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (component != null){
                    Router.getInstance().goBack();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Activity activity = this.activity;
        List<GameBean> gameBeans = new ArrayList<>();
        TypedBean typedBean = HomeCardManager.getInstance().tabs.get(2);
        if (typedBean != null && typedBean.value != null && typedBean.value instanceof ArrayList){
            gameBeans = (List<GameBean>) typedBean.value;
        }
        adapter = new GameAdapter(activity, mRecyclerView, null);
        adapter.setItems(gameBeans);
        adapter.setClickListener(itemListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity.getApplicationContext()));
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dpToPx(15.0F))); // dp
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (currentGame != null) {
            currentGame.setCurrentDownloading(false);
            currentGame = null;
            final DownloadViewHolder holder = (DownloadViewHolder) mRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (holder != null) {
                holder.onReset();
            }
        }
        currentPosition = 0;
        FileDownloader.getImpl().pauseAll();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public ChooseGameComponent component;

    public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final boolean lastPosition = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
            if (lastPosition) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing;
            }
        }
    }
}
