/*
 * Reads the installed app's version name and version code from the package manager, looking up
 * this app's own package on every call. If that lookup fails, the name comes back as an empty
 * string and the code as 0.
 */
package com.tortavo.classcommonlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /** The app's version name (e.g. "1.0.3"), shown as the version and sent as "android|<version>". */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
