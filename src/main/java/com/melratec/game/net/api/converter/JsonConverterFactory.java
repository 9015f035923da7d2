/*
 * Retrofit converter factory that hands each response whose raw declared type is ApiResponse to a
 * new JsonResponseConverter; other response types get null, so later factories handle them.
 */
package com.melratec.game.net.api.converter;

import com.melratec.game.core.net.model.ApiResponse;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 为 ApiResponse 类型的返回值提供响应体解析
 */
public final class JsonConverterFactory extends Converter.Factory {
    public static final JsonConverterFactory INSTANCE = new JsonConverterFactory();

    public static final JsonConverterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if(getRawType(type) == ApiResponse.class) {
            // The full parameterized type is passed because the converter reads its type arguments
            // to choose list, map or object parsing.
            return new JsonResponseConverter<Object>(type);
        }
        return null;
    }


    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Base-class default; this factory does not convert request bodies.
        return super.requestBodyConverter(type, annotations, methodAnnotations, retrofit);
    }

}
