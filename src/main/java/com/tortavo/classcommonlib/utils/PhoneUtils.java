package com.tortavo.classcommonlib.utils;

public class PhoneUtils {

    /**
     * phone: "+" country code and number, e.g. "+8613800138000". In the home region (country code
     * equal to region) a number is 11 digits starting with 1; elsewhere 4 to 14 digits.
     */
    public static boolean isPhoneNumberValid(String phone, String region) {
        if (phone == null || !phone.matches("\\+\\d+")) {
            return false;
        }
        if (phone.startsWith("+" + region)) {
            return phone.substring(region.length() + 1).matches("1\\d{10}");
        }
        return phone.length() >= 6 && phone.length() <= 17;
    }
}
