/*
 * Fetches server-line lists over HTTP GET and turns their JSON into Line objects. The req* methods
 * chain a raw fetch with one of the format* parsers: getServerList decrypts the body with
 * EncryptUtils, while getServerListNoKey passes it through unchanged. The resulting List<Line>
 * goes to the caller's listener. Fetch errors are forwarded unchanged, and a network failure
 * becomes code -1 with a fixed message. The format* parsers are plain static methods, each reading
 * a differently shaped array, and resportQuestion is a separate POST whose outcome is only logged.
 */
package com.tortavo.classcommonlib.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.EncryptUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类说明： 公用的一些接口请求
 */

public class CommonApiUtils {

    /**
     * 请求教室服务器列表
     * @param serverUrl
     * @param apiUtilsListener
     */
    public static void reqRoomServerList(String serverUrl, final ApiUtilsListener apiUtilsListener){
        // Takes the encrypted route: getServerList decrypts the body, and String.valueOf turns the
        // Object payload back into that decrypted text before formatServer builds the lines.
        getServerList(serverUrl, new ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                List<Line> list = formatServer(String.valueOf(o));
                apiUtilsListener.onSuccess(list);
            }

            @Override
            public void onError(int code, String message) {
                apiUtilsListener.onError(code, message);
            }
        });
    }

    /**
     * 获取聊天服务器列表
     * @param serverUrl
     * @param apiUtilsListener
     */
    public static void reqChatServerList(String serverUrl, final ApiUtilsListener apiUtilsListener){
        // Uses the same decrypted fetch, but parses with formatChatServer, so each resulting Line
        // holds the addr string and port 0 instead of an ip and port.
        getServerList(serverUrl, new ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                List<Line> list = formatChatServer(String.valueOf(o));
                apiUtilsListener.onSuccess(list);
            }

            @Override
            public void onError(int code, String message) {
                apiUtilsListener.onError(code, message);
            }
        });
    }

    public static void getServerList(String serverUrl, final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(serverUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is decrypted before any listener sees it. The plaintext is
                        // logged only after the callback has returned.
                        String decryptData = EncryptUtils.decryptByEncryKey(response);
                        apiUtilsListener.onSuccess(decryptData);
                        KLog.d(decryptData);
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
     * Behaves exactly like getServerList except that the response is passed on as received,
     * without decryption.
     */
    public static void getServerListNoKey(String serverUrl, final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(serverUrl)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        apiUtilsListener.onSuccess(response);
                        KLog.d(response);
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
     * Reads the serverlist array and builds one Line per element from id, ip and port. Every
     * element needs integer id and port values, because they are unboxed to int and a missing key
     * would throw and abort the whole parse.
     */
    public static List<Line> formatServer(String result){
        JSONArray jsArray = ResponseParse.getDataArray(result,"serverlist");
        List<Line> list = new ArrayList<>();
        for (int i = 0; i < jsArray.size(); i++) {
            com.alibaba.fastjson.JSONObject o = jsArray.getJSONObject(i);
            String ip = o.getString("ip");
            int port = o.getInteger("port");
            int id = o.getInteger("id");
            Line line = new Line(id,ip,port);
            list.add(line);
        }
        return list;
    }

    /**
     * Builds each Line from id, the addr string and a fixed port 0.
     */
    public static List<Line> formatChatServer(String result){
        JSONArray jsArray = ResponseParse.getDataArray(result,"serverlist");
        List<Line> list = new ArrayList<>();
        for (int i = 0; i < jsArray.size(); i++) {
            com.alibaba.fastjson.JSONObject o = jsArray.getJSONObject(i);
            String addr = o.getString("addr");
            String ip = o.getString("ip");
            int id = o.getInteger("id");
            Line line = new Line(id,addr,0);
            list.add(line);
        }
        return list;
    }

    /**
     * Has the same shape as formatChatServer, but takes wsaddr as the address and again fixes the
     * port at 0.
     */
    public static List<Line> formatMediaServer(String result){
        JSONArray jsArray = ResponseParse.getDataArray(result,"serverlist");
        List<Line> list = new ArrayList<>();
        for (int i = 0; i < jsArray.size(); i++) {
            com.alibaba.fastjson.JSONObject o = jsArray.getJSONObject(i);
            String wsaddr = o.getString("wsaddr");
            String ip = o.getString("ip");
            int id = o.getInteger("id");
            Line line = new Line(id,wsaddr,0);
            list.add(line);
        }
        return list;
    }


    /**
     * Kept separate from ApiUtils.ApiUtilsListener even though the shape is identical. The fetch
     * methods pass a String to onSuccess, and the req* methods pass a List<Line>.
     */
    public interface ApiUtilsListener{
        void onSuccess(Object o);
        void onError(int code,String message);
    }

    /**
     * 获取老师端的媒体服务器列表
     * @param serverUrl
     * @param apiUtilsListener
     */
    public static void reqTeaMediaLineServerList(String serverUrl, final ApiUtilsListener apiUtilsListener){
        // Appends the current time in milliseconds as v, so every call requests a different URL.
        // serverUrl must not already contain a query string, because ?v= is appended as is.
        serverUrl +="?v=" + new Date().getTime();
        // This list is fetched without decryption and read from the mediaLine array rather than
        // serverlist.
        getServerListNoKey(serverUrl, new ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                List<Line> list = formatMediaLinesServer(String.valueOf(o));
                apiUtilsListener.onSuccess(list);
            }

            @Override
            public void onError(int code, String message) {
                apiUtilsListener.onError(code, message);
            }
        });
    }

    public static List<Line> formatMediaLinesServer(String result){
        JSONArray jsArray = ResponseParse.getDataArray(result,"mediaLine");
        List<Line> list = new ArrayList<>();
        for (int i = 0; i < jsArray.size(); i++) {
            com.alibaba.fastjson.JSONObject o = jsArray.getJSONObject(i);
            String key = o.getString("key");
            String title = o.getString("title");
            String pullUrl = o.getString("pullUrl");
            String deskTopPullUrl = o.getString("deskTopPullUrl");
            // pushUrl and deskTopPushUrl are optional and default to an empty string when absent.
            // pullUrl and deskTopPullUrl are read unconditionally and are null when missing.
            String pushUrl = "";
            if(o.containsKey("pushUrl")){
                pushUrl = o.getString("pushUrl");
            }
            String deskTopPushUrl = "";
            if(o.containsKey("deskTopPushUrl")){
                deskTopPushUrl = o.getString("deskTopPushUrl");
            }

            // The default key is required: getBoolean yields null for a missing key, and unboxing
            // null into a boolean throws.
            boolean isDefault = o.getBoolean("default");
            Line line = new Line(key,title,pullUrl,deskTopPullUrl,pushUrl,deskTopPushUrl, isDefault);
            list.add(line);
        }
        return list;
    }

    /**
     * 提交问题到服务器
     * @param questionId
     * @param answer
     */
    public static void resportQuestion(String token,String questionId,String answer,String questionType){

        // Posts token, questionid, answer and questiontype to a fixed endpoint. There is no
        // listener and no error callback, so the caller learns nothing of the result, and success
        // and failure are only logged.
        RestClient.builder()
                .url("https://report.example/mirror/question")
                .params("token",token)
                .params("questionid",questionId)
                .params("answer",answer)
                .params("questiontype",questionType)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        KLog.d(response);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("onFailure");
                    }
                })
                .build()
                .post();

    }

}
