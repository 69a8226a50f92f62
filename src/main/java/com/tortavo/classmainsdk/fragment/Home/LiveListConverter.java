/*
 * Turns the RoomBean lists from RoomListManager into recycler entities for LiveListAdapter,
 * choosing each row's item type from its classId or room type. A null list produces a single error
 * row instead. Entities are appended to the inherited ENTITES list, and that list is returned.
 */
package com.tortavo.classmainsdk.fragment.Home;

import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classmainsdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class LiveListConverter extends DataConverter {

    public ArrayList<MultipleItemEntity> convertToEntiy(List<RoomBean> rooms) {
        if (rooms == null) {
            // The error row still gets a non-null classId, so adapter loops that call
            // getClassId().equals on every row can handle it.
            RoomBean room = new RoomBean();
            room.setClassId("errorid");
            ENTITES.add(getErrorEntity(room));
            return ENTITES;
        }
        for (RoomBean room : rooms) {
            ENTITES.add(getEntity(room));
        }
        return ENTITES;
    }

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        return null;
    }

    /**
     * The marker ids set by RoomListManager choose the blank layout ("noclass") and the shadow
     * layout ("top_shadow"). Otherwise, room type 3 gets 10011 and every other room gets 10008.
     */
    private MultipleItemEntity getEntity(RoomBean roomBean) {
        int itemtype;
        if (roomBean.getClassId().equals("noclass")) {
            itemtype = 10009;
        } else if (roomBean.getClassId().equals("top_shadow")) {
            itemtype = 10010;
        } else if (roomBean.getRoomType() == 3) {
            itemtype = 10011;
        } else {
            itemtype = 10008;
        }

        return MultipleItemEntity.builder()
                .setItemType(itemtype)
                .setField("roomBean", roomBean)
                .build();
    }

    private MultipleItemEntity getErrorEntity(RoomBean roomBean) {
        return MultipleItemEntity.builder()
                .setItemType(10012)
                .setField("roomBean", roomBean)
                .build();
    }
}
