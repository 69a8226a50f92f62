/*
 * Turns CourseBean lists into MultipleItemEntity rows of type 20001, each holding its bean under
 * the "coursebean" key that DownloadedAdapter reads. Entities are appended to the inherited
 * ENTITES list, which both convert methods return.
 */
package com.xy.xydownloadviewsdk.fragment.downloaded;

import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.xy.xydownloadviewsdk.bean.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadedConverter extends DataConverter {

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        return ENTITES;
    }

    public ArrayList<MultipleItemEntity> convert(List<CourseBean> list) {
        // A null list adds nothing, and ENTITES is returned unchanged.
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                CourseBean bean = list.get(i);
                // List order is kept, so the first bean becomes the first row.
                ENTITES.add(getEntity(bean));
            }
            return ENTITES;
        } else {
            return ENTITES;
        }
    }

    /**
     * Item type 20001 and the field key must stay in step with DownloadedAdapter.
     */
    private MultipleItemEntity getEntity(CourseBean bean) {
        final MultipleItemEntity entity = MultipleItemEntity.builder()
                .setItemType(20001)
                .setField("coursebean", bean)
                .build();
        return entity;
    }
}
