/*
 * Static helpers that build stream names from the room id, a hex-encoded user id and the current
 * millisecond time, and that check a room template value.
 */
package com.tortavo.qxcclasslivepluginsdk.utils;

import java.util.Date;

public class ToolUtils {
    /**
     * 生成老师推流名字
     * @param roomId
     * @param userId
     * @param key
     * @return
     */
    public static  String generateTeaStreamName(String roomId, String userId, String key) {
        String time = "" + new Date().getTime();
        // For example, roomId "r1" and userId "ab" give "liveTeacher_r1_6162_" followed by the
        // epoch milliseconds.
        return String.format("liveTeacher_%s_%s_%s", roomId, str2HexStr(userId), time);
    }

    /**
     * 生成共享屏幕推流名字
     * @param roomId
     * @param userId
     * @param key
     * @return
     */
    public static String generateScreenStreamName(String roomId, String userId, String key) {
        String time = "" + new Date().getTime();
        return String.format("liveRecord_%s_%s_%s", roomId, str2HexStr(userId), time);
    }

    /**
     * 字符串转16进制
     *
     * @param str
     * @return
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Uses the platform default charset, so non-ASCII ids can encode differently across
        // devices.
        byte[] bs = str.getBytes();

        for (int i = 0; i < bs.length; i++) {
            // Each byte becomes two uppercase hex digits, high nibble first. The 0xF0 mask keeps a
            // negative byte's index in the range 0 to 15. For example, 'a' (0x61) gives "61".
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);

        }

        return sb.toString().trim();
    }
    /**
     * 互动教室
     * @param roomTemplate
     * @return
     */
    public static boolean isInteractionRoom(int roomTemplate) {
        // Returns true only when the template value is exactly 6.
        return roomTemplate == 6;
    }

}
