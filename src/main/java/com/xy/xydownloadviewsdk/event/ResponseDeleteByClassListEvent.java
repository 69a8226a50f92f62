/*
 * Holds a ClassBean list by reference; the list is set once and returned unchanged by getList.
 */
package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

public class ResponseDeleteByClassListEvent {
    private List<ClassBean> list;

    public List<ClassBean> getList() {
        return list;
    }

    public ResponseDeleteByClassListEvent(List<ClassBean> list) {
        this.list = list;
    }
}
