package com.tortavo.classcommonlib.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server lists arrive as Base64 text of AES (ECB, PKCS5 padding) with the built-in key.
 */
public class EncryptUtils {

    private static final String ENCRY_KEY = "rqsServerList#16";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the plain text, or null when the text is not encrypted with the built-in key.
     */
    public static String decryptByEncryKey(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENCRY_KEY.getBytes(UTF8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
            return new String(plain, UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
