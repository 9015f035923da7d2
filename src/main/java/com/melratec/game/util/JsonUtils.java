package com.melratec.game.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.core.net.supplier.Supplier;
import com.melratec.game.core.net.supplier.Suppliers;
import com.melratec.game.net.common.util.Preconditions;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtils {

    private static Supplier<Gson> gsonSupplier = Suppliers.memoize(new Supplier<Gson>() {
        @Override
        public final Gson get() {
            return new Gson();
        }
    });

    /**
     * 解析Restful接口,返回自定义T
     *
     * @param <T>    data对应的JavaBean
     * @param data   JSON数据
     * @param tClass 自定义的JavaBean
     * @return ApiResponse
     * @throws JsonSyntaxException 当json数据解析(Gson#fromJson)出错时
     * @throws NullPointerException   当data值为null时
     */
    public static <T> ApiResponse<T> parseObject(String data, Class<T> tClass) {

        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(tClass);

        Type type = TypeToken.getParameterized(ApiResponse.class, tClass).getType();

        Gson gson = gsonSupplier.get();

        ApiResponse tmp = gson.fromJson(data, type);
        if (tmp.data == null || (tmp.status == Integer.MIN_VALUE && TextUtils.isEmpty(tmp.message))) {
            tmp.data = gson.fromJson(data, tClass);
        }

        return tmp;
    }


    /**
     * 解析Restful接口,返回JavaBean列表, 不再做任何预处理，只根据Type解析json
     *
     * @param <T>    the type parameter
     * @param data   JSON数据
     * @param tClass 列表元素的JavaBean
     * @return ApiResponse
     * @throws JsonSyntaxException 当json数据解析(Gson#fromJson)出错时
     * @throws NullPointerException   当data值为null时
     */
    public static <T> ApiResponse<List<T>> parseList(String data, Class<T> tClass) {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(tClass);

        Type type = TypeToken.getParameterized(ApiResponse.class,
                TypeToken.getParameterized(List.class, tClass).getType()).getType();

        return gsonSupplier.get().fromJson(data, type);
    }


    /**
     * 解析Restful接口,返回JavaBean MAP , 不再做任何预处理，只根据Type解析json
     *
     * @param <T>    data对应的JavaBean
     * @param data   JSON数据
     * @param tClass 自定义的JavaBean
     * @return ApiResponse
     * @throws JsonSyntaxException 当json数据解析(Gson#fromJson)出错时
     * @throws NullPointerException   当data值为null时
     */
    public static <T> ApiResponse<Map<String, T>> parseMap(String data, Class<T> tClass) {
        Preconditions.checkNotNull(data);
        Preconditions.checkNotNull(tClass);

        Type type = TypeToken.getParameterized(ApiResponse.class,
                TypeToken.getParameterized(HashMap.class, String.class, tClass).getType()).getType();

        return gsonSupplier.get().fromJson(data, type);
    }
}
