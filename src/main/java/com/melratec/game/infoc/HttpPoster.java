/*
 * Sends a PostData payload as a text/plain HTTP POST and reports the outcome through a
 * Poster.Callback2. post wraps each request in a PostRunnable and runs it on the executor when one
 * is set, otherwise on a new thread. All runnables share one OkHttpClient, built once in a static
 * initializer with 60-second connect and read timeouts. The reply body is parsed by
 * PostResult.parse, and only a parsed result of 1 counts as success and passes the server time to
 * onSuccess; a non-2xx status, a bad reply or an exception calls onFailure.
 */
package com.melratec.game.infoc;

import app.sdk.ServerHosts;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.drarivik.log.AppLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpPoster implements Poster {

    /**
     * When this is null, post starts a separate thread for each request.
     */
    ThreadPoolExecutor executor;

    //post的具体实现
    private static final class PostRunnable implements Runnable
    {
        private static OkHttpClient client;


        private final PostData data;
        private final String url;
        private final Callback2 callback;

        static {
            initClient();
        }

        private static synchronized void initClient(){
            AppLog.info("KInfoc", "Build HTTP client");
            client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
        }

        //构造函数初始化数据
        private PostRunnable(PostData data, String url, Callback2 callback)
        {
            this.url = url;
            this.data = data;
            this.callback = callback;
        }

        //Http post数据的具体实现
        @Override
        public final synchronized void run()
        {
            //是否发送成功
            boolean sent = false;
            PostResult result = null;

            Response response = null;
            try
            {
                AppLog.info("KInfoc", "going to sending tb: " + data.tag + ", " + data.data.length + ", " + url);

                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data.data);
                Request req = new Request.Builder().url(ServerHosts.rewrite(url)).post(body).build();
                try {
                    // execute() blocks the worker thread until a response arrives or a timeout
                    // fires; a non-2xx status leaves sent false and the body unread.
                    response = client.newCall(req).execute();
                    if(response.isSuccessful()) {
                        String html = response.body().string();
                        result = PostResult.parse(html);
                        // A null result covers an empty body and a malformed header line; a reply
                        // of fewer than three lines parses to result 0 and so also fails.
                        if (result != null && result.result == 1) {
                            sent = true;
                            AppLog.info("KInfoc", "complete sending tb: " + data.tag + " " + html);
                        } else if (result != null)
                        {
                            AppLog.info("KInfoc", "send error(" + result.result + ") tb: " + data.tag + " " + html);
                        }else{
                            AppLog.info("KInfoc", "send error result null" + data.tag);
                        }
                    }
                }finally {
                    // Closing in finally releases the connection even when reading or parsing the
                    // body throws.
                    if(response != null){
                        response.close();
                    }
                }
            }
            catch (Throwable e)
            {
                if (AppLog.isDebugEnabled())
                {
                    AppLog.info("KInfoc", "send error(exception) tb: " + data.tag + " " + e.toString());
                    e.printStackTrace();
                }
            }

            // Callback errors are caught on their own, so a throwing listener is only logged and
            // does not escape the worker thread.
            try
            {
                if (callback != null) {
                    if (sent) {
                        // result cannot be null here because sent is set only after a non-null
                        // check.
                        callback.onSuccess(result.time, data);
                    } else {
                        callback.onFailure(data);
                    }
                }
            }
            catch (Throwable e)
            {
                Log.w("KHttpPoster", String.valueOf(e.getMessage()));
            }

        }
    }

    public final void post(PostData pdata, String url, Poster.Callback2 callback)
    {
        if(this.executor == null) {
            new Thread(new HttpPoster.PostRunnable(pdata, url, callback), "KHttpPoster:post").start();
        }else{
            this.executor.execute(new PostRunnable(pdata, url, callback));
        }
    }

    public static final class PostResult
    {
        public long time = 0;
        public int result = 0;

        // 静态方法,将String类型的值转换为结构体
        static PostResult parse(String strData)
        {
            try
            {
                // A null or empty body returns null.
                if (TextUtils.isEmpty(strData))
                {
                    return null;
                }
            }
            catch (Exception e)
            {
                Log.w("KHttpPoster", "parserString: " + e.getMessage());
            }

            // Expects CRLF-separated lines of the form [common], result=N, time=T; for example
            // "[common]\r\nresult=1\r\ntime=42" gives result 1 and time 42.
            String retData[] = strData.split("\r\n");
            PostResult res = new PostResult();

            // Fewer than three lines yield a PostResult with result 0 and time 0 instead of null,
            // which the caller treats as a failure.
            if (retData == null || retData.length < 3)
            {
                return res;
            }

            String str = retData[0];
            if (!str.equals("[common]"))
            {
                return null;
            }

            // result
            final String resultPrefix = "result=";
            str = retData[1];
            if (!str.startsWith(resultPrefix))
            {
                return null;
            }
            String subStr = str.substring(resultPrefix.length()).trim();
            try
            {
                // An unparsable number leaves result at 0 rather than rejecting the reply.
                res.result = Integer.parseInt(subStr);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            // time
            final String timePrefix = "time=";
            str = retData[2];
            if (!str.startsWith(timePrefix))
            {
                return null;
            }
            subStr = str.substring(timePrefix.length()).trim();
            try
            {
                // An unparsable time leaves time at 0 while keeping the parsed result.
                res.time = Long.parseLong(subStr);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            return res;
        }
    }
}
