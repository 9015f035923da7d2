/*
 * Builds the signed JSON body of a task request and hands it to OkHttp as a RequestBody. A Builder
 * created with a task type collects account and device fields, a timestamp, caller parameters and
 * extra fields into one JSON object. It signs that object's flattened key/value pairs with
 * signParams, adds the signature, and wraps everything under a "data" key. build then encodes the
 * JSON into bytes once; the body only replays those bytes through writeTo and reports their count
 * as its length. Each build call reads the account and device values again and signs again.
 */
package com.syrevan.com.zenvovik.data.bean.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.sdk.GameSdk;
import com.cmcm.ad.data.dataProvider.adlogic.device.FileNameUtil;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.drarivik.log.AppLog;
import ks.cm.antivirus.common.channel.ChannelInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public final class TaskRequestBody extends RequestBody {

    private MediaType mediaType;
    private JsonObject jsonBody;
    /**
     * Encoded request bytes; writeTo sends the slice from offset for byteCount bytes, which build
     * sets to the whole array.
     */
    private byte[] content;
    private int offset;
    private int byteCount;
    private String sign;

    private TaskRequestBody(Builder builder) {
        this.mediaType = builder.mediaType;
        this.content = builder.content;
        this.offset = builder.offset;
        this.byteCount = builder.byteCount;
        this.sign = builder.sign;
        this.jsonBody = builder.jsonBody;
    }

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    @Override
    public long contentLength() {
        // A known length lets OkHttp send a fixed Content-Length rather than an unknown-length
        // body.
        return (long) this.byteCount;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(this.content, this.offset, this.byteCount);
    }


    // sorted "key=value" pairs joined by '&', then "|" and the secret, hashed
    public static String signParams(HashMap<String, String> params, String appSecret) {
        List paramList = new ArrayList(params.keySet());
        // Natural String order, so uppercase keys sort before lowercase ones and the signature
        // does not depend on HashMap iteration order.
        Collections.sort(paramList);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < paramList.size(); i++) {
            String key = (String) paramList.get(i);
            stringBuffer.append(key + "=" + params.get(key) + "&");
        }
        // The substring drops the final '&': for {b=2, a=1} and secret S, the string passed to
        // hash is "a=1&b=2|S".
        String signStr = stringBuffer.substring(0, stringBuffer.length() - 1) + "|" + appSecret;
        return FileNameUtil.hash(signStr);
    }

    @Override
    public String toString() {
        // Shows the wrapped JSON that build produced, sign field included, rather than the encoded
        // bytes.
        return String.valueOf(jsonBody);
    }

    /**
     * Flattens a JSON object to strings for signing. Primitives become their string form, and
     * arrays become "[x, y]" with ", " separators, so an array of 1 and 2 gives "[1, 2]". Values
     * and array elements must be primitives, since getAsString throws
     * UnsupportedOperationException for objects and JSON nulls.
     */
    public static HashMap<String, String> toParamMap(JsonObject jsonObject) {
        if (jsonObject == null) {
            // Null in gives null out, not an empty map.
            return null;
        }
        HashMap<String, String> map = new HashMap();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if (entry.getValue() instanceof JsonArray) {
                JsonArray array = entry.getValue().getAsJsonArray();
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < array.size(); i++) {
                    sb.append(array.get(i).getAsString());
                    if (i != array.size() - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("]");
                map.put(entry.getKey(), sb.toString());
            } else {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }


    /**
     * Collects request fields; each build call produces a new body from the current params, extras
     * and common fields.
     */
    public static final class Builder {
        MediaType mediaType;
        byte[] content;
        int offset;
        int byteCount;
        public HashMap<String, Object> params;
        JsonObject jsonBody;
        String sign;
        /**
         * 0 means unset: build fills in the current time and stores it, so later builds from the
         * same Builder reuse that time.
         */
        public long timestamp = 0;
        /**
         * 0 leaves tasktype out of the body; any other value, the default -1 included, is sent.
         */
        private int taskType = -1;
        /**
         * Merged over all other fields in build; it starts as an empty object.
         */
        private JsonObject extraParams;

        public Builder(int taskType) {
            this.mediaType = MediaType.parse("Content-Type, application/json");
            this.taskType = taskType;
            this.params = new HashMap();
            this.extraParams = new JsonObject();
        }

        public final Builder addParam(String key, String value) {
            // Stores the value as a String; values of other types can be put into the public
            // params map directly.
            this.params.put(key, value);
            return this;
        }


        public final TaskRequestBody build() {
            JsonObject spData = buildCommonParams();
            if (timestamp == 0) {
                timestamp = System.currentTimeMillis();
            }
            spData.addProperty("timestamp", timestamp);
            // Each value is added by its runtime type. Nulls and types other than String, Number,
            // Boolean, Character or List are skipped without error, and a parameter with the same
            // key as a common field overwrites it.
            for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    spData.addProperty(key, (String) value);
                } else if (value instanceof Number) {
                    spData.addProperty(key, (Number) value);
                } else if (value instanceof Boolean) {
                    spData.addProperty(key, (Boolean) value);
                } else if (value instanceof Character) {
                    spData.addProperty(key, (Character) value);
                } else if (value != null && value instanceof List) {
                    List list = (List) value;
                    if (list != null) {
                        Gson gson = new Gson();
                        // Gson turns the list into a JSON array; in the signature string it shows
                        // up as "[a, b]".
                        spData.add(key, toJsonTree(list, gson).getAsJsonArray());
                    }
                }

            }

            //final merge
            // The extra fields are merged last, so they win on key clashes, and they are merged
            // before signing, so they are covered by it.
            if (extraParams != null) {
                mergeJsonObject(spData, extraParams);
            }
            // The map covers every field added so far, timestamp and extras included, but not sign
            // itself, which is added after.
            String sign = TaskRequestBody.signParams(TaskRequestBody.toParamMap(spData), "SIGN_SECRET_PLACEHOLDER");
            spData.addProperty("sign", sign);
            this.sign = sign;


            JsonObject requestData = new JsonObject();
            // The signed fields go under "data", so the body reads {"data": {..., "sign": ...}}.
            requestData.add("data", spData);
            jsonBody = requestData;


            String bodyStr = requestData.toString();
            Charset charset = java.nio.charset.StandardCharsets.UTF_8;
            if (this.mediaType != null) {
                // A media type without a charset falls back to UTF-8, and the type is rewritten to
                // name it, so the declared charset matches the encoded bytes.
                charset = this.mediaType.charset();
                if (charset == null) {
                    charset = java.nio.charset.StandardCharsets.UTF_8;
                    this.mediaType = MediaType.parse(this.mediaType + "; charset=utf-8");
                }
            }
            content = bodyStr.getBytes(charset);

            if (this.content == null) {
                throw new NullPointerException("content == null");
            } else {
                // The body spans the whole array, and contentLength reports this count.
                this.offset = 0;
                this.byteCount = this.content.length;
                return new TaskRequestBody(this);
            }
        }

        /**
         * Gathers the account and device fields: the logged-in user's token or else the device
         * token, the task type, the app version code, the channel id, the Android id and uid_type.
         */
        private JsonObject buildCommonParams() {
            Context context = GameSdk.getInstance().appContext;
            // 2 marks a logged-in user's token; it becomes 1 when the device token is used
            // instead.
            int uidType = 2;
            UserInfoBean sdkUser = UserInfoStore.getInstance(context).getLoggedInUser();
            String accessToken = sdkUser == null ? "" : sdkUser.getAccessToken();
            String androidId = String.valueOf(AppChannelUtils.getAndroidId(context));
            String newChannelId = String.valueOf(ChannelInfo.getChannelId());
            String appVersionCode = "";
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionCode = Integer.toString(packInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String deviceLoginAccessToken = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context);
            // no user token: fall back to the device token
            if (TextUtils.isEmpty(accessToken)) {
                AppLog.logToFile("TaskRequestBody", "accessToken is null , use deviceToken");
                accessToken = deviceLoginAccessToken;
                uidType = 1;
            }
            JsonObject spData = new JsonObject();
            spData.addProperty("access_token", accessToken);
            if (this.taskType != 0)
                spData.addProperty("tasktype", this.taskType);
            spData.addProperty("apkversion", appVersionCode);
            spData.addProperty("apkchannel", newChannelId);
            spData.addProperty("xaid", androidId);
            spData.addProperty("uid_type", uidType);
            return spData;
        }

        private JsonElement toJsonTree(Object object, Gson gson) {
            if (object == null) {
                return JsonNull.INSTANCE;
            }
            Class cls = object.getClass();
            // A JsonTreeWriter makes Gson build a JsonElement tree directly instead of a string; a
            // null object gives JsonNull.
            JsonTreeWriter writer = new JsonTreeWriter();
            gson.toJson(object, cls, writer);
            return writer.get();
        }

        private void mergeJsonObject(JsonObject mainFileJsonObject, JsonObject patchFileJsonObject) {
            for (Map.Entry<String, JsonElement> entry : patchFileJsonObject.entrySet()) {
                String str = entry.getKey();
                // add replaces existing keys, so each patch entry overwrites the main object's
                // value for that key.
                mainFileJsonObject.add(str, entry.getValue());
            }
        }
    }

}
