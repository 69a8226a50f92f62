package com.tortavo.classmainsdk.utils;

/**
 * The password rule: 6 to 16 letters or digits.
 */
public class PassUtils {

    public static boolean checkPass(String pass) {
        return pass != null && pass.matches("[A-Za-z0-9]{6,16}");
    }
}
