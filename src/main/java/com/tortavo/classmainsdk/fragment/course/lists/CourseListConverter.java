/*
 * Builds the items of the course list from a response of the form data.classes. When told to, it
 * first adds a synthetic "15-minute class" entry with classId "0". setHasFreeClass must be called
 * before convert, because convert reads the flag and counts it stores. Every parsed course is also
 * registered with CourseDatas as it is turned into an item.
 */
package com.tortavo.classmainsdk.fragment.course.lists;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.data.CourseDatas;

import java.util.ArrayList;

public class CourseListConverter extends DataConverter {
    /**
     * Whether to add the free-class entry, and the total and ended counts it displays. These keep
     * their defaults (false, 0, 0) unless setHasFreeClass is called.
     */
    private boolean hasFree = false;
    private int total = 0;
    private int endTotal = 0;

    /**
     * Returns this so it can be chained with setJsonData and convert, as CourseListFragment does.
     */
    public CourseListConverter setHasFreeClass(boolean hasFree, int total, int endTotal) {
        this.hasFree = hasFree;
        this.total = total;
        this.endTotal = endTotal;
        return this;
    }

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        // The free entry is added before any parsing, so it is always at index 0 and is still
        // returned when the JSON is null, empty or lacks data/classes. CourseListFragment relies
        // on that position when it removes the entry.
        if (hasFree) {
            addTempGroup();
        }
        if (getJsonData() == null || "".equals(getJsonData())) {
            return ENTITES;
        }
        JSONObject obtain = JSON.parseObject(getJsonData()).getJSONObject("data");
        if (obtain == null) {
            return ENTITES;
        }
        final JSONArray dataArray = obtain.getJSONArray("classes");
        if (dataArray == null) {
            return ENTITES;
        }
        final int size = dataArray.size();
        for (int i = 0; i < size; i++) {
            final JSONObject json = dataArray.getJSONObject(i);
            ENTITES.add(getEntity(json));
        }
        return ENTITES;
    }

    /**
     * Builds the entry with classId and groupId "0" and an empty image URL. For example
     * setHasFreeClass(true, 3, 1) gives an entry whose count reads "1/3".
     */
    private void addTempGroup() {
        MultipleItemEntity freeClass = MultipleItemEntity.builder()
                .setItemType(10000)
                .setField("name", "15分钟课堂")
                .setField("classId", "0")
                .setField("imgurl", "")
                .setField("date", "0")
                .setField("end", endTotal)
                .setField("total", total)
                .setField("groupId", "0")
                .build();
        ENTITES.add(freeClass);
    }

    /**
     * Reads one course object into an item of type 10000. As a side effect, it records the
     * course's id, name and cover in the CourseDatas singleton.
     */
    private MultipleItemEntity getEntity(JSONObject json) {
        final String name = json.getString("class_name");
        final String date = json.getString("date");
        final String classId = json.getString("class_id");
        final String classcover = json.getString("class_cover");
        final int end = json.getInteger("end");
        final int total = json.getInteger("total");
        final String groupId = json.getString("group_id");
        CourseDatas.getInstance().addCourse(classId, name, classcover);
        return MultipleItemEntity.builder()
                .setItemType(10000)
                .setField("name", name)
                .setField("classId", classId)
                .setField("imgurl", classcover)
                .setField("date", date)
                .setField("end", end)
                .setField("total", total)
                .setField("groupId", groupId)
                .build();
    }

}
