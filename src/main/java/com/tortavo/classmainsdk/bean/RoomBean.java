/*
 * Models one scheduled live room with its group, name, state, teachers and begin and end times.
 * convertJson maps a JSON record onto a new instance. setBegin and setEnd parse their text into
 * XYDate values that getXyDate and getBeginAndEndStr read later, so both setters must run before
 * those are used. Instances sort by their begin text through compareTo, and copy refreshes a
 * subset of fields from another instance.
 */
package com.tortavo.classmainsdk.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class RoomBean implements Comparable<RoomBean> {

    /**
     * 课程直播间类型
     */
    public static final int ROOM_TYPE_NORMAL = 0;
    /**
     * roomType holds one of these two values; isFreeLiving does not read it and tests state
     * instead.
     */
    public static final int ROOM_TYPE_FREE = 3;

    private String id, classId;
    private String groupId; // 班组ID
    private String roomId; // 房间ID
    private String roomName; // 房间名称
    private int state; // 直播状态
    private List<TeacherBean> teacherBeanList; // 授课老师
    private String date; // 日期
    private String begin;
    private String end;
    private int endts;
    private int downStatus = 0;
    /**
     * xyDate is written only by setBegin and endXyDate only by setEnd, and both stay null until
     * those run.
     */
    private XYDate xyDate;
    private XYDate endXyDate;
    // 直播间类型（普通/自由课堂）
    private int roomType = ROOM_TYPE_NORMAL;

    public RoomBean() {

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBegin() {
        return begin;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setBegin(String begin) {
        // Expects a space between date and time, '-' between date parts and three ':'-separated
        // time parts. A null string, a missing part or a non-numeric part throws before anything
        // is assigned, leaving begin and xyDate unchanged.
        String ymdStr = begin.split(" ")[0];
        String hsStr = begin.split(" ")[1];

        String[] ymd = ymdStr.split("-");
        String[] hs = hsStr.split(":");

        xyDate = new XYDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]),
                Integer.parseInt(hs[0]), Integer.parseInt(hs[1]), Integer.parseInt(hs[2]));

        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        String ymdStr = end.split(" ")[0];
        String hsStr = end.split(" ")[1];

        String[] ymd = ymdStr.split("-");
        String[] hs = hsStr.split(":");

        endXyDate = new XYDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]),
                Integer.parseInt(hs[0]), Integer.parseInt(hs[1]), Integer.parseInt(hs[2]));

        this.end = end;
    }

    public List<TeacherBean> getTeacherBeanList() {
        return teacherBeanList;
    }

    public void setTeacherBeanList(List<TeacherBean> teacherBeanList) {
        this.teacherBeanList = teacherBeanList;
    }

    public XYDate getXyDate() {
        return xyDate;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBeginAndEndStr() {
        // Joins the begin time's full text and the end time's hour-minute text with '-'. Throws
        // NullPointerException if setBegin or setEnd was never called.
        String strTime = xyDate.getDateYMDHM() + "-" + endXyDate.getDateHM();
        return strTime;
    }

    public String getTeacherName() {

        // 只取第一位老师的名字
        for (TeacherBean teacher : teacherBeanList) {
            return teacher.getName();
        }

        return "";
    }

    public String getTeacherName(String splitStr) {

        StringBuilder result = new StringBuilder();
        int index = 0;

        // The separator goes before every name except the first, so names A, B and C with "/" give
        // "A/B/C". An empty list gives an empty string.
        for (TeacherBean teacher : teacherBeanList) {

            if (index > 0) {
                result.append(splitStr);
            }

            result.append(teacher.getName());

            index++;
        }

        return result.toString();
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getEndts() {
        return endts;
    }

    public void setEndts(int endts) {
        this.endts = endts;
    }

    public static RoomBean convertJson(JSONObject jsonObject) {
        String groupid = jsonObject.getString("group_id");
        String roomid = jsonObject.getString("room_id");
        String roomname = jsonObject.getString("room_name");
        final String date = jsonObject.getString("date");
        final String begin = jsonObject.getString("begin");
        final String end = jsonObject.getString("end");
        final String id = jsonObject.getString("id");

        // state is fixed to 1 and classId to an empty string, while teachers, endts, roomType and
        // downStatus keep their defaults. A missing begin or end key makes the setter throw.
        RoomBean roomBean = new RoomBean();
        roomBean.setRoomId(roomid);
        roomBean.setRoomName(roomname);
        roomBean.setState(1);
        roomBean.setGroupId(groupid);
        roomBean.setEnd(end);
        roomBean.setBegin(begin);
        roomBean.setDate(date);
        roomBean.setClassId("");
        roomBean.setId(id);

        return roomBean;
    }

    @Override
    public int compareTo(RoomBean roomBean) {
        String begin2 = roomBean.getBegin();
        // Plain string comparison matches time order only when every part is zero-padded; an hour
        // written 9 sorts after 10 because '9' > '1'. A null begin on either side throws.
        return this.getBegin().compareTo(begin2);
    }

    public boolean isFreeLiving() {
        return state == 2;
    }

    /**
     * Copies only these six fields. Begin and end go through their setters, so the parsed times
     * that getXyDate and getBeginAndEndStr show follow them.
     */
    public void copy(RoomBean roomBean) {
        this.endts = roomBean.getEndts();
        this.state = roomBean.getState();
        this.roomName = roomBean.getRoomName();
        this.roomType = roomBean.getRoomType();
        // A null or malformed begin or end in the source makes this throw after endts, state,
        // roomName and roomType are already overwritten.
        setBegin(roomBean.getBegin());
        setEnd(roomBean.getEnd());
    }
}
