/*
 * Integer codes for room kinds (0–7) and request results (-1, 0, 403, 500, 701, 900). SUCCESS and
 * MINI_ROOM are both 0, so the meaning depends on which value is being compared.
 */
package com.tortavo.qxcclasslivepluginsdk.constant;

public class RoomConstant {

    public static final int SUCCESS = 0;

    public static final int MINI_ROOM = 0;

    public static final int BIG_ROOM = 1;

    public static final int BIG_ROOM1 = 2;

    public static final int BIG_ROOM_SHAUNGSHI = 5;

    public static final int LIVE_TYPE_INTERACTION = 6;

    public static final int MERGE_ROOM = 7;

    public static final int ERROR = -1;

    public static final int ERR500 = 500;

    public static final int NO_POWER_ENTER = 403;

    public static final int MORE_THAN_MAX_PEOPLE = 900;

    public static final int KICK = 701;

}
