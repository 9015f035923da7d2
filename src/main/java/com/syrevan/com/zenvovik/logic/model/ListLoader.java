/*
 * Base for paged list requests. A subclass supplies a fresh Retrofit call, and load resets paging,
 * tracks the call while it is in flight and enqueues it. LoadResponseCallback then updates the
 * pager, merges list data into the pager's cache and reports to the caller. Calls enter
 * loadingRequests in load and leave it on any response or failure. When pager is null, paging is
 * skipped and responses reach the callback unchanged.
 */
package com.syrevan.com.zenvovik.logic.model;

import com.melratec.game.net.api.ApiClient;
import com.melratec.game.net.api.ApiCallback;
import com.melratec.game.net.api.call.CallEnqueuer;
import com.melratec.game.net.api.callback.ResponseCallback;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.net.common.util.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public abstract class ListLoader<E> {

    /**
     * Calls still in flight, removed whichever way they end.
     */
    Set<Call> loadingRequests;
    /**
     * Paging state read and updated by the response callback. It is not set in this class and may
     * be null.
     */
    PagingState pager;

    public ListLoader() {
        // Synchronized because load adds entries while LoadResponseCallback removes them from response
        // callbacks.
        loadingRequests = Collections.synchronizedSet(new HashSet<Call>());
    }


    /**
     * 创建一个新的请求对象(不一定是同一个对象, 因为请求对象如果被执行则不能再次执行, 否则抛异常)
     */
    protected abstract Call<ApiResponse<E>> createRequest();

    /**
     * 重置分页后加载数据
     */
    public final void load(final Callbacks.SimpleCallback<ApiResponse<E>> callback) {
        // A local copy, so the null check and resetPage act on the same object.
        final PagingState pager = this.pager;
        if (pager != null) {
            pager.resetPage();
        }

        Call<ApiResponse<E>> rq = this.createRequest();
        if (loadingRequests != null) {
            // LoadResponseCallback removes it again on response or failure.
            loadingRequests.add(rq);
        }
        ApiClient client = ApiClient.Holder.INSTANCE;
        // The callback keeps the exact Call object so it can remove that call from loadingRequests
        // later.
        LoadResponseCallback responseCallback = new LoadResponseCallback(this, rq, callback);
        Call wrappedRequest = Preconditions.checkNotNull(rq);
        new CallEnqueuer<>(wrappedRequest, true).enqueue(new ApiCallback(client, responseCallback));
    }

    /**
     * Turns an ApiResponse into pager updates and a SimpleCallback call. Every failure path also
     * goes through it.
     */
    static final class LoadResponseCallback implements ResponseCallback {
        final ListLoader loader;
        final Call request;
        final boolean refresh;
        final Callbacks.SimpleCallback callback;


        LoadResponseCallback(final ListLoader loader, final Call request, final Callbacks.SimpleCallback callback) {
            this.loader = loader;
            this.request = request;
            // Always true, so each response clears the cached list before adding its items. For
            // example, a load returning 10 items after one that returned 20 leaves 10, not 30.
            this.refresh = true;
            this.callback = callback;
        }

        @Override
        public final void onResponse(final ApiResponse msg) {
            this.loader.loadingRequests.remove(this.request);
            // A null reply, or a reply without data, counts as a failure with code 0.
            if (msg == null || msg.data == null) {
                this.onFailure(0);
            } else {
                if (this.loader.pager != null) {
                    // Uses the offset from pagination, or -1 when the reply has none.
                    this.loader.pager.nextPage(this.refresh, msg.pagination == null ? -1 : msg.pagination.offset);
                    if (msg.pagination != null) {
                        // Paging stays enabled while hasMore is non-zero. Without pagination, the
                        // enabled flag keeps its previous value.
                        this.loader.pager.setEnabled(msg.pagination.hasMore != 0);
                    }
                    // 列表数据合并到分页缓存中, 刷新时先清空
                    PagingState pagingState = this.loader.pager;
                    Object sArray = msg.data;
                    // Only list payloads are merged into the cache, and any other data passes
                    // through as received.
                    if (sArray instanceof List) {
                        if (this.refresh) {
                            pagingState.dataList.clear();
                        }
                        pagingState.dataList.addAll((List) sArray);
                        sArray = pagingState.dataList;
                    }
                    // For lists, the callback receives the pager's own dataList object, not the
                    // list from the reply.
                    msg.data = sArray;
                }
                this.callback.onSuccess(msg);
            }
        }

        @Override
        public final void onFailure(final int n) {
            // Removal happens before the null check, so the call is untracked even when no
            // callback was given.
            this.loader.loadingRequests.remove(this.request);
            if (this.callback != null) {
                this.callback.onError(n);
            }
        }
    }
}
