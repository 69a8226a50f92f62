/*
 * Static wrappers around the RestClient builder for the class backend. Each method sets a URL from
 * Api plus request parameters, attaches success, error and failure callbacks, then issues a GET or
 * POST; results come back only through an ApiUtilsListener. On success the response is checked
 * either with ResponseParse.checkOK or by comparing its code to 0, then parsed into a RoomBean,
 * Map, token string, Integer, Course, null or the raw response text. Error and failure callbacks
 * map to onError codes that differ between methods: the client's own code, -1 or -2. getCourseList
 * also fills the CourseDatas singleton as a side effect.
 */
package com.tortavo.classmainsdk.data;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classmainsdk.bean.Course;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.HashMap;
import java.util.Map;

public class ApiUtils {

	/**
	 * onSuccess receives a value whose type depends on the method that was called; onError
	 * receives a numeric code and a message.
	 */
	public interface ApiUtilsListener{
		void onSuccess(Object datas);
		void onError(int code,String msg);
	}

	/**
	 * GETs AD_TEMP_LIVE_CLASS with no parameters. An OK response has its data object converted to
	 * a RoomBean for onSuccess; otherwise the server's own code and message go to onError. Client
	 * errors forward their code unchanged, and failure gives -1.
	 */
	public static void createTempClass1(final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.AD_TEMP_LIVE_CLASS).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					RoomBean roomBean=RoomBean.convertJson(ResponseParse.getDataObj(response));
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(roomBean);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(ResponseParse.getCode(response),ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				apiUtilsListener.onError(code, msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "onFailure");
			}
		}).build().get();
	}

	/**
	 * Same flow as createTempClass1, but "&grid=" plus addtion is appended to the URL by plain
	 * string concatenation, so addtion is inserted exactly as given.
	 */
	public static void createTempClass(String addtion,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.AD_TEMP_LIVE_CLASS+"&grid="+addtion).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					RoomBean roomBean=RoomBean.convertJson(ResponseParse.getDataObj(response));
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(roomBean);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(ResponseParse.getCode(response),ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code,String msg) {
				apiUtilsListener.onError(code,msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "onFailure");
			}
		}).build().get();
	}

	/**
	 * POSTs the room details to SAVE_TEMP_LIVE_CLASS. studentId must be a decimal integer string:
	 * Integer.parseInt runs while the request is being built, so a value such as "12a" throws
	 * NumberFormatException before anything is sent. An OK response yields onSuccess(null) and a
	 * rejected one yields onError(-2, server message).
	 */
	public static void saveTempClass(String roomGroupId,String roomId,String roomName,String teacherName,String roomBegin,String roomEnd,String studentId,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.SAVE_TEMP_LIVE_CLASS).params("group_id",roomGroupId).params("room_id",roomId).params("room_name",roomName).params("teacher_name",teacherName).params("student_id",Integer.parseInt(studentId)).params("room_begin",roomBegin).params("room_end",roomEnd).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(null);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-2, ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				apiUtilsListener.onError(code, msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "onFailure");

			}
		}).build().post();
	}

	/**
	 * Overload that POSTs only id and student_id to the same endpoint. Both strings go through
	 * Integer.parseInt here, so either one being non-numeric throws in the caller before a request
	 * exists.
	 */
	public static void saveTempClass(String roomUserId,String studentId,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.SAVE_TEMP_LIVE_CLASS).params("id",Integer.parseInt(roomUserId)).params("student_id",Integer.parseInt(studentId)).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(null);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-2, ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				apiUtilsListener.onError(code, msg);

			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "onFailure");

			}
		}).build().post();
	}

	/**
	 * Looks a user up by area code and mobile number. On OK it copies user_id and name from the
	 * data object into a new map under the keys userId and name; a rejected response gives -2 with
	 * the server message.
	 */
	public static void findUserInfoByPhone(String areaCode,String mbphone,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.FIND_USERID_BYPHONE).params("area_code",areaCode).params("mobile",mbphone).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					Map<String,String> map=new HashMap<String, String>();
					JSONObject dataObj=ResponseParse.getDataObj(response);
					String userId=dataObj.getString("user_id");
					String name=dataObj.getString("name");
					map.put("userId",userId);
					map.put("name",name);
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(map);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-2, ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(code, msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-1, "onFailure");
				}
			}
		}).build().get();
	}

	/**
	 * Fetches the user's classes with time_out 0 and the current user type, caches every entry of
	 * data.classes in CourseDatas, then passes the raw response text to onSuccess. Rejection,
	 * client error and failure all report -2.
	 */
	public static void getCourseList(final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.USER_CLASS).params("time_out",0).params("user_type",SystemUtils.getUserType()).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					// Parsing and caching sit inside this listener check, so with a null listener
					// nothing is added to CourseDatas.
					if(apiUtilsListener!=null){

					// A missing data object or classes array skips caching but still reports
					// success.
					if(JSON.parseObject(response).getJSONObject("data")!=null){
						JSONArray jsonArray=JSON.parseObject(response).getJSONObject("data").getJSONArray("classes");
						if(jsonArray!=null) {
							int size=jsonArray.size();
							for(int i=0;i<size;i++){
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								String courseName=jsonObject.getString("class_name");
								String courseId=jsonObject.getString("class_id");
								String courseImgUrl=jsonObject.getString("class_cover");
								// addCourse appends and nothing here clears the cache, so two
								// calls leave two entries per class; getCourse then returns the
								// earlier one.
								CourseDatas.getInstance().addCourse(courseId,courseName,courseImgUrl);
							}
						}
					}
						apiUtilsListener.onSuccess(response);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-2, ResponseParse.getMsg(response));
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-2, msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-2, "onFailure");
				}
			}
		}).build().get();
	}


	/**
	 * The raw response reaches onSuccess only when checkOK accepts it; client errors and failures
	 * report -2.
	 */
	public static void getTempInfo(final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.TEMP_TOOM_INFO).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.checkOK(response)){
					apiUtilsListener.onSuccess(response);
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-2, msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-2, "onFailure");
				}
			}
		}).build().get();
	}


	/**
	 * Requests room entry with room_id, group_id and user_type, where type is sent as user_type.
	 * On code 0 the token is pulled out by getToken and handed to onSuccess as a String; any other
	 * code gives -1 with the whole response text appended to the message.
	 */
	public static void requeryToken(String roomId,String roomGroupId,String groupId,final int type,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.ENTER_ROOM).params("room_id",roomId).params("group_id",groupId).params("user_type",type).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				int code= ResponseParse.getCode(response);
				if(code == 0){
					String dataToken=getToken(response);
					apiUtilsListener.onSuccess(dataToken);
				}else{
					apiUtilsListener.onError(-1, "获取token失败：" + response);
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				apiUtilsListener.onError(code, msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "网络异常");
			}
		}).build().get();
	}

	/**
	 * Reads data.token from the JSON text; its only caller invokes it after the code has been
	 * checked to be 0.
	 */
	private static String getToken(String reponse){
		return JSON.parseObject(reponse).getJSONObject("data").getString("token");
	}

	/**
	 * Sends the token and, on code 0, passes the Integer usernum from the data object to
	 * onSuccess; any other code gives -1 with the response appended.
	 */
	public static void getRoomUserNum(String token,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.GET_BIG_CLASS_USERNUM).params("token",token).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				int code= ResponseParse.getCode(response);
				if(code == 0){
					Integer usernum=ResponseParse.getDataObj(response).getInteger("usernum");
					apiUtilsListener.onSuccess(usernum);
				}else{
					apiUtilsListener.onError(-1, "获取token失败：" + response);
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				apiUtilsListener.onError(code, msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				apiUtilsListener.onError(-1, "网络异常");
			}
		}).build().get();
	}

	/**
	 * Calls AUTO_LOGIN. On code 0 the listener hears success first, and then the user info is
	 * refreshed; a refresh error is shown as a short Toast on context, so context must be able to
	 * show UI. A non-zero code is logged with the server message but reported as -1 with a fixed
	 * expired-login message.
	 */
	public static void autoLogin(final Context context,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.AUTO_LOGIN).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				int code= ResponseParse.getCode(response);
				if(code == 0){
					KLog.d("自动登录成功");
					apiUtilsListener.onSuccess(response);
					UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError(String msg) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					KLog.d("自动登录失败"+ResponseParse.getMsg(response));
					apiUtilsListener.onError(-1, "登录过期，请重新登录");
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				KLog.d("自动登录失败"+msg);
				apiUtilsListener.onError(code,msg);
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				KLog.d("自动登录失败onFailure");
				apiUtilsListener.onError(-1, "onFailure");

			}
		}).build().get();
	}

	/**
	 * Sends mobile and area_code to the url the caller supplies and forwards the raw response
	 * without checking its code, so the caller has to inspect it for success. Client errors keep
	 * their code, and failure gives -1 with a fixed message.
	 */
	public static void reqCode(String url,String areaCode, String number, final ApiUtilsListener apiUtilsListener) {
		RestClient.builder().url(url).params("mobile",number).params("area_code",areaCode).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onSuccess(response);
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(code,msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-1,"请求验证码失败");
				}
			}
		}).build().get();
	}

	/**
	 * Asks for a media url for videoId. Code 0 delivers the url string from the data object; any
	 * other code delivers -1.
	 */
	public static void reqMediaUrl(String videoId,final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.MEDIA_TOKEN_URL).params("videoid",videoId).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if(ResponseParse.getCode(response)==0){
					String url= ResponseParse.getDataObj(response).getString("url");
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(url);
					}
				}else{
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-1,"获取媒体失败");
					}
				}

			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(code,msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-1,"请求验证码失败");
				}
			}
		}).build().get();
	}

	/**
	 * Builds a Course whose id comes from the courseId argument, whose name comes from title and
	 * whose image comes from head_img; roomId is sent as group_id. A non-zero code and a failure
	 * both report -1.
	 */
	public static void reqCourseInfo(final String courseId,String roomId, final ApiUtilsListener apiUtilsListener){
		RestClient.builder().url(Api.REQ_COURSE_INFO_URL).params("course_id",courseId).params("group_id", roomId).success(new ISuccess() {
			@Override
			public void onSuccess(String response) {
				if (ResponseParse.getCode(response) == 0) {
					JSONObject dateObj=ResponseParse.getDataObj(response);
					Course course=new Course();
					course.setId(courseId);
					course.setName(dateObj.getString("title"));
					course.setImgUrl(dateObj.getString("head_img"));
					if(apiUtilsListener!=null){
						apiUtilsListener.onSuccess(course);
					}
				} else {
					if(apiUtilsListener!=null){
						apiUtilsListener.onError(-1, "获取课程信息失败");
					}
				}
			}
		}).error(new IError() {
			@Override
			public void onError(int code, String msg) {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(code, msg);
				}
			}
		}).failure(new IFailure() {
			@Override
			public void onFailure() {
				if(apiUtilsListener!=null){
					apiUtilsListener.onError(-1, "获取课程信息失败");
				}
			}
		}).build().get();
	}
}
