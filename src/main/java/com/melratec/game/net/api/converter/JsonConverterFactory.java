package com.melratec.game.net.api.converter;

import com.melratec.game.core.net.model.ApiResponse;

import g.e_2;
import g.n;
import g.p;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 为 ApiResponse 类型的返回值提供响应体解析
 */
public final class JsonConverterFactory extends e_2.a_2 {
    /**
     * Matches only raw ApiResponse return types. The full generic type is passed to the converter,
     * so <Object> here does not limit parsing.
     */
    public static final JsonConverterFactory INSTANCE = new JsonConverterFactory();

    public static final JsonConverterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final e_2<ResponseBody, ?> a(Type type, Annotation[] annotations) {
        if(p.a(type) == ApiResponse.class) {
            return new JsonResponseConverter<Object>(type);
        }
        return null;
    }


    @Override
    public final e_2<?, RequestBody> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, n retrofit) {
        return super.a(type, annotations, methodAnnotations, retrofit);
    }

}
