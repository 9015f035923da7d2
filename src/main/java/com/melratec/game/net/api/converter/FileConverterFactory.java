/*
 * Retrofit converter factory that supplies FileConverter for response bodies whose declared type
 * is File, when the method has at least one annotation; in every other case it returns null so
 * later factories decide.
 */
package com.melratec.game.net.api.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class FileConverterFactory extends Converter.Factory {
    private static final FileConverterFactory INSTANCE = new FileConverterFactory();

    public static FileConverterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if(getRawType(type) != File.class) {
            return null;
        }
        if(annotations == null || annotations.length <= 0) {
            return null;
        }
        return new FileConverter();
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Defers to the base Factory, which in Retrofit returns null, leaving request bodies to
        // other factories.
        return super.requestBodyConverter(type, annotations, methodAnnotations, retrofit);
    }
}
