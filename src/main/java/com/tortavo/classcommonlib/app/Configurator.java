package com.tortavo.classcommonlib.app;

import android.app.Activity;
import android.content.Context;

import com.tortavo.classcommonlib.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * The app-wide settings RestClient reads: the application context, the host that relative URLs
 * go to and the OkHttp interceptors (an equal interceptor is kept once).
 */
public class Configurator {

    private Context context;
    private String apiHost;
    private final List<Interceptor> interceptors = new ArrayList<>();

    Configurator withContext(Context context) {
        this.context = context;
        return this;
    }

    public Configurator withApiHost(String host) {
        this.apiHost = host;
        return this;
    }

    public Configurator withInterceptor(Interceptor interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public Configurator withActivity(Activity activity) {
        return this;
    }

    /**
     * Applies the settings: RestClient builds its client anew with these interceptors.
     */
    public void configure() {
        RestClient.reset();
    }

    public Context getContext() {
        return context;
    }

    public String getApiHost() {
        return apiHost;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
