package com.melratec.game.net.api.converter;

import g.e_2;
import g.n;
import g.p;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class FileConverterFactory extends e_2.a_2 {
    private static final FileConverterFactory INSTANCE = new FileConverterFactory();

    public static FileConverterFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final e_2<ResponseBody, ?> a(Type type, Annotation[] annotations) {
        // Only File return types on methods carrying at least one annotation get a converter.
        // Everything else gets null.
        if(p.a(type) != File.class) {
            return null;
        }
        if(annotations == null || annotations.length <= 0) {
            return null;
        }
        return new FileConverter();
    }

    @Override
    public final e_2<?, RequestBody> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, n retrofit) {
        return super.a(type, annotations, methodAnnotations, retrofit);
    }
}
