package com.tortavo.classchatproto;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The chat frames travel as the Base64 text of their UTF-8 JSON.
 */
public class MsgBase64Utils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String Base64encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String Base64decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
    }
}
