package com.jqh.jmedia.laifeng.entity;

/**
 * Stand-in for the laifeng pusher's clock (com.jqh.jmedia.laifeng, not served by any registry):
 * the last server time seen and the local clock's offset from it, in ms.
 */
public class SysTime {
    public static long ts;
    public static long diff;
}
