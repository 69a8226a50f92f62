/*
 * Stores the app flag "newtempclass" that marks unseen temporary classes: checkNewTemp reads it,
 * setNewTempClass raises it, and setReadTempTemp clears it and posts a CheckTempClassEvent so
 * listeners can refresh.
 */
package com.tortavo.classmainsdk.utils;

import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.event.CheckTempClassEvent;

import org.greenrobot.eventbus.EventBus;

public class CheckNewUtils {
    public static boolean checkNewTemp(){
        return XYPreference.getAppFlag("newtempclass");
    }

    public static void setReadTempTemp(){
        XYPreference.setAppFlag("newtempclass",false);
        EventBus.getDefault().post(new CheckTempClassEvent(""));
    }

    public static void setNewTempClass(){
        XYPreference.setAppFlag("newtempclass",true);
    }
}
