/*
 * Turns RoomBean lists into MultipleItemEntity rows of type 10015 that carry each bean under
 * "roomBean", for RoomTempAdapter and the item click in RoomTempActivity.
 */
package com.tortavo.classmainsdk.fragment.course.temproom;

import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class TempClassListConverter extends DataConverter {
    @Override
    public ArrayList<MultipleItemEntity> convert() {
        return null;
    }

    /**
     * Appends one entity per bean to the inherited ENTITES list and returns that list. Null input
     * returns it with nothing added.
     */
    public ArrayList<MultipleItemEntity> convertToEntiy(List<RoomBean> data){
        if(data==null){
            return ENTITES;
        }

        for(RoomBean info: data){
            ENTITES.add(getEntity(info));
        }

        return ENTITES;
    }

    private MultipleItemEntity getEntity(RoomBean bean){
        MultipleItemEntity entity= MultipleItemEntity.builder()
                .setItemType(10015)
                .setField("roomBean",bean)
                .build();
        return entity;
    }
}
