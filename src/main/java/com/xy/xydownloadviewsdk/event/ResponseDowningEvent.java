package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

/**
 * The service's answer: the classes not yet downloaded (its own beans).
 */
public class ResponseDowningEvent {
    private List<ClassBean> classBeanList;

    public List<ClassBean> getClassBeanList() {
        return classBeanList;
    }

    public void setClassBeanList(List<ClassBean> classBeanList) {
        this.classBeanList = classBeanList;
    }
}
