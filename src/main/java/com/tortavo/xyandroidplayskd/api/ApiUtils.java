/*
 * Fetches a list of VideoBean items and hands it to an ApiUtilsListener, either from the network
 * or from locally stored JSON. With a token, getVideList sends a GET to Api.recordqueryUrl, reads
 * "urlMedia" from a successful reply and passes it to queryMediainfo, which sends a GET to that
 * URL and parses the body. Without a token, it reads a preference string stored under the class id
 * instead. Transport failures and problems found locally reach the listener with code -1.
 */
package com.tortavo.xyandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.utils.JsonUtils;

import java.util.ArrayList;

public class ApiUtils {
    /**
     * 获取视频回调接口
     */
    public interface ApiUtilsListener {
        /**
         * In both paths of this class the object passed here is an ArrayList of VideoBean.
         */
        void onSuccess(Object object);

        void onError(int code, String msg);
    }

    /**
     * 获取视频列表；token 为空时读取本地缓存
     */
    public static void getVideList(final String token, final String classId, final ApiUtilsListener apiUtilsListener) {
        // Only a null token selects the local cache, so an empty-string token still goes to the
        // network.
        if (token != null) {
            RestClient.builder()
                    .url(Api.recordqueryUrl)
                    .params("token", token)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            int code = ResponseParse.getCode(response);
                            // Success here is code 1, while ResponseParse.checkOK treats 0 as
                            // success, so the two checks cannot be swapped.
                            if (code == 1) {
                                //调用后台接口成功
                                JSONObject jsonObj = JSON.parseObject(response);
                                String urlMedia = jsonObj.getString("urlMedia");
                                // The second request is started from inside this callback, so the
                                // listener hears nothing until both requests have finished.
                                queryMediainfo(urlMedia, classId, apiUtilsListener);
                            } else {
                                // The server's own code and msg are passed on unchanged.
                                apiUtilsListener.onError(code, ResponseParse.getMsg(response));
                            }
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            apiUtilsListener.onError(code, msg);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // A failure carries no server code, so -1 marks it.
                            apiUtilsListener.onError(-1, "网络异常");
                        }
                    })
                    .build()
                    .get();
        } else {//加载本地数据
            // The key is built from the class id; for example, classId "c1" reads the preference
            // "c1-mediajson".
            String localData = XYPreference.getCustomAppProfile(classId + "-mediajson");
            if (localData == null || "".equals(localData)) {
                apiUtilsListener.onError(-1, "没有回放数据");
                return;
            }
            // The local path parses with the classId-aware jsonToListForLocal, unlike the network
            // path.
            ArrayList<VideoBean> videoBeans = JsonUtils.jsonToListForLocal(classId, localData);
            apiUtilsListener.onSuccess(videoBeans);
        }
    }

    /**
     * 取录像列表
     */
    public static void queryMediainfo(String urlMedia, final String classId, final ApiUtilsListener apiUtilsListener) {
        RestClient.builder()
                .url(urlMedia)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A null or empty body is reported as an error rather than as an empty
                        // list.
                        if (response != null && !"".equals(response)) {
                            //响应数据不为空
                            ArrayList<VideoBean> videoBeans = JsonUtils.jsonToList(response);
                            apiUtilsListener.onSuccess(videoBeans);
                        } else {
                            //响应数据为空
                            apiUtilsListener.onError(-1, "没有播放数据");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }
}
