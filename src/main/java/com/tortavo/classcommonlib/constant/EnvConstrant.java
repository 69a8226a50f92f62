/*
 * Integer codes for the test environment (0) and the online environment (1).
 */
package com.tortavo.classcommonlib.constant;

public class EnvConstrant {

    public static final int TEST_ENV_TYPE = 0;//测试环境类型
    public static final int ONLINE_EVN_TYPE = 1;//线上环境类型

}
