/*
 * Turns a JSON response whose "data" array holds room records into list items for a multi-type
 * recycler adapter. Each record is read into a RoomBean with its teacher list by getRoomBean, the
 * beans are sorted by RoomBean's own ordering, and each is wrapped by getEntity as an item of type
 * 10004. Results go into the inherited ENTITES list, which is also what comes back when "data" is
 * absent.
 */
package com.tortavo.classmainsdk.fragment.course.detial;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.TeacherBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseDetailConverter extends DataConverter {

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        // The JSON text must be set on the inherited converter before convert is called.
        JSONObject json = JSON.parseObject(getJsonData());
        JSONArray dataArray = json.getJSONArray("data");
        if (dataArray == null) {
            return ENTITES;
        }
        final int size = dataArray.size();
        List<RoomBean> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(getRoomBean(dataArray.getJSONObject(i)));
        }
        // The sort uses RoomBean's natural ordering, so the display order comes from RoomBean, not
        // from the order of the array in the response.
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            RoomBean roomBean = list.get(i);
            ENTITES.add(getEntity(roomBean));
        }
        return ENTITES;
    }

    /**
     * Copies one room record into a RoomBean, together with a TeacherBean for each entry of the
     * record's "teachers" array.
     */
    private RoomBean getRoomBean(JSONObject json) {
        String roomId = json.getString("room_id");
        String classId = json.getString("class_id");
        String groupId = json.getString("group_id");
        String roomName = json.getString("room_name");
        int state = json.getInteger("status");
        // Both date and begin are read from the same "begin" key, so the bean gets the same value
        // in both.
        String date = json.getString("begin");
        String begin = json.getString("begin");
        String end = json.getString("end");
        // endts is taken from "enterts" and stays 0 when the record has no such key.
        int endts = 0;
        if (json.containsKey("enterts")){
            endts = json.getInteger("enterts");
        }

        List<TeacherBean> teacherBeanList = new ArrayList<>();
        JSONArray teachersArray = json.getJSONArray("teachers");
        for (int i = 0; i < teachersArray.size(); i++) {
            JSONObject tacherJson = teachersArray.getJSONObject(i);
            TeacherBean teacherBean = new TeacherBean();
            teacherBean.setUserId(tacherJson.getLong("account"));
            teacherBean.setName(tacherJson.getString("name"));
            teacherBean.setNick(tacherJson.getString("nick"));
            teacherBeanList.add(teacherBean);
        }

        RoomBean roomBean = new RoomBean();
        roomBean.setBegin(begin);
        roomBean.setDate(date);
        roomBean.setEnd(end);
        roomBean.setGroupId(groupId);
        roomBean.setState(state);
        roomBean.setRoomName(roomName);
        roomBean.setRoomId(classId);
        roomBean.setClassId(roomId);
        roomBean.setEndts(endts);
        roomBean.setTeacherBeanList(teacherBeanList);
        return roomBean;
    }

    /**
     * Every room becomes an item of type 10004 that carries the whole bean under the "roombean"
     * key.
     */
    private MultipleItemEntity getEntity(RoomBean room) {

        return MultipleItemEntity.builder()
                .setItemType(10004)
                .setField("roombean", room)
                .build();
    }

}
