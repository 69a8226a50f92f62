package com.tortavo.classmainsdk;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's own application with crash reporting closed once it has started: the crash reporter
 * would send reports to its servers and end the test JVM on any uncaught exception in a
 * background thread.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.closeBugly();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }
}
