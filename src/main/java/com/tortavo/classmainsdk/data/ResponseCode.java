/*
 * Two compile-time int constants naming server response codes.
 */
package com.tortavo.classmainsdk.data;

public class ResponseCode {
	/**
	 * 普通操作成功
	 */
	public static final int RESPONSE_CODE_OK = 0;

	/**
	 * 登录权限校验不通过
	 */
	public static final int RESPONSE_CODE_ERR_AUTH = 401;
}
