/*
 * Event carrying a list of RoomBean for new temporary classes; HomeStuTabFragment reloads the
 * selected day's lives when it receives one.
 */
package com.tortavo.classmainsdk.event;

import com.tortavo.classmainsdk.bean.RoomBean;

import java.util.List;

/**
 * description 新的临时课
 */
public class NewTempClassEvent {

    private List<RoomBean> datas;

    public List<RoomBean> getDatas() {
        return datas;
    }

    public NewTempClassEvent(List<RoomBean> datas) {
        this.datas = datas;
    }
}
