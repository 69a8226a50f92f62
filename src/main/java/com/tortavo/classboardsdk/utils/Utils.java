package com.tortavo.classboardsdk.utils;

public class Utils {
    /**
     * 返回指定范围内的一个随机整数
     * @param min 指定范围最小值
     * @param max 指定范围最大值
     */
    public static int getRandom(int min,int max){
        // Both bounds are inclusive: min 1, max 3 gives a double in [1, 4), truncated to 1..3.
        double random = Math.random()*(max - min + 1) + min;
        return (int)Math.floor(random);
    }
}
