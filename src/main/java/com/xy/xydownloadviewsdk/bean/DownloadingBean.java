/*
 * Declares an empty bean class with no fields or methods.
 */
package com.xy.xydownloadviewsdk.bean;

public class DownloadingBean {
}
