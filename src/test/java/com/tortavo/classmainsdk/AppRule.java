package com.tortavo.classmainsdk;

import com.tortavo.classcommonlib.net.ClearableCookieJar;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classmainsdk.utils.SystemUtils;

import org.robolectric.RuntimeEnvironment;

import standin.StandInRule;

/**
 * The stand-in server and the app for one test, with the cookie store the app's start makes;
 * after the test the app's screens end and the student build is back.
 */
public class AppRule extends StandInRule {

    public final App app = new App();

    @Override
    protected void before() throws Throwable {
        super.before();
        RestClient.cookieStore = new ClearableCookieJar(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        try {
            app.close();
            SystemUtils.setUserType(SystemUtils.STUDENT);
        } finally {
            super.after();
        }
    }

    /** Ends the app's screens and makes the cookie store anew, as a new start of the app does. */
    public void restart() {
        app.close();
        RestClient.cookieStore = new ClearableCookieJar(RuntimeEnvironment.getApplication());
    }
}
