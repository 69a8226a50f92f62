/*
 * Carries a single int count, fixed at construction and read through getCount.
 */
package com.xy.xydownloadviewsdk.event;

public class ReportDownCountEvent {
    public int getCount() {
        return count;
    }

    private int count;

    public ReportDownCountEvent(int count) {
        this.count = count;
    }
}
