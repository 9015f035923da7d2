/*
 * Loads the first page of games for MoreGamesPage and holds the two Retrofit calls the page uses.
 * The constructor sets the page's presenter field to itself, so the page can reach
 * loadInitialGames, parseGames and loadMoreCall. loadInitialGames posts the page-1 request. A
 * successful response is filtered by data presence, SDK level and game type, then replaces the
 * adapter list and the page's totalPages. onLeave cancels any call still running.
 */
package com.melratec.game.main.page.moregames;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.main.data.GameAPI;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.net.api.ApiClient;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 游戏列表页
 */
public final class MoreGamesPresenter extends PagePresenter {

    private final String tag = "MoreGamesPresenter";

    MoreGamesPage moreGamesPage;

    /**
     * Holds only the page-1 request, which is cancelled whenever a new one starts.
     */
    private Call<ApiResponse<JsonObject>> initialCall;

    /**
     * Package-private because the page's onLoadMore writes it, and onLeave here cancels it.
     */
    Call<ApiResponse<JsonObject>> loadMoreCall;

    public MoreGamesPresenter(MoreGamesPage page) {
        super(page);
        this.moreGamesPage = page;
        // Must run before the page's attach, which calls presenter.loadInitialGames.
        this.moreGamesPage.presenter = this;
    }


    @Override
    public final Class getPageClass() {
        return MoreGamesArgs.class;
    }

    public static class MoreGamesArgs extends ScreenHolder {}

    /**
     * The returned list is the same object the callback fills later, and it is never filled before
     * the response arrives.
     */
    final ArrayList<GameBean> loadInitialGames() {
        // An AtomicInteger is used as a mutable holder so the anonymous callback can write to it.
        final AtomicInteger totalPages = new AtomicInteger();
        if (initialCall != null && !initialCall.isCanceled())
            initialCall.cancel();
        final ArrayList<GameBean> games = new ArrayList<>();
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        final GameAPI gameAPI = ApiClient.createService(GameAPI.baseUrl, GameAPI.class);
        JsonObject body = new JsonObject();
        try {
            body.addProperty("st", 1);
            JsonObject data = new JsonObject();
            data.addProperty("page", 1);
            data.addProperty("limit", 10);
            JsonObject query = new JsonObject();
            query.addProperty("tabid", 0);
            data.add("query", query);
            body.add("data", data);
        } catch (Exception e) {
            AppLog.error(tag, e.getMessage());
        }
        initialCall = gameAPI.getGames(RequestBody.create(MediaType.parse("Content-Type, application/json"), body.toString()));
        initialCall.enqueue(new Callback<ApiResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<ApiResponse<JsonObject>> call,
                    Response<ApiResponse<JsonObject>> response) {
                if (response != null && response.raw().isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    JsonObject bodyObject = response.body().data;
                    if (bodyObject != null) {
                        games.clear();
                        ArrayList<GameBean> initialGames = parseGames(bodyObject.getAsJsonArray("page_data"));
                        // A response without page_num makes count null, so getAsInt throws inside
                        // the callback.
                        JsonElement count = bodyObject.get("page_num");
                        int total = count.getAsInt();
                        totalPages.set(total);
                        for (GameBean game : initialGames) {
                            if (game.getGame_data() == null || Build.VERSION.SDK_INT < game.getGame_data().getSdkVer()) {
                                continue;
                            }
                            if (game.isCocosSingleGame() || game.isH5InstantGame()) {
                                games.add(game);
                            }
                        }
                    }
                    // If data was null, pageCount is still 0. The page then gets totalPages 0 and
                    // an empty list, so onLoadMore's check 1 <= 0 fails and no further page is
                    // requested.
                    int pageCount = totalPages.get();
                    if (games != null) {
                        moreGamesPage.totalPages = pageCount;
                        // The list object is handed over, not copied, so later load-more results
                        // are appended to this same list.
                        moreGamesPage.adapter.games = games;
                        moreGamesPage.adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<JsonObject>> call,
                    Throwable t) {
                // A failed request only logs, leaving the adapter empty and totalPages at its
                // default.
                AppLog.debug(tag, "request initial games onFailure" + t.getMessage());
            }
        });
        return games;
    }

    @Override
    public final void onLeave() {
        if (loadMoreCall != null && !loadMoreCall.isCanceled())
            loadMoreCall.cancel();
        if (initialCall != null && !initialCall.isCanceled())
            initialCall.cancel();
        super.onLeave();
    }

    /**
     * Gson maps the array to GameBean objects. Malformed JSON is logged and gives an empty list,
     * not an exception.
     */
    final ArrayList<GameBean> parseGames(JsonArray parsedJSON) {
        ArrayList<GameBean> nodes = new ArrayList<>();

        try {
            Gson gson = new Gson();
            nodes.addAll((List<? extends GameBean>) gson.fromJson(parsedJSON, new TypeToken<List<GameBean>>() {
            }.getType()));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            AppLog.error("slog_zd", " parseData error : " + e.getMessage());
        }
        return nodes;
    }
}
