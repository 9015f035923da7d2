/*
 * Static helpers for the network layer: building Retrofit service proxies from the shared Retrofit
 * in ApiClients, uploading a file by HTTP PUT over HttpURLConnection, and enqueuing a call through
 * CallEnqueuer after null checks. The methods share no state, and ApiClient has no instance
 * fields.
 */
package com.melratec.game.net.api;

import android.text.TextUtils;

import com.melratec.game.net.api.call.CallEnqueuer;
import com.melratec.game.util.ApiClients;
import com.melratec.game.net.common.util.Preconditions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.HttpUrl;

/**
 * Process-wide holder; INSTANCE is created when Holder is first used.
 */
public final class ApiClient {

    public static final class Holder {
        public static final ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
        
    }

    public static <S> S createService(String baseUrl, Class<S> service) {
        String url = Preconditions.checkNotNull(ApiClients.getRetrofit().baseUrl().toString());
        if(!TextUtils.isEmpty(baseUrl) && !url.equals(baseUrl)) {
            Retrofit.Builder builder = ApiClients.getRetrofit().newBuilder();
            builder.baseUrl(HttpUrl.parse(baseUrl));
            return builder.build().create(service);
        }
        return ApiClients.getRetrofit().create(service);
    }

    /**
     * 以 PUT 方式上传文件，返回服务端响应码，出错时返回 -1
     * @param file 要上传的文件
     * @param serverURL 上传地址
     */
    public static int putFile(File file, String serverURL) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        // Stays -1 unless the upload reaches getResponseCode, so any exception before then yields
        // -1.
        int resultCode = -1;
        int serverResponseCode = 0;
        InputStream in = null;
        try {
            URL url = new URL(serverURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            in = new FileInputStream(file);
            out = conn.getOutputStream();
            copyStream(in, out);
            out.flush();
            serverResponseCode = conn.getResponseCode();
            conn.disconnect();
            resultCode = serverResponseCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the upload succeeded.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultCode;
    }

    /**
     * Copies until read returns -1, 4096 bytes at a time, and returns the number of bytes written;
     * the output is neither flushed nor closed here.
     */
    private static long copyStream(InputStream input, OutputStream output)
            throws IOException {

        final int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        long count = 0;
        int n = 0;
        while ((n = input.read(buffer)) >= 0) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static <T> void enqueue(Call<T> call, Callback<T> callback) {
        call = Preconditions.checkNotNull(call);
        callback = Preconditions.checkNotNull(callback);
        new CallEnqueuer<T>(call, false).enqueue(callback);
    }
}
