/*
 * Fetches a class's media list through two chained HTTP GET requests and reports the result
 * through ApiUtilsListener. recordquery calls the record-query endpoint with a token. On code 1 it
 * reads "urlMedia" from the response and hands that URL to queryMediainfo. queryMediainfo
 * downloads the media JSON and stores the raw text and a URL-to-file-name map in XYPreference,
 * under keys prefixed with the classId. It then returns the non-empty cdn_url entries and their
 * summed size as a ClassBean. Server errors, network failures, empty data and parse errors all go
 * to onError with a code and a message.
 */
package com.xy.xydownloadviewsdk.api;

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
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApiUtils {

    /**
     * onSuccess receives the ClassBean built by queryMediainfo. onError receives one of three
     * things: the server or transport code from IError, the response code when it is not 1, or -1
     * for network failure, missing data or bad JSON.
     */
    public interface ApiUtilsListener{
        void onSuccess(Object data);

        void onError(int code,String msg);
    }

    /**
     * The token is sent as a query parameter. classId is not sent to the server; it only passes
     * through so queryMediainfo can build its storage keys.
     */
    public static void recordquery(String token,final String classId,final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(Api.recordqueryUrl)
                .params("token",token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Only code 1 counts as success here; any other code is forwarded to
                        // onError unchanged.
                        if(ResponseParse.getCode(response)==1){
                            String urlMedia= JSON.parseObject(response).getString("urlMedia");
                            queryMediainfo(urlMedia,classId,apiUtilsListener);
                        }else{
                            apiUtilsListener.onError(ResponseParse.getCode(response),"获取数据失败");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(code,msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(-1,"网络异常");
                    }
                })
                .build()
                .get();
    }

    /**
     * The url is used as given, so it must be the absolute media URL taken from the record-query
     * response.
     */
    public static void queryMediainfo(final String url,final String classId, final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(response==null||"".equals(response)){
                            apiUtilsListener.onError(-1,"没有下载数据");
                            return;
                        }
                        // The raw response is saved under "<classId>-mediajson" before any
                        // parsing, so it is stored even when parsing fails or there is no "data"
                        // array.
                        XYPreference.addCustomAppProfile(classId+"-mediajson",response);
                        try {
                            long size=0;
                            JSONObject json=JSON.parseObject(response);
                            JSONArray jsonArray=json.getJSONArray("data");
                            // A response with no "data" array is reported the same way as an empty
                            // body.
                            if(jsonArray==null){
                                apiUtilsListener.onError(-1,"没有下载数据");
                                return;
                            }
                            List<String> list=new LinkedList<>();
                            // maps each cdn url to its local file name
                            Map<String,String> map=new HashMap<>();
                            // Entries with a null or empty cdn_url are skipped, but file names
                            // keep the original index. For example, if entry 1 has no URL, the
                            // names are 0.mp4 and 2.mp4. If a cdn_url appears twice, it is listed
                            // and counted twice, but the map keeps only the later index.
                            for(int i=0;i<jsonArray.size();i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String cdnUrl=obj.getString("cdn_url");
                                if(cdnUrl==null||"".equals(cdnUrl))continue;
                                list.add(cdnUrl);
                                // getLongValue yields 0 when "size" is absent, so such entries add
                                // nothing to the total.
                                size+=obj.getLongValue("size");
                                map.put(cdnUrl,i+".mp4");

                            }
                            String mapJson=JSON.toJSONString(map);
                            // The map is stored as JSON under "<classId>-mediamap", next to the
                            // raw response saved earlier.
                            XYPreference.addCustomAppProfile(classId+"-mediamap",mapJson);
                            ClassBean classBean=new ClassBean();
                            classBean.setUrlList(list);
                            classBean.setSize(size);
                            apiUtilsListener.onSuccess(classBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            apiUtilsListener.onError(-1,"数据解析失败");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(code,msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(-1,"网络异常");
                    }
                })
                .build()
                .get();
    }
}
