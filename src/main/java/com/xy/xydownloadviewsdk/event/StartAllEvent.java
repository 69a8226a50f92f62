/*
 * Has no fields; receivers react to its type alone.
 */
package com.xy.xydownloadviewsdk.event;

public class StartAllEvent {

    /**
     * 下载所有任务
     */
    public StartAllEvent() {

    }
}
