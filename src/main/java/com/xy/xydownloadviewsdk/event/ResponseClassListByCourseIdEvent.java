/*
 * Wraps a ClassBean list passed in at construction; getClassBeanList returns that same reference,
 * not a copy.
 */
package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

public class ResponseClassListByCourseIdEvent {

    private List<ClassBean> classBeanList;

    public List<ClassBean> getClassBeanList() {
        return classBeanList;
    }

    public ResponseClassListByCourseIdEvent(List<ClassBean> classBeanList) {
        this.classBeanList = classBeanList;
    }


}
