/*
 * Public static int tags for login, register and password-recovery code types.
 */
package com.tortavo.classmainsdk.data;

public class CodeType {
	public static int CODETYPE_LOGIN = 0;
	public static int CODETYPE_REGISTER = 1;// 注册使用
	public static int CODETYPE_GETPASS = 2;// 找回密码使用
}
