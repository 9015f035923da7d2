package com.syrevan.com.zenvovik.logic.model;

import app.sdk.ServerHosts;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Posts JSON parameters with Volley and hands the reply, parsed by Gson into the given class, to
 * the listener.
 */
public class RequestSender {

    private final RequestQueue queue;

    public RequestSender(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public void post(String url, final Class cls, final Response.Listener listener,
                     Response.ErrorListener errorListener, JSONObject params) {
        final byte[] body = (params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8);
        queue.add(new Request<Object>(Request.Method.POST, ServerHosts.rewrite(url), errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new Gson().fromJson(json, cls), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                listener.onResponse(response);
            }
        });
    }
}
