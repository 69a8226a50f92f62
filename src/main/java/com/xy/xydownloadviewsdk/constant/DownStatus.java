/*
 * Integer download-state codes: 0 stopped, 1 downloading, 2 error, 3 done, 4 waiting, shared as
 * static constants.
 */
package com.xy.xydownloadviewsdk.constant;

public class DownStatus {
    //暂停
    public final static int DOWNSTATUS_STOP=0;
    //下载中
    public final static int DOWNSTATUS_ING=1;
    //异常
    public final static int DOWNSTATUS_ERROR=2;
    //下载完成
    public final static int DOWNSTATUS_DONE=3;
    //等待下载
    public final static int DOWNSSTATUS_WAITING=4;
}
