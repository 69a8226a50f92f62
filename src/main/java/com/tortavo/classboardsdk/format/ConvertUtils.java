package com.tortavo.classboardsdk.format;

/**
 * Colours go to the server as RGB (0xRRGGBB), without alpha; they come back opaque.
 */
public class ConvertUtils {
    public static int toServerColorInt(int argb) {
        return argb & 0xFFFFFF;
    }

    public static int fromServerColorInt(int rgb) {
        return 0xFF000000 | rgb;
    }
}
