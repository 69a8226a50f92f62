/*
 * Wraps HTTP GET requests, built through the RestClient builder, for listing cloud-drive files,
 * adding a cloud-drive document, reading big-room info and its user count, and looking up a media
 * URL. Each static method sets the URL and query parameters, then routes the three RestClient
 * outcomes (success body, error with code, and failure) into a single ApiUtilsListener. A success
 * body is checked with ResponseParse before anything is handed on, and a rejected body becomes an
 * onError call. The methods return void and share no state, so callers receive results only
 * through the listener.
 */
package com.tortavo.classcommonlib.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.docmanager.FileBean;
import com.tortavo.classcommonlib.utils.ToolUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明： Api调用
 */
public class ApiUtils {
    /**
     * 获取网盘文件
     * @param groupId
     * @param parentId
     * @param type
     * @param apiUtilsListener
     */
    public static void getYunPanFile( String groupId, String parentId, String type,String token,boolean usePaas, final ApiUtilsListener apiUtilsListener) {
        KLog.d(Api.getYunPanUrl(type,usePaas)+ "?parentid=" + parentId + "&groupid=" + groupId);

        String url = Api.getYunPanUrl(type,usePaas);
        // The caller's identity travels under one parameter whose name and value both depend on
        // usePaas: when usePaas is true the request carries token=<token>, otherwise
        // groupid=<groupId>, and the other argument is not sent at all.
        String userIdName = usePaas ? "token" : "groupid";
        String userIdValue = usePaas ? token : groupId;
        RestClient.builder()
                .url(url)
                .params("parentid",parentId)
                .params(userIdName,userIdValue)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // checkOK decides whether the body counts as accepted; a rejected body is
                        // reported with the fixed code -2 and the server's own text taken from
                        // getMsg.
                        if(ResponseParse.checkOK(response)){
                            Map<String, Object> map = new HashMap<>();

                            JSONArray jsArray = ResponseParse.getDataArray(response, "data");
                            List<FileBean> fileBeanList = new ArrayList<>();

                            // A body that passes checkOK but has no data array is treated as an
                            // empty folder, so the listener gets an empty list rather than an
                            // error.
                            if(jsArray == null){
                                if (apiUtilsListener != null){
                                    apiUtilsListener.onSuccess(fileBeanList);
                                }
                                return;
                            }

                            for (int i = 0; i < jsArray.size(); i++) {
                                // Each entry is parsed in its own try block, so one malformed
                                // entry (for example a doc_size that is not a number) is logged
                                // and skipped while the remaining entries still reach the list.
                                try{
                                    //解析data　数组中的内容
                                    com.alibaba.fastjson.JSONObject o = jsArray.getJSONObject(i);
                                    FileBean fileBean = new FileBean();
                                    fileBean.setId(o.getString("id"));
                                    fileBean.setDate(o.getString("update_time"));
                                    fileBean.setName(o.getString("name"));
                                    fileBean.setSize(o.getLong("doc_size"));
                                    fileBean.setFileUrl(o.getString("url"));
                                    fileBean.setMd5("md5");
                                    fileBean.setParentId(o.getString("parent"));
                                    // Names that ToolUtils.isMedia accepts are forced to type 4,
                                    // overriding the server's file_type; every other file keeps
                                    // file_type as the server gives it.
                                    if(ToolUtils.isMedia(fileBean.getName())){
                                        fileBean.setType(4);
                                    }else{
                                        fileBean.setType(o.getInteger("file_type"));
                                    }
                                    fileBean.setGuid(o.getString("guid"));
                                    fileBean.setExtName(o.getString("ext_name"));

                                    // The page count may arrive under either page_num or pageNum.
                                    // page_num wins when that key is present, and pageNum is read
                                    // only as a fallback.
                                    if (o.containsKey("page_num")) {
                                        fileBean.setPageNum(o.getInteger("page_num"));
                                    } else {
                                        fileBean.setPageNum(o.getInteger("pageNum"));
                                    }

                                    fileBeanList.add(fileBean);

                                }catch (Exception ex){
                                    KLog.e(ex.getMessage());
                                }
                            }
                            // The list is delivered as a plain Object, so listeners must cast it
                            // back to List<FileBean>.
                            if (apiUtilsListener != null){
                                apiUtilsListener.onSuccess(fileBeanList);
                            }
                        }else{
                            if (apiUtilsListener != null){
                                apiUtilsListener.onError(-2,ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Transport errors drop RestClient's code and always report -2, so a
                        // caller cannot tell them apart from a rejected body by code alone, only
                        // by the message.
                        if (apiUtilsListener != null){
                            apiUtilsListener.onError(-2,msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A failure carries no detail, so the listener receives -2 with the
                        // literal text onFailure.
                        if (apiUtilsListener != null){
                            apiUtilsListener.onError(-2,"onFailure");
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * 添加文件到网课
     * @param docId
     * @param token
     * @param groupId
     * @param type
     * @param usePaas
     * @param apiUtilsListener
     */
    public static void selectYunPanFile(String docId,String token,String groupId,String type,boolean usePaas,final ApiUtilsListener apiUtilsListener){

        String url ;
        // usePaas only chooses between two fixed endpoint constants. The parameters sent are the
        // same either way, and both token and groupid are always included.
        if(usePaas){
            url = Api.SELECT_YUNPAN_FILE_FOR_PAAS;
        }else{
            url = Api.SELECT_YUNPAN_FILE;
        }

        RestClient.builder()
                .url(url)
                .params("docid",docId)
                .params("token",token)
                .params("groupid",groupId)
                .params("cloudtype",0)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(ResponseParse.checkOK(response)){
                            if (apiUtilsListener != null){
                                // On success the raw response string is passed on unparsed, so the
                                // listener must extract any fields itself.
                                apiUtilsListener.onSuccess(response);
                            }
                        }else{
                            if (apiUtilsListener != null){
                                apiUtilsListener.onError(-2,ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (apiUtilsListener != null){
                            apiUtilsListener.onError(-2,msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (apiUtilsListener !=null){
                            apiUtilsListener.onError(-2,"onFailure");
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * Success here means ResponseParse.getCode equals 0, not checkOK. The listener is called
     * without a null check, so callers must supply one. Error codes from RestClient pass through
     * unchanged, while a rejected body and a network failure both report -1.
     */
    public static void getBigRoomInfo(String token, final ApiUtilsListener apiUtilsListener) {
        RestClient.builder()
                .url(Api.GET_BIG_CLASS_INFO)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.getCode(response) == 0) {
                            //success
                            apiUtilsListener.onSuccess(response);
                        } else {
                            //request error
                            apiUtilsListener.onError(-1, "获取token失败：" + response);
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

    public static void reqMediaUrl(String videoId,final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(Api.MEDIA_TOKEN_URL)
                .params("videoid",videoId)
                .success(new ISuccess() {
                     @Override
                     public void onSuccess(String response) {
                         if (ResponseParse.getCode(response) == 0) {
                             //success
                             String token = ResponseParse.getDataObj(response).getString("url");
                             if(apiUtilsListener != null){
                                 apiUtilsListener.onSuccess(token);
                             }
                         } else {
                             //request error
                             if(apiUtilsListener != null){
                                 apiUtilsListener.onError(-1, "获取媒体失败");
                             }
                         }
                     }
                 }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if(apiUtilsListener != null){
                            apiUtilsListener.onError(code,msg);
                        }
                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if(apiUtilsListener != null){
                            apiUtilsListener.onError(-1,"请求验证码失败");
                        }
                    }
                }).build().get();

    }


    /**
     * Follows the same flow and code rules as getBigRoomInfo, and likewise calls the listener
     * without a null check. On code 0 it forwards only data.usernum, as an Integer that is null if
     * the key is absent.
     */
    public static void getRoomUserNum(String token, final ApiUtilsListener apiUtilsListener) {
        RestClient.builder()
                .url(Api.GET_BIG_CLASS_USERNUM)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.getCode(response) == 0) {
                            //success
                            Integer usernum = ResponseParse.getDataObj(response).getInteger("usernum");
                            apiUtilsListener.onSuccess(usernum);
                        } else {
                            //request error
                            apiUtilsListener.onError(-1, "获取token失败：" + response);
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
     * This is the single callback contract for every method above. onSuccess receives a type that
     * depends on the method: List<FileBean>, the raw response String, the url String, or an
     * Integer.
     */
    public interface ApiUtilsListener{
        void onSuccess(Object o);
        void onError(int code,String message);
    }

}
