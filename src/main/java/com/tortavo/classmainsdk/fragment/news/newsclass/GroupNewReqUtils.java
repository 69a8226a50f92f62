/*
 * Fetches a group's news from the GROUP_NEWS endpoint in two forms: the single newest message for
 * a list row, and a page of messages for a message list. Both send a GET with groupid and ts and
 * report through their own listener interface. Parsing happens inside the callbacks, so results
 * arrive asynchronously after the call returns. The list variant also hands back a paging cursor
 * and whether more pages may follow.
 */
package com.tortavo.classmainsdk.fragment.news.newsclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.DateUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class GroupNewReqUtils {

    /**
     * Sends ts 0 and takes element 0 of the data array as the newest message, turning its
     * CreateTime into a number through DateUtils before passing the text and time to onSuccess.
     */
    public static void reqLasterNews(String groupid, String p, OnGroupNewReqUtilsListener listener) {
        RestClient.builder()
                .url(Api.GROUP_NEWS)
                .params("groupid", groupid)
                .params("ts", 0)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.checkOK(response) && ResponseParse.checkOK(response)) {
                            JSONArray jsonArray = ResponseParse.getDataArray(response, "data");
                            // A reply that fails checkOK, or a data array that is empty, calls
                            // neither listener method, so the caller keeps whatever it showed
                            // before.
                            if (jsonArray != null) {

                                if (jsonArray.size() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String Msg = jsonObject.getString("Msg");
                                    Long stampStr = DateUtils.dateToStampL(jsonObject.getString("CreateTime"));
                                    if (listener != null) {
                                        listener.onSuccess(Msg, stampStr);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError("获取消息为空");
                                }
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (listener != null) {
                            // Server errors reach the listener as the code and message joined by a
                            // space, for example "500 busy".
                            listener.onError(code + " " + msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onError("获取最新消息错误，网络异常");
                        }
                    }
                })
                .build()
                .get();

    }


    /**
     * Callback for reqLasterNews; onSuccess receives the message text and its CreateTime as
     * converted by DateUtils.
     */
    public interface OnGroupNewReqUtilsListener {
        void onSuccess(String Msg, Long CreateTime);

        void onError(String msg);
    }


    /**
     * Pages backward by time: the caller passes the ts cursor, and the last row of the reply
     * supplies the next one. Listener calls come in this order: onSuccess with the raw JSON, then
     * enableLoad, then lastTs, so the caller can fill its list before it updates the paging state.
     */
    public static void reqLasterNewsList(String groupid, String p, Long ts, OnGroupNewsListReqUtilsListener listener) {
        RestClient.builder()
                .url(Api.GROUP_NEWS)
                .params("groupid", groupid)
                .params("ts", ts)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.checkOK(response)) {
                            if (listener != null) {
                                listener.onSuccess(response);
                            }
                            JSONArray jsonArray = ResponseParse.getDataArray(response, "data");
                            if (jsonArray == null) {
                                // A missing data array stops right after onSuccess, with no
                                // enableLoad and no lastTs.
                                return;
                            }
                            int size = jsonArray.size();
                            // Ten rows count as a full page: 10 rows enable load-more, while 7
                            // rows disable it, and a shorter page ends paging.
                            if (size >= 10) {
                                listener.enableLoad(true);
                            } else {
                                listener.enableLoad(false);
                            }
                            if (jsonArray.size() > 0) {
                                // The last row's CreateTime, as returned by DateUtils and divided
                                // by 1000, becomes the ts for the next request. An empty array
                                // disables loading and sends no new cursor.
                                JSONObject jsonObject = jsonArray.getJSONObject(size - 1);
                                String CreateTime = jsonObject.getString("CreateTime");
                                Long stampStr = DateUtils.dateToStampL(CreateTime) / 1000;
                                listener.lastTs(stampStr);
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (listener != null) {
                            listener.onError("获取消息失败：" + msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onError("获取最新消息错误，网络异常");
                        }
                    }
                })
                .build()
                .get();

    }


    /**
     * Pass a non-null listener, because enableLoad and lastTs are called on it directly.
     */
    public interface OnGroupNewsListReqUtilsListener {
        public void onSuccess(String json);

        public void lastTs(Long ts);

        public void onError(String msg);

        public void enableLoad(boolean enable);
    }

}
