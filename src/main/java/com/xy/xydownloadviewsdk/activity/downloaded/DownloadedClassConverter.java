/*
 * Wraps each ClassBean in a MultipleItemEntity of item type 20002, storing the bean under
 * "classbean", the key that both the adapter and the activity read back. convert(list) adds the
 * entities to the inherited ENTITES list and returns it.
 */
package com.xy.xydownloadviewsdk.activity.downloaded;

import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * name：DownloadedClassConverter
 */
public class DownloadedClassConverter extends DataConverter {

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        // Returns ENTITES as built so far.
        return ENTITES;
    }

    public ArrayList<MultipleItemEntity> convert(List<ClassBean> classBeanList) {
        // For null input ENTITES is returned unchanged.
        if (classBeanList != null) {
            int size = classBeanList.size();
            for (int i = 0; i < size; i++) {
                ClassBean fileBean = classBeanList.get(i);
                MultipleItemEntity multipleItemEntity = getEntity(fileBean);
                // Adds to ENTITES rather than replacing it; the activity uses a new converter for
                // each list.
                ENTITES.add(multipleItemEntity);
            }
            return ENTITES;
        }
        return ENTITES;
    }

    private MultipleItemEntity getEntity(ClassBean classBean) {
        return MultipleItemEntity.builder()
                .setItemType(20002)
                .setField("classbean", classBean)
                .build();
    }
}
