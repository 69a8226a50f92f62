package com.tortavo.androiddownloadsdk.data;

/**
 * 结果编码
 */
public class ResultCode {

	//未知错误
	private static final int UNKOWN = 0;

	//断网
	private static final int CONNECT_BREAK = 1001;

	//文件编码异常
	private static final int FILE_ERROR = 2001;

	//文件资源找不到
	private static final int FILE_RESOURCE_ERROR = 3001;

	//无下载速度
	private static final int DOWN_NO_SPEED = 4001;

	//内存不足
	private static final int MEMORY_ERROR = 5001;
	
}
