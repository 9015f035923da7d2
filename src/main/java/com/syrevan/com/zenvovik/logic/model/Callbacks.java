package com.syrevan.com.zenvovik.logic.model;

/**
 * SimpleCallback reports errors by code only, without a message.
 */
public interface Callbacks {

    /**
     * 网络请求回调
     */
    public interface SimpleCallback<T> {
        // The network request result is a success
        void onSuccess(T t);

        /**
         * The network request result is an error
         *
         * @param code Network request result status code
         */
        void onError(int code);
    }
}
