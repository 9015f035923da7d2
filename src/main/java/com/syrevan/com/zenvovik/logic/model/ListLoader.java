package com.syrevan.com.zenvovik.logic.model;

import com.melratec.game.net.api.ApiClient;
import com.melratec.game.net.api.ApiCallback;
import com.melratec.game.net.api.call.CallEnqueuer;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.net.common.util.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

/**
 * Loads a list through ApiClient and keeps track of the requests still in flight.
 */
public abstract class ListLoader<E> {

    Set<Call> loadingRequests;
    PagingState pager;

    public ListLoader() {
        // Synchronized because load adds entries while ListLoader$1 removes them from response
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
        // The page is reset before the request is built, so createRequest sees the first page.
        final PagingState pager = this.pager;
        if (pager != null) {
            pager.resetPage();
        }

        Call<ApiResponse<E>> rq = this.createRequest();
        if (loadingRequests != null) {
            // ListLoader$1 removes it again on response or failure.
            loadingRequests.add(rq);
        }
        ApiClient client = ApiClient.Holder.INSTANCE;
        ListLoader$1 responseCallback = new ListLoader$1(this, rq, callback);
        Call wrappedRequest = Preconditions.checkNotNull(rq);
        new CallEnqueuer<>(wrappedRequest, true).enqueue(new ApiCallback(client, responseCallback));
    }
}
