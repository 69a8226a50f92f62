/*
 * Carries the class id of one task, fixed at construction with no setter.
 */
package com.xy.xydownloadviewsdk.event;

/****
 *
 * 暂停一个正在下载的任务
 */
public class PauseClassIdDownEvent {

    public String getClassId() {
        return classId;
    }

    private String classId;

    public PauseClassIdDownEvent(String classId){
        this.classId=classId;
    }
}
