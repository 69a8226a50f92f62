package com.tortavo.classcommonlib.barragemodule;

public class Constant {
    /** The asset folder of the emoji pictures. */
    public static final String FACE_LIST = "face1";
    /** A barrage line of plain style. */
    public static final int NORMAL_SHOW = 1;
    /**
     * The emoji set: each one's text in a chat message and its picture in FACE_LIST. In the input
     * box and on screen an emoji stands as "[picture]", e.g. "[weixiao.png]".
     */
    public static final String EmojJSon1 = "{"
            + "\"[微笑]\":\"weixiao.png\","
            + "\"[大笑]\":\"daxiao.png\","
            + "\"[流泪]\":\"liulei.png\","
            + "\"[生气]\":\"shengqi.png\","
            + "\"[赞]\":\"zan.png\","
            + "\"[鼓掌]\":\"guzhang.png\","
            + "\"[爱心]\":\"aixin.png\","
            + "\"[鲜花]\":\"xianhua.png\"}";
}
