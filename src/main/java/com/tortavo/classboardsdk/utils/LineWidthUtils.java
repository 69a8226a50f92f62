package com.tortavo.classboardsdk.utils;

public class LineWidthUtils {
    /**
     * The stroke width of the thickness chosen in the colour menu: index 1 is 2 px, each next one
     * 2 px more.
     */
    public static int convertWidthByIndex(int index) {
        return index * 2;
    }
}
