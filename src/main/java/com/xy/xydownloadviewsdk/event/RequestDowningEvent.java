/*
 * Has no fields; receivers react to its type alone.
 */
package com.xy.xydownloadviewsdk.event;

/***
 * 请求正在下载的数据
 * 
 */
public class RequestDowningEvent {

    public RequestDowningEvent(){
    }
}
