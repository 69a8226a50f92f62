/*
 * Holds one process-wide instance that remembers the most recently set Activity through a weak
 * reference, so that Activity can still be garbage-collected; getCurrentActivity returns null
 * before anything is set or once it has been collected.
 */
package com.tortavo.classmainsdk.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MyActivityManager {
    private static MyActivityManager mInstance = new MyActivityManager();

    public static MyActivityManager getInstance() {
        return mInstance;
    }

    private WeakReference<Activity> sCurrentActivityWeakRef;

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
