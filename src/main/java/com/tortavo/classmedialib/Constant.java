package com.tortavo.classmedialib;

public class Constant {

    /** Where camera pictures are kept; JWebRtcClient.connect sets it. */
    public static String fileCachePath;
}
