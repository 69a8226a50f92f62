/*
 * Builds a multipart POST from a map of form fields plus one file and sends it asynchronously on
 * the client returned by RestClient.client(). The URL is first rewritten through HostSetting.map.
 * upLoadFile returns before any network work is done, and results reach the caller only through
 * the listener.
 */
package com.tortavo.classcommonlib.net;

import com.tortavo.classnetlib.HostSetting;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file as the "file" part of a multipart form, beside the given fields. The listener
 * is called on OkHttp's thread: onResponse with the body of a 2xx reply, onError with any other
 * status, onFailure when no reply came.
 */
public class UploadUtils {

    public interface OnUploadUtilsListener {
        void onResponse(String response);

        void onError(String msg);

        void onFailure(String msg);
    }

    public static void upLoadFile(String url, Map<String, Object> params, File file, final OnUploadUtilsListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns each value into text, so a null value is sent as the text
            // "null" rather than throwing. A null params map throws here.
            body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
        }
        // This part is added after the fields, so the file is always the last part. A field named
        // "file" in params would give two parts with that name.
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(HostSetting.map(url)).post(body.build()).build();
        RestClient.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf means a null exception message reaches the listener as the text
                // "null", not as null.
                listener.onFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The whole body is read before the status is checked, so error replies are
                    // consumed too. A failure while reading is routed to onFailure instead of
                    // onError.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // This reuses the callback's own onFailure, so the listener gets the exception
                    // message exactly as it would for a connection failure.
                    onFailure(call, e);
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onResponse(text);
                } else {
                    // The message is the status code plus the reason phrase, such as "404 Not
                    // Found". The body text read above is dropped.
                    listener.onError(response.code() + " " + response.message());
                }
            }
        });
    }
}
