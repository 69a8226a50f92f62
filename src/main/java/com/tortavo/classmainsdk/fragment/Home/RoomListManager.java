/*
 * Fetches live-class schedules from the server and holds them in memory for the home screen.
 * getDateLiveInfo loads one day's classes into roomBeanList, and getData loads the dates that have
 * classes across a window around a month into hasXYDateList. Both requests report to a single
 * OnRoomListManager. updateHasLiveDatas turns hasXYDateList into calendar scheme markers for that
 * listener. After onSuccess, the caller reads the day's rows through getDateRoomList from the
 * shared static instance.
 */
package com.tortavo.classmainsdk.fragment.Home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haibin.calendarview.Calendar;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.TeacherBean;
import com.tortavo.classmainsdk.bean.XYDate;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始数据
 */
public class RoomListManager {

    //所有直播列表
    private List<RoomBean> roomBeanList = new ArrayList<>();
    //申请过数据
    private List<XYDate> requestedDates = new ArrayList<>();
    //包含课件列表
    private List<XYDate> hasXYDateList = new ArrayList<>();

    /**
     * onSuccess returns the year and month the day request was made with. onFailed comes only from
     * getDateLiveInfo's network failure; reqData reports failures through onError.
     */
    public interface OnRoomListManager {
        void onSuccess(int currentYear, int currentMonth);

        void onError(String msg);

        void onFailed();

        void updateHasLiveDatas(Map<String, Calendar> map);
    }

    private OnRoomListManager onRoomListManager;

    public void setOnRoomListManager(OnRoomListManager onRoomListManager) {
        this.onRoomListManager = onRoomListManager;
    }

    /**
     * Shared instance whose lists persist between requests.
     */
    public static RoomListManager instance = new RoomListManager();

