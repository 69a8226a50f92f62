/*
 * Builds and sends one HTTP request through a shared OkHttp client that is created lazily and
 * rebuilt after reset(). get() and post() resolve the url against the configured API host, attach
 * the params, and hand the request to send(), which reads the reply on the client's thread and
 * then posts the outcome to the main thread. A url that cannot be parsed, a network failure or a
 * body that cannot be read all end in the failure callback. The sign-out check reads the JSON
 * "code" field of a 2xx body, not the HTTP status.
 */
package com.tortavo.classcommonlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.app.SignHandler;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classnetlib.HostSetting;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request, built fluently: url, params, callbacks, then get() (params in the query) or
 * post() (params as form fields). Callbacks run on the main thread: success with the body of a
 * 2xx reply, error with any other status, failure when no reply came. Cookies go through
 * CookieJarManager to cookieStore; a reply with code 401 signs the user out.
 */
public class RestClient {

    /**
     * Created once by init() from the application context, so the jar does not hold on to an
     * activity.
     */
    public static ClearableCookieJar cookieStore;

    /**
     * One client is shared by all requests; its timeouts and interceptors are fixed when it is
     * first built.
     */
    private static OkHttpClient client;
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Compared with the "code" field inside a reply body, not with the HTTP status.
     */
    private static final int CODE_SIGNED_OUT = 401;

    private final String url;
    private final Map<String, Object> params;
    private final ISuccess success;
    private final IError error;
    private final IFailure failure;

    private RestClient(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
        this.success = builder.success;
        this.error = builder.error;
        this.failure = builder.failure;
    }

    public static void init(Context context) {
        if (cookieStore == null) {
            // A second call keeps the existing jar.
            cookieStore = new ClearableCookieJar(context.getApplicationContext());
        }
    }

    /**
     * Drops the client, so the next request builds one with the current configuration.
     */
    public static synchronized void reset() {
        client = null;
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .cookieJar(CookieJarManager.getInstance());
            // Interceptors are added in the configurator's order; any added later take effect only
            // after reset().
            for (Interceptor interceptor : QXC.getConfigurator().getInterceptors()) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        return client;
    }

    public static Builder builder() {
        return new Builder();
    }

    private String fullUrl() {
        String host = QXC.getConfigurator().getApiHost();
        if (host != null && url != null && !url.contains("://")) {
            return HostSetting.map(host.endsWith("/") || url.startsWith("/") ? host + url : host + "/" + url);
        }
        return HostSetting.map(url);
    }

    public void get() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(fullUrl());
        // A null or unparseable url sends nothing and reports to the failure callback.
        if (parsed == null) {
            fail();
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        // A class token written into the url (token=key|groupId|...) goes out with its '|' encoded,
        // as addQueryParameter sends it, which strict servers require.
        if (parsed.encodedQuery() != null) {
            builder.encodedQuery(parsed.encodedQuery().replace("|", "%7C"));
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Params are appended after any query already in the url, in insertion order; a null
            // value goes out as "null".
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(builder.build()).build());
    }

    public void post() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(fullUrl());
        if (parsed == null) {
            fail();
            return;
        }
        // Params become form fields, and the url's own query is passed on unchanged.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(parsed).post(form.build()).build());
    }

    private void send(Request request) {
        // enqueue runs the call on OkHttp's threads, so this method returns at once.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    // The body must be read before the response is closed; a read that fails after
                    // the headers arrived counts as a failure.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    response.close();
                    fail();
                    return;
                }
                final String message = response.message();
                response.close();
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any 2xx, such as 204 with an empty body, goes to success; every other
                        // status goes to error with its status message.
                        if (code >= 200 && code < 300) {
                            if (isSignedOut(body)) {
                                // Sign-out runs before success, and the body still reaches the
                                // success callback afterwards.
                                SignHandler.signOut();
                            }
                            if (success != null) {
                                success.onSuccess(body);
                            }
                        } else if (error != null) {
                            error.onError(code, message);
                        }
                    }
                });
            }
        });
    }

    private static boolean isSignedOut(String body) {
        // Only bodies that start with "{" are parsed; a body that is not valid JSON counts as not
        // signed out.
        if (!body.startsWith("{")) {
            return false;
        }
        try {
            JSONObject json = JSON.parseObject(body);
            // A missing "code" field reads as 0, which is not a sign-out.
            return json.getIntValue("code") == CODE_SIGNED_OUT;
        } catch (Exception e) {
            return false;
        }
    }

    private void fail() {
        // Posted to the main thread like the other outcomes, even when the failure comes from a
        // call on this thread.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    failure.onFailure();
                }
            }
        });
    }

    public static class Builder {
        private String url;
        /**
         * Keeps the order in which params were added; adding the same key twice keeps its first
         * position with the last value.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private ISuccess success;
        private IError error;
        private IFailure failure;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder success(ISuccess success) {
            this.success = success;
            return this;
        }

        public Builder error(IError error) {
            this.error = error;
            return this;
        }

        public Builder failure(IFailure failure) {
            this.failure = failure;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }
}
