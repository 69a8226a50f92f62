/*
 * A lazily created singleton that wraps one OkHttp client with 60-second timeouts and issues
 * asynchronous GET requests: a byte-range request, a full request with the same headers, and a
 * bare GET. Each method builds a Request and hands it to doAsync, which enqueues it, so every call
 * returns before the response arrives. Results reach the caller's Callback on OkHttp threads.
 */
package com.tortavo.androiddownloadsdk.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    //超时时间
    private static final long READ_TIMEOUT = 60;//读取超时时间

    private static final long WRITE_TIMEOUT = 60;//写入超时时间

    private static final long CONNECT_TIMEOUT = 60;//连接超时时间
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile HttpUtil mInstance;

    //返回一个Client对象
    private OkHttpClient mOkHttpClient = new OkHttpClient
            .Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .build();


    /**
     * An HTTP range includes both ends, so start 0 and end 1023 asks for the first 1024 bytes.
     */
    public void downloadFileByRange(String url, long start, long end, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + end)
                .header("User-Agent", "android")
                .header("Referer", "https://live.example/")
                .url(url).build();

        doAsync(request, callback);
    }

    public void getContentLength(String url, Callback callback) throws IOException {
        //构造Request对象
        Request request = new Request.Builder()
                .header("User-Agent", "android")
                .header("Referer", "https://live.example/")
                .url(url)
                .build();
        doAsync(request, callback);
    }

    private void doAsync(Request request, final Callback callback) throws IOException {
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Despite the name, this call is enqueued like the others and returns at once; it sends no
     * User-Agent or Referer header.
     */
    public void doGetSync(String url, Callback callback) throws IOException {
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        doAsync(request, callback);

    }


    public static HttpUtil getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (HttpUtil.class) {
                if (null == mInstance) {
                    mInstance = new HttpUtil();
                }
            }
        }
        return mInstance;
    }


}
