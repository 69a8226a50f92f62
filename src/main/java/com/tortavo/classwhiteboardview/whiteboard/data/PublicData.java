/*
 * Process-wide static whiteboard settings: five state codes, the current pen type, colour, width
 * and text size, and the current user's identity and permission flags. The fields are static and
 * mutable, so a write from anywhere changes what every reader sees.
 */
package com.tortavo.classwhiteboardview.whiteboard.data;

import com.tortavo.classwhiteboardview.doodle.module.DrawType;

public class PublicData {
    public final static int STATE_CANDRAW = 1001;
    public final static int STATE_CANEDIT = 1002;
    public final static int STATE_CANTURNPAGE = 1003;
    public final static int STATE_DONOTHING = 1004;
    public final static int STATE_ONLYCLICK = 1005;
    //当前使用的画笔类型
    public static DrawType drawType = DrawType.HAND_WRITE;
    //当前使用的画笔颜色
    public static int lineColor = 0xFF000000;
    //当前使用的画笔宽度
    public static int lineWidth = 4;
    //当前文字大小
    public static int textSize = 40;

    public static int USER_TYPE = 0;
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static boolean isCanEdit;

    public static boolean isCanTouchDrawView = true;

    public static boolean canSelectMultiple = true;

    public static int FORCE_DRAW_TYPE = 0;
}
