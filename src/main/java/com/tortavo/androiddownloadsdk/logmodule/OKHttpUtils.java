/*
 * Sends JSON POST requests asynchronously through one shared OkHttp client and passes the results
 * to an OkHttpCallBack. init must run before either postToServer overload, because both call
 * newCall on the static client, which stays null until init runs. Both overloads build the request
 * with buildPostRequst and enqueue it. A network failure is reported with code -1. A reply's body
 * text goes to onSuccess whatever its HTTP status, and the callbacks run on OkHttp worker threads.
 */
package com.tortavo.androiddownloadsdk.logmodule;

import android.text.TextUtils;

import com.tortavo.classcommonlib.LogModule.OkHttpCallBack;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
okhttp封装，依赖okhttp框架
 */

class OKHttpUtils {
    /**
     * Only init assigns this field, and it does so once, so every request shares the same
     * connection pool and timeouts.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * All three timeouts are in seconds and are applied in init: 10 s read, 25 s write, 10 s
     * connect.
     */
    private static final long READ_TIMEOUT = 10;//读取超时时间

    private static final long WRITE_TIMEOUT = 25;//写入超时时间

    private static final long CONNECT_TIMEOUT = 10;//连接超时时间

    /*
    调用该接口，必须实现此方法，以确定库对象
     */

    public  static  void init(){
        //只能调用一次
        if(mOkHttpClient != null){
            // Later calls keep the first client, so its timeouts cannot be changed after the first
            // init.
            return;
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /*
    调用该方法后请求将会附加参数json字符串
    第一个参数为数据请求地址
    第二个参数为附加的参数
    第三个参数为请求回调
    注意该接口将会异步请求,回调有可能不是因为主线程
     */
    public static void postToServer(final String url, String json, final OkHttpCallBack callback){
        // A null or empty json sends nothing and never calls the callback, so a caller waiting on
        // it gets no signal.
        if(TextUtils.isEmpty(json)){
            return;
        }
        Request request = buildPostRequst(url, json);
        // Throws NullPointerException if init has not run yet.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(null != callback){
                    // -1 marks a failure with no HTTP reply, such as a timeout, a lost connection
                    // or a cancelled call.
                    callback.onFailure(-1,e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null != callback){
                    // string() reads the whole body and closes it; it can still throw IOException
                    // if the connection drops mid-read.
                    callback.onSuccess(response.body().string());
                } else {
                    // Closing the unread response returns its connection to the pool.
                    response.close();
                }

            }
        });
    }

    /*
    请求服务器不附带任何参数
     */
    public static void postToServer(final String url, final OkHttpCallBack callback){
        // Unlike the other overload there is no empty check, and the null body becomes a
        // zero-length JSON body.
        Request request = buildPostRequst(url, null);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(null != callback){
                    callback.onFailure(-1,e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(null != callback){
                    callback.onSuccess(response.body().string());
                } else {
                    response.close();
                }
            }
        });

    }

    /*
    构造post请求对象
     */
    private static  Request buildPostRequst(String url, String json){
        // post() needs a non-null body, so a null json is sent as an empty string rather than left
        // out.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        //无参数时发送空请求体
        RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
        // An unparsable url makes url() throw before anything is enqueued.
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "android")
                .post(body)
                .build();
        return request;
    }
}
