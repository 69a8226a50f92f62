/*
 * Has no fields; receivers react to its type alone.
 */
package com.xy.xydownloadviewsdk.event;

public class ReponseDeleteAllEvent {

    /**
     *通知页面 删除动作完成
     */
    public ReponseDeleteAllEvent(){
    }
}