    /**
     * Requests a single day: start and end are both set to that day's date string.
     */
    public void getDateLiveInfo(int year, int month, int day) {
        final XYDate xyDate = new XYDate(year, month, day);
        final int currentYear = year;
        final int currentMonth = month;
        RestClient.builder()
                .url(Api.USER_LIVE_INFO)
                .params("start", xyDate.getDateStr())
                .params("end", xyDate.getDateStr())
                .params("usertype", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        int code = ResponseParse.getCode(response);
                        if (code == 0) {
                            JSONArray jsonArray = ResponseParse.getDataArray(response, "lives");
                            // parseJson replaces roomBeanList before onSuccess fires, so the
                            // listener sees the new day's rows.
                            parseJson(xyDate, jsonArray);
                            onRoomListManager.onSuccess(currentYear, currentMonth);
                        } else {
                            if (onRoomListManager != null) {
                                onRoomListManager.onError(ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (onRoomListManager != null) {
                            onRoomListManager.onError("获取今日直播失败，" + msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (onRoomListManager != null) {
                            onRoomListManager.onFailed();
                        }
                    }
                })
                .build()
                .get();
    }

    /**
     * 获取直播数据
     *
     * @param year
     * @param month
     */
    public void getData(int year, int month) {
        // The window runs from the 23rd of the previous month to the 7th of the next month, and
        // the year wraps at both ends. For example, month 1 of year Y gives start (Y-1)-12-23 and
        // end Y-02-07.
        int tempMonth = month - 1;
        int tempYear = year;
        if (tempMonth <= 0) {
            tempYear = year - 1;
            tempMonth = 12;
        }
        String str = tempMonth + "";
        // Months below 10 are zero-padded, so 3 becomes "03" and the string reads yyyy-MM-dd.
        String start = tempYear + "-" + (tempMonth <= 9 ? "0" + tempMonth : str) + "-23";

        int tempMonth2 = month + 1;
        int tempYear2 = year;
        if (tempMonth2 > 12) {
            tempYear2 = year + 1;
            tempMonth2 = 1;
        }
        String str2 = tempMonth2 + "";
        String end = tempYear2 + "-" + (tempMonth2 <= 9 ? "0" + tempMonth2 : str2) + "-07";
        reqData(start, end, year, month);
    }

    private void reqData(String start, String end, int currentYear, int currentMonth) {
        RestClient.builder()
                .url(Api.USER_LIVE)
                .params("start", start)
                .params("end", end)
                .params("usertype", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(final String response) {
                        int code = ResponseParse.getCode(response);
                        if (code == 0) {
                            // Only the livedate array is read here; the day list in roomBeanList
                            // is left unchanged.
                            parseJsonByLiveData(response);
                            updateHasLiveDatas();
                        } else {
                            if (onRoomListManager != null) {
                                onRoomListManager.onError(ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (onRoomListManager != null) {
                            onRoomListManager.onError("获取今日直播失败" + msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (onRoomListManager != null) {
                            // A network failure here goes to onError with a fixed message, unlike
                            // getDateLiveInfo, which calls onFailed.
                            onRoomListManager.onError("获取今日直播失败;网络异常");
                        }
                    }
                })
                .build()
                .get();
    }

    private void parseJsonByLiveData(String res) {
        JSONObject object = JSON.parseObject(res);
        JSONArray jsonArray = object.getJSONArray("livedate");
        // A missing livedate array keeps the previous markers, while a present but empty array
        // clears them.
        if (jsonArray == null) {
            return;
        }
        hasXYDateList.clear();
        String dateStr;
        for (int i = 0; i < jsonArray.size(); i++) {
            dateStr = jsonArray.getString(i);
            XYDate xYDate = new XYDate();
            xYDate.parseDate(dateStr);
            hasXYDateList.add(xYDate);
        }
    }

    /**
     * Uses XYDate.equals to check whether a date is already marked.
     */
    private boolean isExistHasXYDateList(XYDate xYDate) {
        for (int i = 0; i < hasXYDateList.size(); i++) {
            if (hasXYDateList.get(i).equals(xYDate)) {
                return true;
            }
        }
        return false;
    }

    private void parseJson(XYDate xyDate, JSONArray jsonArray) {
        // Rebuilds roomBeanList for one day. An empty or missing array leaves a single "noclass"
        // row, which the converter shows as the blank layout, and no shadow row is added.
        roomBeanList.clear();
        RoomBean roomBean;
        if (jsonArray == null || jsonArray.size() == 0) {
            roomBean = new RoomBean();
            roomBean.setClassId("noclass");
            roomBeanList.add(roomBean);
            return;
        }
        //解析
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String roomId = jsonObject.getString("course_id");
            String groupId = jsonObject.getString("group_id");
            String roomName = jsonObject.getString("title");
            int state = jsonObject.getInteger("status");
            String date = jsonObject.getString("begin_time");
            String begin = jsonObject.getString("begin_time");
            String end = jsonObject.getString("end_time");
            // enterts is optional and defaults to 0. The adapter starts its countdown only for
            // rows with a positive value.
            int endts = 0;
            if (jsonObject.containsKey("enterts"))
                endts = jsonObject.getInteger("enterts");
            List<TeacherBean> listTeacher = new ArrayList<>();
            JSONArray jsonArrayTeacher = jsonObject.getJSONArray("teachers");
            if (jsonArrayTeacher != null) {
                JSONObject objectTeacher;
                for (int j = 0; j < jsonArrayTeacher.size(); j++) {
                    objectTeacher = jsonArrayTeacher.getJSONObject(j);
                    TeacherBean teacherBean = new TeacherBean();
                    teacherBean.setUserId(objectTeacher.getLong("account"));
                    teacherBean.setName(objectTeacher.getString("name"));
                    teacherBean.setNick(objectTeacher.getString("name"));
                    listTeacher.add(teacherBean);
                }
            }
            //前端数据要求与后台不同的地方
            //课堂id live_id
            String liveId = "";
            if (jsonObject.containsKey("live_id")) {
                liveId = jsonObject.getString("live_id");
            }
            // A live_id already in roomBeanList is skipped, so repeated entries give one row.
            // Entries without live_id all share the empty id, so only the first of them is kept.
            if (isExist(liveId))
                continue;
            int roomType = jsonObject.getInteger("live_type");
            roomBean = new RoomBean();
            roomBean.setBegin(begin);
            roomBean.setDate(date);
            roomBean.setEnd(end);
            roomBean.setGroupId(groupId);
            roomBean.setState(state);
            roomBean.setRoomName(roomName);
            roomBean.setRoomId(roomId);
            roomBean.setClassId(liveId);
            roomBean.setTeacherBeanList(listTeacher);
            roomBean.setRoomType(roomType);
            roomBean.setEndts(endts);
            roomBeanList.add(roomBean);
        }
        // Sorting uses RoomBean's own ordering and happens before the shadow row is inserted, so
        // the shadow row stays at index 0.
        Collections.sort(roomBeanList);
        //插入一条影子数据
        roomBean = new RoomBean();
        roomBean.setClassId("top_shadow");
        roomBeanList.add(0, roomBean);

        // A size above 1 means at least one real class besides the shadow row. The day is then
        // marked once and the calendar is refreshed.
        if (roomBeanList.size() > 1
                && !isExistHasXYDateList(xyDate)) {
            hasXYDateList.add(xyDate);
            updateHasLiveDatas();
        }
    }

    /**
     * 返回当前直播信息列表的副本
     *
     * @return 直播列表
     */
    public List<RoomBean> getDateRoomList(String date) {
        // Shallow copy: the list is new but holds the same RoomBean objects, so adapter changes to
        // download status or endts also reach roomBeanList.
        List<RoomBean> roomBeanTemp = new ArrayList<>();
        for (RoomBean iRoomBean : roomBeanList) {
            roomBeanTemp.add(iRoomBean);
        }
        return roomBeanTemp;
    }

    /**
     * parseJson uses this to drop repeated live_id values.
     */
    public boolean isExist(String classId) {
        for (RoomBean roomBean : roomBeanList) {
            if (roomBean.getClassId().equals(classId))
                return true;
        }
        return false;
    }

    /**
     * Matches on year and month only.
     */
    public boolean isRequestedData(int year, int month) {
        for (XYDate date : requestedDates) {
            if (date.getYear() == year && date.getMonth() == month)
                return true;
        }
        return false;
    }

    /**
     * 获取有课件的标记物
     */
    public void updateHasLiveDatas() {
        // Each map entry is keyed by its marker's toString(), which is the form the calendar
        // view's scheme map is keyed by. Each date's marker is built twice, once for the key and
        // once for the value.
        Map<String, Calendar> map = new HashMap<>();
        for (XYDate xyDate : hasXYDateList) {
            map.put(getSchemeCalendar(xyDate.getYear(), xyDate.getMonth(), xyDate.getDay(), -1, "假").toString(),
                    getSchemeCalendar(xyDate.getYear(), xyDate.getMonth(), xyDate.getDay(), -1, "假"));
        }
        onRoomListManager.updateHasLiveDatas(map);
    }

    /**
     * Builds a calendar marker for one day with the given color and scheme text, plus one empty
     * Scheme entry.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    /**
     * Searches the given list rather than roomBeanList. A null id or an empty list returns null,
     * and rows with a null classId are skipped.
     */
    public RoomBean getRoomBeanById(String classId,List<RoomBean> dataList) {
        if (classId == null || dataList == null || dataList.size() == 0) {
            return null;
        }
        for (RoomBean roomBean : dataList) {
            if (roomBean.getClassId() != null && roomBean.getClassId().equals(classId)) {
                return roomBean;
            }
        }
        return null;
    }
}
