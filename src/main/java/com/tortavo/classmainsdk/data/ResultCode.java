/*
 * Two compile-time int constants naming result codes for scanning and video courses.
 */
package com.tortavo.classmainsdk.data;

public class ResultCode {
	/**
	 * 扫描后返回值
	 */
	public static final int RESULT_CODE_SCAN=1;
	/**
	 * 视频课程中返回
	 */
	public static final int RESULT_CODE_VIDEO=2;
}
