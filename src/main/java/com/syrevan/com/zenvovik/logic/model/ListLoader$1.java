package com.syrevan.com.zenvovik.logic.model;

import com.melratec.game.net.api.callback.ResponseCallback;
import com.melratec.game.core.net.model.ApiResponse;

import java.util.List;

import retrofit2.Call;

/**
 * Response handler for one load call. It merges list data into the pager's cache.
 */
final class ListLoader$1 implements ResponseCallback {
    final ListLoader loader;
    final Call request;
    final boolean refresh;
    final Callbacks.SimpleCallback callback;


    ListLoader$1(final ListLoader loader, final Call request, final Callbacks.SimpleCallback callback) {
        this.loader = loader;
        this.request = request;
        // Always true here, so each response replaces the cached list rather than appending to it.
        this.refresh = true;
        this.callback = callback;
    }

    @Override
    public final void onResponse(final ApiResponse msg) {
        this.loader.loadingRequests.remove(this.request);
        // A missing reply or missing data is reported as onFailure(0).
        if (msg == null || msg.data == null) {
            this.onFailure(0);
        } else {
            if (this.loader.pager != null) {
                // -1 is passed when the reply has no pagination.
                this.loader.pager.nextPage(this.refresh, msg.pagination == null ? -1 : msg.pagination.offset);
                if (msg.pagination != null) {
                    this.loader.pager.setEnabled(msg.pagination.hasMore != 0);
                }
                // 列表数据合并到分页缓存中, 刷新时先清空
                PagingState pagingState = this.loader.pager;
                Object sArray = msg.data;
                if (sArray instanceof List) {
                    if (this.refresh) {
                        pagingState.dataList.clear();
                    }
                    pagingState.dataList.addAll((List) sArray);
                    // Callers receive the pager's own dataList, not a copy, so changes to it
                    // change the cache.
                    sArray = pagingState.dataList;
                }
                // Data that is not a List passes through unchanged.
                msg.data = sArray;
            }
            this.callback.onSuccess(msg);
        }
    }

    @Override
    public final void onFailure(final int n) {
        this.loader.loadingRequests.remove(this.request);
        if (this.callback != null) {
            this.callback.onError(n);
        }
    }
}
