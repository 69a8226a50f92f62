/*
 * Holds integer status codes for download failures: codes in the 1000s cover interrupted
 * downloads, and codes in the 2000s cover saving files to storage.
 */
package com.tortavo.androiddownloadsdk.logmodule;

public class ErrorCode {

    /**
     * 下载中断
     */
    public static int DOWNINTERRUPT=1001;

    /**
     * 响应了，但是还没开始下载就产生IO错误， 下载遭遇断网
     */
    public static int DOWNINTERRUPTIO=1002;
    /**
     * 保存文件IO错误
     */
    public static int IOERROR=2001;
    /**
     * 文件未找到
     */
    public static int FILENOTFOUND=2002;

    /**
     * 空间不足
     */
    public static int SPACENOTENOUGHERROR=2003;

}
