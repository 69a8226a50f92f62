/*
 * Wraps each ClassBean in a MultipleItemEntity with item type 20002 and the bean under
 * "classbean", the type and key DownloadingAdapter reads. Entities are appended to the inherited
 * ENTITES list, which is returned. A null input leaves ENTITES unchanged.
 */
package com.xy.xydownloadviewsdk.fragment.downloading;

import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadingConverter extends DataConverter {

    public DownloadingConverter() {
    }

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        return ENTITES;
    }

    /**
     * Appends in list order, so adapter positions follow the order of classBeans.
     */
    public ArrayList<MultipleItemEntity> convert(List<ClassBean> classBeans) {
        if (classBeans != null) {
            final int size = classBeans.size();
            for (int i = 0; i < size; i++) {
                final ClassBean classBean = classBeans.get(i);
                final MultipleItemEntity entity = getEntity(classBean);
                ENTITES.add(entity);
            }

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
