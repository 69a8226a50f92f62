/*
 * Field-less request that DownLoadedFragment posts from onResume to get course data.
 */
package com.xy.xydownloadviewsdk.event;

/***
 * 请求所有的课程
 * 
 */
public class RequestAllCourseEvent {

    public RequestAllCourseEvent(){
    }
}
