package com.tortavo.classmainsdk.calendar;

/**
 * 常量
 */

public class CalenderConstant {
    // 日历界面每天字体大小
    public static final int fontSize=13;
}
