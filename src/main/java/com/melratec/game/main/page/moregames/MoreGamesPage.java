/*
 * Shows the full game list with pull-up paging. attach wires the title bar back button, creates
 * the adapter and has MoreGamesPresenter fetch page 1, whose response replaces adapter.games and
 * totalPages. Each pull-up then requests the next page in onLoadMore, filters the results the same
 * way and appends them. currentPage, totalPages and the static hasMore flag together decide
 * whether a request is made and which footer text appears. Tapping a row or its play button
 * launches the game through the Cocos loader, the H5 launcher or the plain launcher, depending on
 * the game's type.
 */
package com.melratec.game.main.page.moregames;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.alterel.security.util.NetworkUtil;
import com.alterel.security.util.ScreenUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melratec.game.GameLoadingActivity;
import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.data.GameResultUploader;
import com.melratec.game.main.game.cocos2d.util.GameLauncher;
import com.melratec.game.main.game.resmanager.GameResourceManager;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.main.adapter.DownloadViewHolder;
import com.melratec.game.main.page.main.adapter.GameListAdapter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.security.NetworkUtils;
import com.drarivik.log.AppLog;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ks.cm.antivirus.common.ui.RoundImageView;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MoreGamesPage extends AbstractPage {

    @BindView(R.id.more_games_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.titlebar_text)
    TextView mTitleText;

    @BindView(R.id.title_bar_img)
    ImageView mTitleBarImg;

    /**
     * Created in attach. The presenter replaces its list on page 1, and onLoadMore appends to it.
     */
    MoreGamesPage.GameAdapter adapter;

    /**
     * Assigned by MoreGamesPresenter's constructor, so that presenter must exist before attach
     * calls loadInitialGames.
     */
    MoreGamesPresenter presenter;

    /**
     * Stays at 4 until the page-1 response overwrites it with page_num. A null data object in that
     * response sets it to 0.
     */
    int totalPages = 4;

    /**
     * Page last requested. It starts at 1 because the presenter loads page 1, and onLeave resets
     * it.
     */
    int currentPage = 1;

    private LinearLayoutManager layoutManager;

    private Call<ApiResponse<Object[]>> initialCall;

    private Call<ApiResponse<Object[]>> loadMoreCall;

    /**
     * Static, so it is shared by every instance and keeps its value between visits. A page that
     * adds games sets it true, and a successful page left empty after filtering sets it false.
     */
    static AtomicBoolean hasMore = new AtomicBoolean(true);

    Activity activity;

    public MoreGamesPage(ViewGroup parent, Activity activity) {
        super(parent);
        this.activity = activity;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        mTitleText.setText(R.string.game_all_title);
        mTitleBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().goBack();
            }
        });
        // The adapter must exist before the page-1 request, because that request's callback writes
        // into adapter.games.
        adapter = new MoreGamesPage.GameAdapter(this.activity);

        mRecyclerView.setAdapter(adapter);

        // The request is asynchronous, so the list shows up later from the callback, and the
        // returned list is not used here.
        presenter.loadInitialGames();

        layoutManager = new LinearLayoutManager(this.activity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this.activity,
                ScreenUtil.dpToPx(1.0F), this.activity.getResources().getColor(R.color.divider_color)));
        mRecyclerView.setHasFixedSize(true);

        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this.activity)
                .setSpinnerStyle(SpinnerStyle.Scale));
        mRefreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        mRefreshLayout.resetNoMoreData();
        // Every footer status message below is written into the view with id 1 inside the refresh
        // layout.
        final TextView statusText = (TextView) mRefreshLayout.getLayout().findViewById(1);
        mRefreshLayout.getLayout().findViewById(3);
        // Written when loading starts and read in onFooterFinish, so a network error shown there
        // reflects the state at the start of the load.
        final AtomicBoolean networkOk = new AtomicBoolean(true);

        //监听下拉，上拉状态
        mRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onStateChanged(RefreshLayout layout, RefreshState oldState,
                    RefreshState newState) {
                switch (newState) {
                    case None:
                    case PullUpToLoad:
                        break;
                    case Loading:
                    case LoadReleased:
                        statusText.setText(R.string.game_loading);
                        // Connectivity is sampled here, when the load begins, rather than when the
                        // request completes.
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            networkOk.set(false);
                        } else {
                            networkOk.set(true);
                        }
                        break;
                    case ReleaseToLoad:
                        statusText.setText("release");
                        break;
                    case Refreshing:
                        statusText.setText("refreshing");
                        break;
                }
            }

            @Override
            public void onLoadMore(final RefreshLayout layout) {
                // Trace with totalPages 4: pulls request pages 2, 3 and 4. After page 4,
                // onFooterFinish lifts currentPage to 5, so the next pull fails this check and
                // only finishes the footer.
                if (currentPage <= totalPages) {
                    currentPage += 1;
                    final MoreGamesPresenter moreGamesPresenter = presenter;
                    int nextPage = currentPage;
                    // Cancels any load-more still running, so only the newest page's response
                    // appends rows.
                    if (moreGamesPresenter.loadMoreCall != null && !moreGamesPresenter.loadMoreCall.isCanceled()) {
                        moreGamesPresenter.loadMoreCall.cancel();
                    }
                    // A fresh list per request, so rows from a cancelled request cannot leak into
                    // this page's results.
                    final ArrayList<GameBean> games = new ArrayList<>();
                    ApiClient apiClient = ApiClient.Holder.INSTANCE;
                    final GameAPI gameAPI = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
                    JsonObject body = new JsonObject();
                    try {
                        // The body is {"st":1,"data":{"page":n,"limit":10,"query":{"tabid":0}}},
                        // the same as the presenter's page-1 request apart from the page number.
                        body.addProperty("st", 1);
                        JsonObject data = new JsonObject();
                        data.addProperty("page", nextPage);
                        data.addProperty("limit", 10);
                        JsonObject query = new JsonObject();
                        query.addProperty("tabid", 0);
                        data.add("query", query);
                        body.add("data", data);
                    } catch (Exception e) {
                        AppLog.error("MoreGamesPresenter", e.getMessage());
                    }
                    // The call is stored on the presenter so the presenter's onLeave can reach it.
                    moreGamesPresenter.loadMoreCall = gameAPI.getGames(RequestBody.create(MediaType.parse("Content-Type, application/json"), body.toString()));
                    moreGamesPresenter.loadMoreCall.enqueue(new Callback<ApiResponse<JsonObject>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<JsonObject>> call,
                                Response<ApiResponse<JsonObject>> response) {
                            // When the HTTP status, the body or its success flag fails, hasMore is
                            // left unchanged and only the footer is finished.
                            if (response != null && response.raw().isSuccessful() && response.body() != null && response.body().isSuccess()) {
                                JsonObject bodyObject = response.body().data;
                                if (bodyObject != null) {
                                    games.clear();
                                    for (GameBean game : moreGamesPresenter.parseGames(bodyObject.getAsJsonArray("page_data"))) {
                                        // Skips games without game data or needing a newer
                                        // Android version than the device, then keeps only Cocos
                                        // single-player and H5 instant games.
                                        if (game.getGame_data() == null || Build.VERSION.SDK_INT < game.getGame_data().getSdkVer()) {
                                            continue;
                                        }
                                        if (game.isCocosSingleGame() || game.isH5InstantGame()) {
                                            games.add(game);
                                        }
                                    }
                                    MoreGamesPage.GameAdapter gameAdapter = moreGamesPresenter.moreGamesPage.adapter;
                                    // On this path the return skips the finishLoadMore below, so
                                    // the footer is finished exactly once.
                                    if (games != null && games.size() != 0) {
                                        hasMore.set(true);
                                        gameAdapter.games.addAll(games);
                                        gameAdapter.notifyDataSetChanged();
                                        layout.finishLoadMore();
                                        return;
                                    }
                                    // Even if later pages exist, a page whose every game is
                                    // filtered out also marks the end of the list.
                                    hasMore.set(false);
                                }
                            }
                            // Reached on an HTTP error, an unsuccessful body, a null data object
                            // or an empty filtered page. It stops the footer spinner in each case.
                            layout.finishLoadMore();
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<JsonObject>> call,
                                Throwable t) {
                            AppLog.debug("MoreGamesPresenter", "request more games onFailure:" + t.getMessage());
                            // A failed request only logs and stops the spinner. currentPage has
                            // already advanced, so the next pull asks for the page after.
                            layout.finishLoadMore();
                        }
                    });
                } else {
                    // Runs when no request was made.
                    layout.finishLoadMore();
                }
            }

            @Override
            public void onFooterFinish(RefreshFooter footer, boolean success) {
                super.onFooterFinish(footer, success);
                // The checks run in order: a network error first, then end of list, then success.
                if (!networkOk.get()) {
                    statusText.setText(R.string.game_neterror);
                } else {
                    // currentPage at totalPages + 1 means every page has already been requested.
                    if (!hasMore.get() || currentPage >= (totalPages + 1)) {
                        statusText.setText(R.string.game_main_bottom);
                    } else {
                        statusText.setText(R.string.game_load_succeed);
                        // This bump keeps the next pull from requesting page totalPages + 1, as in
                        // the trace in onLoadMore.
                        if (currentPage == totalPages) {
                            currentPage += 1;
                        }
                    }
                }
            }

        });
        // This check runs after the page-1 request has already been sent, and it only shows the
        // offline popup.
        if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
            NetworkUtils.showNetworkUnavailablePopup(activity);
            return;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onLeave() {
        // currentPage goes back to 1 for the next visit, but the static hasMore keeps its value.
        currentPage = 1;

        if (initialCall != null && !initialCall.isCanceled())
            initialCall.cancel();
        if (loadMoreCall != null && !loadMoreCall.isCanceled())
            loadMoreCall.cancel();

        super.onLeave();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.more_page_layout;
    }

    /**
     * The presenter swaps in a new list object for page 1, and later pages append to that same
     * list. getItemCount reads it directly.
     */
    public final static class GameAdapter extends GameListAdapter {
        public ArrayList<GameBean> games = new ArrayList<>();

        public GameAdapter(Context context) {
            super(context, null);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The base class binds first, and the fields below then overwrite the row's name,
            // count and icon.
            super.onBindViewHolder(holder, position);
            // The cast holds because onCreateViewHolder here only creates GameViewHolder.
            MoreGamesPage.GameAdapter.GameViewHolder vh = (MoreGamesPage.GameAdapter.GameViewHolder) holder;
            vh.nameView.setText(games.get(position).getTitle());
            vh.countView.setText(String.valueOf(games.get(position).getOnline_count()));
            final String avatar = games.get(position).getAvatar();
            Glide.with(MelraTecApplication.getInstance()).load(avatar).into(vh.iconView);
            // Tapping the row and tapping the play button do the same thing. A result with "0", 0
            // and an empty array is uploaded before the network check. The launch path is then
            // chosen: Cocos games that shouldUseCocos accepts open the loading activity, H5
            // instant games use launchH5Game, and the rest use launchGame with no opponent and an
            // empty room.
            vh.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameResultUploader.getInstance().uploadResult(games.get(position).getGameid(), "0", 0, new JsonArray());
                    if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                        NetworkUtils.showNetworkUnavailablePopup(MainActivity.getInstance());
                        return;
                    } else {
                        if (games.get(position).isCocosGame() && GameResourceManager.shouldUseCocos(games.get(position))) {
                            GameLoadingActivity.start(games.get(position), context);
                        } else if (games.get(position).isH5InstantGame()){
                            GameLauncher.launchH5Game(games.get(position), 0, 0, 0);
                        } else {
                            GameLauncher.launchGame(games.get(position),null,"");
                        }
                    }
                }
            });
            // Same handling as the row click above.
            vh.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameResultUploader.getInstance().uploadResult(games.get(position).getGameid(), "0", 0, new JsonArray());
                    if (!NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())) {
                        NetworkUtils.showNetworkUnavailablePopup(MainActivity.getInstance());
                        return;
                    } else {
                        if (games.get(position).isCocosGame() && GameResourceManager.shouldUseCocos(games.get(position))) {
                            GameLoadingActivity.start(games.get(position), context);
                        } else if (games.get(position).isH5InstantGame()){
                            GameLauncher.launchH5Game(games.get(position), 0, 0, 0);
                        } else {
                            GameLauncher.launchGame(games.get(position),null,"");
                        }
                    }
                }
            });
        }

        @Override
        public final int getItemCount() {
            return games.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false leaves attaching the row to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_game_recycler_item, parent, false);
            return new MoreGamesPage.GameAdapter.GameViewHolder(view);

        }

        public static final class GameViewHolder extends DownloadViewHolder {
            private TextView nameView;
            private TextView countView;
            private RoundImageView iconView;
            private RelativeLayout layout;
            private Button playButton;

            public GameViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.game_name);
                countView = (TextView) itemView.findViewById(R.id.player_count);
                iconView = (RoundImageView) itemView.findViewById(R.id.iv_icon);
                // The icon's shape and corner radius are set once per holder, not on every bind.
                iconView.setMode(1);
                iconView.setType(2);
                iconView.setBorderRadius(12);
                layout = (RelativeLayout) itemView.findViewById(R.id.all_game_layout);
                playButton = (Button) itemView.findViewById(R.id.play_game);
            }
        }

    }
}
