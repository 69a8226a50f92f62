/*
 * Has no fields; receivers react to its type alone.
 */
package com.xy.xydownloadviewsdk.event;

public class PauseAllEvent {

    /**
     * 暂停所有下载任务
     */
    public PauseAllEvent() {
    }
}
