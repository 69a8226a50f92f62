/*
 * Carries the course list that DownLoadedFragment receives on the main thread; the reference is
 * kept as given, and the fragment's converter skips a null list.
 */
package com.xy.xydownloadviewsdk.event;

import com.xy.xydownloadviewsdk.bean.CourseBean;

import java.util.List;

/****
 *响应请求所有的课程
 * 
 */
public class ResponseAllCourseEvent {

    private List<CourseBean> courseBeanList;

    public List<CourseBean> getCourseBeanList() {
        return courseBeanList;
    }

    public ResponseAllCourseEvent(List<CourseBean> courseBeanList) {
        this.courseBeanList = courseBeanList;
    }
}
