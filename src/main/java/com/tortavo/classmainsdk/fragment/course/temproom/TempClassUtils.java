/*
 * Loads a list of class rooms from REST endpoints, turns the JSON reply into sorted RoomBean
 * lists, and compares two displayed item lists by room id. getTempClassList picks the student or
 * teacher endpoint. Each success callback parses the reply with getStuRoomList or getTeaRoomList,
 * then calls the listener's onResult with the list and onCheckNew with the raw reply, in that
 * order. A separate token path first fetches a token and then asks for the student list, passing
 * the listener through an instance field. The static helpers checkUpdate, getEndRoomSize and
 * DataCompare work only on lists that callers pass in.
 */
package com.tortavo.classmainsdk.fragment.course.temproom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.TeacherBean;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TempClassUtils {

    /**
     * Gets both result lists from one checkUpdate call, in one onResult; see checkUpdate for what
     * each list holds.
     */
    public interface OnCheckUpdateListener{
        void onResult(List<MultipleItemEntity> addList,List<MultipleItemEntity> deleteList);
    }

    /**
     * Success delivers onResult with the parsed list, then onCheckNew with the same unparsed reply
     * string. onError is reached only from the student and teacher list requests, with code -1 for
     * a network failure.
     */
    public interface OnTempClassUtilsListener {
        void onResult(List<RoomBean> list);
        void onError(int code, String msg);
        void onCheckNew(String response);
    }

    /**
     * Written by getTempClassData and read inside getTempClass's success callback, so getTempClass
     * depends on this field being set first.
     */
    private OnTempClassUtilsListener onTempClassUtilsListener;

    /**
     * First step of the token path: reads "p" from the reply's data object and hands it to
     * getTempClass as the token. The error and failure handlers here are empty, so on those paths
     * the listener gets no call.
     */
    private void getTempClassData(OnTempClassUtilsListener onTempClassUtilsListener) {
        this.onTempClassUtilsListener = onTempClassUtilsListener;
        RestClient.builder()
                .url(Api.GET_UPLOAD_KEY)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject dataObj = ResponseParse.getDataObj(response);
                        String token = dataObj.getString("p");
                        getTempClass(token);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .build().get();
    }


    //获得中途课列表
    private void getTempClass(String token){
        // The user id is read when the request is built and sent with the token as the "userid"
        // and "token" params.
        String userId = UserInfoManager.getInstance().getUserInfo().getId();
        RestClient.builder()
                .url(Api.STUDENT_TEMP_CLASS)
                .params("userid", userId)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<RoomBean> tempClassList = getStuRoomList(response);
                        onTempClassUtilsListener.onResult(tempClassList);
                        onTempClassUtilsListener.onCheckNew(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .build().get();
    }



    /**
     * Student list request with no params. The callbacks use the listener parameter captured here,
     * not the instance field.
     */
    private void getStuTempRoomList(OnTempClassUtilsListener onTempClassUtilsListener) {
        RestClient.builder()
                .url(Api.STUDENT_TEMP_CLASS)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<RoomBean> stuRoomList = getStuRoomList(response);
                        onTempClassUtilsListener.onResult(stuRoomList);
                        onTempClassUtilsListener.onCheckNew(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onTempClassUtilsListener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onTempClassUtilsListener.onError(-1, "网络出问题");
                    }
                })
                .build().get();
    }

    public void getTempClassList(OnTempClassUtilsListener listener) {
        // Students get the student endpoint and parser; everyone else gets the teacher ones.
        if (SystemUtils.isStudent()) {
            getStuTempRoomList(listener);
        } else {
            getTeaTempRoomList(listener);
        }
    }

    /**
     * Teacher list request. Server errors pass their code and message to the listener, and a
     * network failure is reported as code -1.
     */
    private void getTeaTempRoomList(OnTempClassUtilsListener onTempClassUtilsListener) {
        RestClient.builder()
                .url(Api.TEMP_CLASS)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<RoomBean> teaRoomList = getTeaRoomList(response);
                        onTempClassUtilsListener.onResult(teaRoomList);
                        onTempClassUtilsListener.onCheckNew(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        onTempClassUtilsListener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onTempClassUtilsListener.onError(-1, "网络出问题");
                    }
                })
                .build().get();
    }

    /**
     * Builds one RoomBean per element of the reply's "data" array, then sorts them. The reply must
     * parse as a JSON object; when it has no "data" array an empty list comes back.
     */
    public static List<RoomBean> getStuRoomList(String response) {
        List<RoomBean> stuRoomList = new ArrayList<>();
        JSONArray jsonArray = JSON.parseObject(response).getJSONArray("data");
        if (jsonArray == null) {
            return stuRoomList;
        }
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String groupId = jsonObject.getString("group_id");
            String roomid = jsonObject.getString("room_id");
            String roomname = jsonObject.getString("room_name");
            // For students the date is a second copy of begin_time, while the teacher parser takes
            // it from the "time" field.
            String date = jsonObject.getString("begin_time");
            String begin_time = jsonObject.getString("begin_time");
            String end_time = jsonObject.getString("end_time");
            // getInteger returns an Integer that is unboxed here, so an element without "status"
            // throws NullPointerException.
            int status = jsonObject.getInteger("status");

            RoomBean roomBean = new RoomBean();
            roomBean.setRoomId(roomid);
            roomBean.setRoomName(roomname);
            roomBean.setState(status);
            roomBean.setGroupId(groupId);
            roomBean.setEnd(end_time);
            roomBean.setBegin(begin_time);
            roomBean.setDate(date);
            roomBean.setClassId("");
            // Each room gets exactly one TeacherBean, holding only the name from the "teacher"
            // field.
            List<TeacherBean> teacherBeans = new ArrayList<>();
            TeacherBean teacherBean = new TeacherBean();
            teacherBean.setName(jsonObject.getString("teacher"));
            teacherBeans.add(teacherBean);
            roomBean.setTeacherBeanList(teacherBeans);

            stuRoomList.add(roomBean);
        }
        // Sorted by RoomBean's own natural ordering, which Collections.sort requires it to define.
        Collections.sort(stuRoomList);//进行排序
        return stuRoomList;
    }
    /**
     * Same as getStuRoomList, except that the date comes from "time" and the element's "id" is
     * also stored on the bean.
     */
    public static List<RoomBean> getTeaRoomList(String response) {
        List<RoomBean> stuRoomList = new ArrayList<>();
        JSONArray jsonArray = JSON.parseObject(response).getJSONArray("data");
        if (jsonArray == null) {
            return stuRoomList;
        }
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String groupId = jsonObject.getString("group_id");
            String roomid = jsonObject.getString("room_id");
            String roomname = jsonObject.getString("room_name");
            String date = jsonObject.getString("time");
            String begin_time = jsonObject.getString("begin_time");
            String end_time = jsonObject.getString("end_time");
            String id = jsonObject.getString("id");
            int status = jsonObject.getInteger("status");

            RoomBean roomBean = new RoomBean();
            roomBean.setRoomId(roomid);
            roomBean.setRoomName(roomname);
            roomBean.setState(status);
            roomBean.setGroupId(groupId);
            roomBean.setEnd(end_time);
            roomBean.setBegin(begin_time);
            roomBean.setDate(date);
            roomBean.setId(id);
            roomBean.setClassId("");
            List<TeacherBean> teacherBeans = new ArrayList<>();
            TeacherBean teacherBean = new TeacherBean();
            teacherBean.setName(jsonObject.getString("teacher"));
            teacherBeans.add(teacherBean);
            roomBean.setTeacherBeanList(teacherBeans);

            stuRoomList.add(roomBean);
        }
        Collections.sort(stuRoomList);//进行排序
        return stuRoomList;
    }


    //检测list中的是否需要更新（新增或删除一行 ）
    public static void checkUpdate(List<MultipleItemEntity> oldTodayHuoDongLists,List<MultipleItemEntity> newTodayHuoDongLists,OnCheckUpdateListener onCheckUpdateListener){
        // Entries match when their "roomBean" fields have equal room ids. For example, old [A,B]
        // and new [B,C] give addList [A] and deleteList [C]. addList holds the old entries with no
        // match in the new list, and deleteList holds the new entries with no match in the old
        // list. Each list is scanned against the other in nested loops.
        List<MultipleItemEntity> addList = new ArrayList<>();
        List<MultipleItemEntity> deleteList = new ArrayList<>();
        boolean b;
        // When the old list is null, addList stays empty; a null list is searched as an empty one.
        if(oldTodayHuoDongLists!=null){
            for(MultipleItemEntity multipleItemEntity:oldTodayHuoDongLists){
                RoomBean roomBean = (RoomBean) multipleItemEntity.getField("roomBean");
                b = false;
                // A null new list is scanned as empty, so every old entry goes to addList.
                for(MultipleItemEntity multipleItemEntity1:newTodayHuoDongLists != null ? newTodayHuoDongLists : Collections.<MultipleItemEntity>emptyList()){
                    RoomBean roomBean1 = (RoomBean) multipleItemEntity1.getField("roomBean");
                    if(roomBean.getRoomId().equals(roomBean1.getRoomId())){
                        b = true;
                        break;
                    }
                }
                if(!b){
                    addList.add(multipleItemEntity);
                }

            }
        }
        if(newTodayHuoDongLists!=null){
            for(MultipleItemEntity multipleItemEntity:newTodayHuoDongLists){
                RoomBean roomBean = (RoomBean) multipleItemEntity.getField("roomBean");
                b = false;
                // A null old list is scanned as empty, so every new entry goes to deleteList.
                for(MultipleItemEntity multipleItemEntity1:oldTodayHuoDongLists != null ? oldTodayHuoDongLists : Collections.<MultipleItemEntity>emptyList()){
                    RoomBean roomBean1 = (RoomBean) multipleItemEntity1.getField("roomBean");
                    if(roomBean1.getRoomId().equals(roomBean.getRoomId())){
                        b = true;
                        break;
                    }
                }
                if(!b){
                    deleteList.add(multipleItemEntity);
                }

            }
        }
        // Only addList is reordered, latest begin time first. deleteList keeps the order of the
        // new list.
        Collections.sort(addList,new DataCompare());//需要反序
        //返回增加列和移除列的数据
        if(onCheckUpdateListener!=null){
            onCheckUpdateListener.onResult(addList,deleteList);
        }
    }

    //计算已结束的课程的数量
    public static int getEndRoomSize(List<RoomBean> list){
        // Counts rooms whose state is anything but 0. For example, states [0,1,2] give 2, and a
        // null list gives 0.
        if(list ==null){
            return 0;
        }
        int count = 0;
        for(RoomBean roomBean:list){
            if(roomBean.getState()!=0){
                count ++;
            }
        }
        return count;
    }

    /**
     * Orders items by their room's begin string in reverse lexical order. For example, begins
     * "09:00" and "10:00" compare as "10:00".compareTo("09:00") > 0, so "10:00" sorts first. This
     * follows time order only while all begin strings share one fixed-width format.
     */
    private static class DataCompare implements Comparator<MultipleItemEntity> {
        @Override
        public int compare(MultipleItemEntity item1, MultipleItemEntity item2) {
            RoomBean roomBean1= (RoomBean) item1.getField("roomBean");
            RoomBean roomBean2= (RoomBean) item2.getField("roomBean");
            String time1 = roomBean1.getBegin();
            String time2 = roomBean2.getBegin();
            return time2.compareTo(time1);

        }
    }

}
