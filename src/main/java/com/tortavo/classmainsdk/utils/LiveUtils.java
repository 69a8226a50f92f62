/*
 * Turns a room and group ID into a running live class or a playback. Each public entry sends a GET
 * to Api.ENTER_ROOM with room_id, group_id and the current role from SystemUtils. On a zero
 * response code it pulls data.token and data.nick_name out of the JSON body. enterClass routes the
 * token through startLive, which picks the class screen from the token's live type. enterTempClass
 * always opens the standard screen through startMiniLive, and enterPlayBack hands the pair to the
 * playback SDK helper. Errors show as a centered toast in enterClass, a toast or a log in
 * enterTempClass, and only a log in enterPlayBack.
 */
package com.tortavo.classmainsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;

public class LiveUtils {
    private static final int KEY_KEY = 0;
    private static final int KEY_TS = 2;
    private static final int KEY_USERID = 3;
    private static final int KEY_CHANNEL = 5;
    private static final int KEY_LIVEID = 5;
    private static final int KEY_GROUPID = 1;

    /**
     * 进入班课
     * @param context
     * @param roomId
     * @param gradeId
     * @param name
     */
    public static void enterClass(final Context context, String roomId, String gradeId, String name){
        // The dialog is local to this call, and each of the three callbacks closes it, so it stays
        // up until the request ends one way or another.
        final LoadingDialog loaderUtils = new LoadingDialog();
        // The cast means context must be an Activity; otherwise a ClassCastException is thrown
        // before any request is sent.
        loaderUtils.showLoading((Activity)context);
        RestClient.builder().url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",gradeId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        loaderUtils.closeLoading();
                        // Only code 0 counts as success. Any other code shows the server's
                        // message, so a rejected room never reaches startLive.
                        if(ResponseParse.getCode(response)==0){
                            String result = getToken(response);
                            // This local name shadows the method parameter, so the class shows the
                            // nick name from the server, not the name the caller passed.
                            String name = getName(response);
                            startLive(context,result,name);
                        }else {
                            ToastUtils.showCenter(context, "进入直播失败:"+ResponseParse.getMsg(response));

                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure both dismiss the dialog first. Error reports the
                        // server's code and message, while failure gets a fixed network-error
                        // text.
                        loaderUtils.closeLoading();
                        ToastUtils.showCenter(context, "进入直播失败:"+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        loaderUtils.closeLoading();
                        ToastUtils.showCenter(context, "进入直播失败:网络异常");
                    }
                })
                .build().get();
    }

    public static void enterTempClass(final Context context, String roomId, String gradeId, String name){
        // Sends the same request as enterClass, but with no loading dialog and no Activity cast.
        // Apart from a non-zero code, which also shows a toast, failures are only logged.
        RestClient.builder().url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",gradeId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(ResponseParse.getCode(response)==0){
                            String result = getToken(response);
                            String name = getName(response);
                            // Temporary rooms skip the live-type switch and always open the
                            // standard teacher or student screen.
                            startMiniLive(context,result,name);
                        }else {
                            Toast.makeText(context,ResponseParse.getMsg(response),Toast.LENGTH_SHORT).show();
                            KLog.d("enterClass error "+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("enterClass error "+msg);

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("enterClass error onFailure");

                    }
                })
                .build().get();
    }

    /**
     * Chooses the screen from the live type parsed out of the token and from the current role. The
     * teacher role gets the teacher variant, and any other role gets the student one.
     */
    private static void startLive(Context context, String token, String name){
        QXCClassParams params = new QXCClassParams(token,name);
        // isPaas is set to false only on this path; startMiniLive does not set it.
        params.isPaas = false;
        switch (TokenParse.getLiveType(token)){
            // Types 0 and 3 open the standard class.
            case 0:
            case 3:
                if(SystemUtils.getUserType()==SystemUtils.TEACHER){
                    QXCClassEntryHelper.startTeaLiveClass(context,params);
                }else {
                    QXCClassEntryHelper.startStuLiveClass(context,params);
                }
                break;
            // Types 1 and 5 open the large-class screens.
            case 1:
            case 5:
                if(SystemUtils.getUserType()==SystemUtils.TEACHER){
                    QXCClassEntryHelper.startTeaBigLiveClass(context,params);
                }else {
                    QXCClassEntryHelper.startStuBigLiveClass(context,params);
                }
                break;
            // Type 7 opens the merged-class screens.
            case 7:
                if(SystemUtils.getUserType()==SystemUtils.TEACHER){
                    QXCClassEntryHelper.startMergeTeaLiveClass(context,params);
                }else {
                    QXCClassEntryHelper.startMergeStuLiveClass(context,params);
                }
                break;
            // Any other type, such as 2 or 4, falls back to the standard class, the same as 0 and
            // 3.
            default:
                if(SystemUtils.getUserType()==SystemUtils.TEACHER){
                    QXCClassEntryHelper.startTeaLiveClass(context,params);
                }else {
                    QXCClassEntryHelper.startStuLiveClass(context,params);
                }
                break;
        }

    }

    private static void startMiniLive(Context context, String token, String name){
        QXCClassParams params = new QXCClassParams(token,name);
        if(SystemUtils.getUserType()==SystemUtils.TEACHER){
            QXCClassEntryHelper.startTeaLiveClass(context,params);
        }else {
            QXCClassEntryHelper.startStuLiveClass(context,params);
        }
    }


    /**
     * Expects a body shaped like {"data":{"token":...}}. If data is absent, getJSONObject returns
     * null and the next line throws NullPointerException. The shown callers only call this after
     * the code-0 check.
     */
    private static String getToken(String res){
        JSONObject job = JSON.parseObject(res);
        JSONObject joData = job.getJSONObject("data");
        return joData.getString("token");
    }

    /**
     * Counterpart of getToken that reads data.nick_name; the same requirement for a data object
     * applies.
     */
    public static String getName(String res){
        JSONObject job = JSON.parseObject(res);
        JSONObject joData = job.getJSONObject("data");
        return joData.getString("nick_name");
    }

    private static String getValueByToken(String token, int index){
        if(token==null||token.trim().equals(""))return null;
        String[] keys = token.split("\\|");
        if(keys.length<=index)return null;
        return keys[index];
    }

    /**
     * 进入回访
     * @param context
     * @param roomId
     * @param gradeId
     * @param extra
     */
    public static void enterPlayBack(final Context context, String roomId,String gradeId,int extra){
        // Playback entry: it sends the same room request as the live paths, but passes the token
        // and nick name straight to QXCPlayBackSDKHelper. Every failure is only logged, so the
        // user sees nothing when it fails.
        RestClient.builder().url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",gradeId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(ResponseParse.getCode(response)==0){
                            String result = getToken(response);
                            String name = getName(response);
                            QXCPlayBackSDKHelper.enterPlayBackClass(context,result,name);
                        }else {
                            KLog.d("进入回访失败 "+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("进入回访失败 "+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("进入回访失败 onFailure");

                    }
                })
                .build().get();
    }
}
