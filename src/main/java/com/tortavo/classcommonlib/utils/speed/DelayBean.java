/*
 * Pairs a URL with a delay value; both fields are public and writable.
 */
package com.tortavo.classcommonlib.utils.speed;

public class DelayBean {
    public String url;
    public long delay;

    public DelayBean(String url, long delay) {
        this.url = url;
        this.delay = delay;
    }
}
