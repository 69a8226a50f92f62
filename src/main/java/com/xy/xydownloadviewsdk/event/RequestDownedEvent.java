/*
 * Has no fields; receivers react to its type alone.
 */
package com.xy.xydownloadviewsdk.event;

/***
 * 请求下载完成的数据
 * 
 */
public class RequestDownedEvent {

    public RequestDownedEvent(){
    }
}
