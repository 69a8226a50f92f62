/*
 * Wraps a list of ClassBean items, kept by reference so later changes to the list show through
 * getList.
 */
package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

public class DeleteByClassListEvent {

    private List<ClassBean> classBeanList;

    public List<ClassBean> getList() {
        return classBeanList;
    }

    public DeleteByClassListEvent(List<ClassBean> list) {
        this.classBeanList = list;
    }
}
