package com.tortavo.classcommonlib.utils;

import android.os.Build;

public class EquipmentUtil {

    /** Maker, model and Android version of this device. */
    public static String getBaseInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
