/*
 * Parses a JSON response body into an ApiResponse, choosing list, map or single-object parsing in
 * JsonUtils from the type arguments of the declared ApiResponse type. After parsing it copies the
 * cached flag from a WrappedResponseBody found behind the body's delegate field, so callers can
 * tell cached replies from network ones. The declared type is stored at construction and read on
 * every conversion.
 */
package com.melratec.game.net.api.converter;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.melratec.game.cache.WrappedResponseBody;
import com.melratec.game.core.net.model.ApiResponse;
import com.melratec.game.util.JsonUtils;
import com.melratec.game.net.common.util.Preconditions;
import com.melratec.game.net.common.util.ReflectionUtils;

import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public final class JsonResponseConverter<T> implements Converter<ResponseBody, ApiResponse<T>> {
    
    private Type type;

    public JsonResponseConverter(Type type) {
        this.type = type;
    }

    @Override
    public final ApiResponse<T> convert(ResponseBody body) throws IOException {
        return parseResponse(body);
    }

    /**
     * An empty body, a parse result of null, or a Gson IO or syntax exception all yield an empty ApiResponse.
     * Other exceptions propagate.
     */
    private ApiResponse<T> parseResponse(ResponseBody body) throws IOException {
        body = Preconditions.checkNotNull(body);
        type = Preconditions.checkNotNull(type);
        ApiResponse<T> apiResponse = null;
        // string() reads the whole body into memory and closes it.
        String json = body.string();
        if (TextUtils.isEmpty(json)) {
            return new ApiResponse<T>();
        }
        try {
            Type type = this.type;
            boolean isList = false;
            boolean isMap = false;
            Class<?> elementType = null;
            // Walks the type arguments: ApiResponse<List<User>> sets isList and then elementType
            // User; ApiResponse<Map<String, Item>> sets isMap with elementType Item, the map's
            // value type; ApiResponse<User> gives User directly.
            while(type instanceof ParameterizedType) {
                type = ReflectionUtils.getTypeArgument(0, (ParameterizedType) type);
                Class<?> rawType = ReflectionUtils.getRawType(type);
                /**
                 * 判断是否是List
                 */
                if (List.class.isAssignableFrom(rawType)) {
                    isList = true;
                    continue;
                } 
                /**
                 * 判断是否是Map
                 */
                else if(Map.class.isAssignableFrom(rawType)) {
                    isMap = true;
                    elementType = ReflectionUtils.getRawType(ReflectionUtils.getTypeArgument(1, (ParameterizedType) type));
                    break;
                }
                else {
                    elementType = rawType;
                    break;
                }
            }
            // Reached when the walk ends on a non-parameterized type after a List, e.g. a raw List
            // argument; then the raw type of the declared type's first argument is used.
            if(elementType == null) {
                elementType = ReflectionUtils.getRawType(ReflectionUtils.getTypeArgument(0, (ParameterizedType) this.type));
            }
            if (isList) {
                apiResponse = (ApiResponse) JsonUtils.parseList(json, elementType);
            } 
            else if(isMap) {
                apiResponse = (ApiResponse) JsonUtils.parseMap(json, elementType);
            } else {
                apiResponse = (ApiResponse) JsonUtils.parseObject(json, elementType);
            }
            try {
                // A reflection failure here is only logged, and the parsed response is returned
                // without its cached flag being set by this step.
                Object field = ReflectionUtils.getField(body, "delegate");
                if(field instanceof WrappedResponseBody) {
                    WrappedResponseBody responseBody = (WrappedResponseBody) field;
                    apiResponse.cached = responseBody.cached;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (JsonIOException ex) {
            ex.printStackTrace();
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } finally {
            if(apiResponse == null) {
                apiResponse = new ApiResponse<T>();
            }
        }
        return apiResponse;
    }
}
