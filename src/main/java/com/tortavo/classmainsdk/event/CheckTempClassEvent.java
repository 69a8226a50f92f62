/*
 * Event for a temporary-class check; the message argument is not stored.
 */
package com.tortavo.classmainsdk.event;

/**
 * description 检测临时课回调
 */
public class CheckTempClassEvent {

    public CheckTempClassEvent(String msg) {
    }
}
