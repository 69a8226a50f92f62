/*
 * Looks up a class's media list with two chained GET requests and reports the downloadable URLs
 * and their combined size through ApiUtilsListener. recordquery sends the token and, on success,
 * passes the returned address to queryMediainfo, which reads the "data" array found there.
 * queryMediainfo also caches the raw body and a URL-to-file-name map in XYPreference under keys
 * built from classId. Results arrive in RestClient callbacks, so callers see them only through the
 * listener: a Map with "urlList" and "size", or an error code and message.
 */
package com.tortavo.androiddownloadsdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApiUtils {

    /**
     * onSuccess receives the Map built by queryMediainfo; onError receives the server's code, or
     * -1 for connection failures, empty data or unparsable JSON.
     */
    public interface ApiUtilsListener {
        void onSuccess(Object object);
        void onError(int code, String errorMsg);
    }

    /**
     * 查询媒体列表
     * @param token
     * @param classId
     * @param listener
     */
    public static void recordquery(final String token, final String classId, final ApiUtilsListener listener){
        // Two requests in sequence: this one returns a JSON body whose "urlMedia" field is the
        // address passed on to queryMediainfo. Only a response code of 1 goes on to the second
        // request; any other is reported as an error.
        RestClient.builder()
                .url(Api.recordqueryUrl)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.getCode(response) == 1){
                            String urlMedia = JSON.parseObject(response).getString("urlMedia");
                            queryMediainfo(urlMedia, classId, listener);
                        } else {
                            listener.onError(ResponseParse.getCode(response), ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Errors that RestClient reports with a code pass through unchanged.
                        listener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // No response at all, for example no network, is reported with code -1 and
                        // a fixed network message.
                        listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }

    /**
     * 查询 media数据
     * @param url
     */
    public static void queryMediainfo(String url, final String classId, final ApiUtilsListener listener){
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A null or empty body is reported as no download data, before anything is
                        // cached.
                        if (response == null || "".equals(response)){
                            listener.onError(-1, "没有下载数据");
                            return;
                        }
                        // The raw body is saved under "<classId>-mediajson" before parsing, so it
                        // is kept even when the JSON is malformed or has no "data" array.
                        XYPreference.addCustomAppProfile(classId + "-mediajson", response);
                        try {
                            //保存 urlList数据
                            JSONArray dataJSONArray = JSON.parseObject(response).getJSONArray("data");
                            if (dataJSONArray == null){
                                listener.onError(-1, "没有下载数据");
                                return;
                            }
                            List<String> urlList = new LinkedList<String>();
                            Map<String, String> fileName = new HashMap<>();
                            long size = 0;
                            // Entries with a missing or empty cdn_url are skipped, but file names
                            // use the position in the full array, so names can have gaps: for data
                            // [a, (no url), c] the map is a→0.mp4, c→2.mp4 and size is a.size +
                            // c.size. A URL listed twice appears twice in urlList and its size is
                            // counted twice, while the map keeps the later name.
                            for (int i=0; i<dataJSONArray.size(); i++){
                                JSONObject jsonObject = dataJSONArray.getJSONObject(i);
                                String url = jsonObject.getString("cdn_url");
                                if (url != null && !"".equals(url)){
                                    urlList.add(url);
                                    // getLongValue gives 0 when an entry has no size, so such
                                    // files add nothing to the total.
                                    size += jsonObject.getLongValue("size");
                                    fileName.put(url, i + ".mp4");
                                }
                            }
                            String fileNameStr = JSON.toJSONString(fileName);
                            // The URL-to-name map is stored as a JSON string under
                            // "<classId>-mediamap".
                            XYPreference.addCustomAppProfile(classId + "-mediamap", fileNameStr);
                            Map<String, Object> objectMap = new HashMap<>();
                            objectMap.put("urlList", urlList);
                            objectMap.put("size", size);
                            listener.onSuccess(objectMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(-1, "没有下载数据");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }

}
