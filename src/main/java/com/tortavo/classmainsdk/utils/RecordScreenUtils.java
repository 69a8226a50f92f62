package com.tortavo.classmainsdk.utils;

/**
 * 录屏
 */

public class RecordScreenUtils {
}
