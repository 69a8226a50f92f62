/*
 * Wraps one shared OkHttpClient that posts JSON strings asynchronously and reports the outcome to
 * an OkHttpCallBack. init builds the client once and must run before postToServer. postToServer
 * builds a JSON POST and enqueues it, and the callback runs on an OkHttp worker thread, not on the
 * caller's thread.
 */
package com.tortavo.classcommonlib.LogModule;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp请求库的基本封装类
 */
class OKHttpUtils {
    /**
     * Values are in seconds: writes get 25, while connect and read get 10 each.
     */
    private static final long WRITE_TIMEOUT = 25;
    private static final long READ_TIMEOUT = 10;
    private static final long CONNECT_TIMEOUT = 10;

    private static OkHttpClient mOkHttpClient;

    public static void init() {
        // Later calls return here, keeping the first client and its timeouts.
        if (mOkHttpClient != null) {
            return;
        }
        mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();
    }

    public static void postToServer(String url, String json, final OkHttpCallBack callback) {
        // Null or empty JSON returns without a request and without calling the callback.
        if (TextUtils.isEmpty(json) )
            return;

        Request request = buildPostRequst(url, json);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    // Every network failure reports code -1 together with the IOException.
                    callback.onFailure(-1, e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != callback) {
                    // string() reads the whole body and closes it; with no callback the response
                    // is closed unread.
                    callback.onSuccess(response.body().string());
                } else {
                    response.close();
                }
            }
        });
    }

    private static Request buildPostRequst(String url, String json) {
        RequestBody formBody =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
    }
}
