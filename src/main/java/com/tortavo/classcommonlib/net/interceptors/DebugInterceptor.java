/*
 * An OkHttp interceptor that matches requests by substring and fakes a 200 JSON reply, read from
 * an Android raw resource through the context held by QXC's configurator. Matching requests never
 * reach later interceptors or the network. equals and hashCode compare urlPart and rawRes, so two
 * interceptors built with the same pair are equal and hash alike.
 */
package com.tortavo.classcommonlib.net.interceptors;

import android.content.Context;

import com.tortavo.classcommonlib.app.QXC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers every request whose URL contains urlPart with the text of a raw resource, without
 * going to the network; other requests pass on.
 */
public class DebugInterceptor implements Interceptor {

    private final String urlPart;
    private final int rawRes;

    public DebugInterceptor(String urlPart, int rawRes) {
        this.urlPart = urlPart;
        this.rawRes = rawRes;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        // This is a substring match on the full URL text, query included. An empty urlPart
        // therefore matches every request.
        if (!url.contains(urlPart)) {
            return chain.proceed(chain.request());
        }
        // The context comes from QXC's configurator, so QXC must be configured before any matching
        // request runs.
        Context context = QXC.getConfigurator().getContext();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the resource stream even if a read throws. Such an IOException
        // reaches OkHttp as a failed call.
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream. The "> 0" test also stops the loop on a
            // zero-byte read.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        // The made-up response is always 200 OK with content type application/json, whatever the
        // resource actually holds.
        return new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), bytes.toByteArray()))
                .build();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DebugInterceptor && ((DebugInterceptor) o).urlPart.equals(urlPart)
                && ((DebugInterceptor) o).rawRes == rawRes;
    }

    @Override
    public int hashCode() {
        return urlPart.hashCode() * 31 + rawRes;
    }
}
