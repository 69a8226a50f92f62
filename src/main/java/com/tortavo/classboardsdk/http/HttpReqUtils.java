/*
 * Fetches the per-page sizes of a document and hands them to a listener. reqDocSize uses the size
 * list cached under the document id when one exists; otherwise it derives the size.json address
 * from a page image address, fetches it, and caches the body once it parses. Both paths end in
 * parseJson, which builds a map from page key to Point and reports it along with a single width
 * and height.
 */
package com.tortavo.classboardsdk.http;

import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.HashMap;
import java.util.Map;

public class HttpReqUtils {

    public static void reqDocSize(String docId, String imagUrl, int preloadImgSize, final OnHttpReqUtilsListener listener) {

        /***
         * 获取文档各页的 Size 信息
         *   1. 优先使用本地缓存的 size.json 内容
         *   2. 没有缓存时拼接 size.json 地址并请求，结果写入缓存
         */

        String profile = XYPreference.getCustomAppProfile(docId);

        // An empty stored string counts as no cache, the same as null.
        if (profile == null || "".equals(profile)) {
            // The address comes from literal substitution: a/doc/xxxx.png becomes a/doc/size.json.
            // If the token is absent, the image address itself is requested.
            String url = imagUrl.replace("xxxx.png", "size.json");

            RestClient.builder()
                    .url(url)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // The raw response is cached only when it parses as a JSON array, so
                            // later calls reuse it as is.
                            if (parseJson(response, listener)) {
                                XYPreference.addCustomAppProfile(docId, response);
                            }
                        }
                    }).error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            // HTTP errors and transport failures both reach the same onError, and
                            // the code and message are dropped. The size callbacks are not called
                            // on either path.
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }).failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    }).build().get();
        } else {
            parseJson(profile, listener);
        }
    }

    /** Returns whether the response parsed as a JSON array. */
    public static boolean parseJson(String response, OnHttpReqUtilsListener listener) {


        // 默认尺寸，解析成功时为最后一页的尺寸
        int w = 1600;
        int h = 900;
        Map<String, Point> docSize = new HashMap<>();
        boolean parsed = false;

        try {
            JSONArray images = JSON.parseArray(response);
            // parsed is set before the loop, so an element that fails later still returns true and
            // the response gets cached, while the map holds only the entries read before it. A
            // null array throws at size(), the exception is swallowed, and parsed stays false.
            parsed = images != null;
            for (int i = 0; i < images.size(); i++) {
                JSONObject object = images.getJSONObject(i);
                int width = object.getInteger("w");
                int height = object.getInteger("h");
                // The key is the image name without .png, so "p1.png" maps to "p1".
                String key = object.getString("key").replace(".png", "");
                docSize.put(key, new Point(width, height));
                w = width;
                h = height;
            }
        } catch (Exception e) {
        }

        // Both callbacks fire on every call, failure included. When nothing was read, the listener
        // gets 1600x900 and an empty map.
        if (listener != null) {
            listener.onOneSize(w, h);
        }
        if (listener != null) {
            listener.onDocSize(docSize);
        }
        return parsed;
    }

    public interface OnHttpReqUtilsListener {
        void onError();

        void onOneSize(int w, int h);

        void onDocSize(Map<String, Point> docSize);
    }
}
