/*
 * Static entry points that open the live-class screens: each launcher takes the caller's Context
 * and a QXCClassParams, stores the params under the "qxcclass" key of a Bundle, and starts one
 * target activity with it. The student and teacher variants also put a "userType" extra of 0 or 1.
 * The merged-class pair opens the same activity and differs only in that value. Every launcher
 * except startMutiScreen returns 0 without starting anything when the Context is null. All methods
 * return 0.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tortavo.qxcclasslivepluginsdk.mutiscreen.CameraLiveActivity;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.MutiScreenConfirmActivity;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.WhiteBorderLiveActivity;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.chat.ChatLiveActivity;

public class QXCClassEntryHelper {

    /**
     * Log tag shared by every launcher's debug message.
     */
    public static final String TAG = "qxc-log EntryHelper";


    /**
     * Opens StuClassMainActivity with userType 0, the same value the other student launcher sends.
     */
    public static int startStuLiveClass(Context context, QXCClassParams qxcclass) {
        // The result is 0 whether or not an activity was started, so callers cannot use it to
        // detect this null-Context case.
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startStuLiveClass");

        Intent intent = new Intent(context, StuClassMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userType", 0);
        // putSerializable requires QXCClassParams to be Serializable, and the target screen must
        // read it back under this same "qxcclass" key.
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }


    /**
     * Same extras as startStuLiveClass but targets SmallMergeClassActivity; startMergeTeaLiveClass
     * opens that same activity with userType 1, so this value is the only thing telling the two
     * calls apart.
     */
    public static int startMergeStuLiveClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startStuLiveClass");

        Intent intent = new Intent(context, SmallMergeClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userType", 0);
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }


    /**
     * Teacher counterpart of startStuLiveClass: same Bundle layout, but userType 1.
     */
    public static int startTeaLiveClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startTeaLiveClass");

        Intent intent = new Intent(context, TeaClassMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userType", 1);
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }

    public static int startMergeTeaLiveClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startMergeTeaLiveClass");

        Intent intent = new Intent(context, SmallMergeClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userType", 1);
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }


    /**
     * The big-live launchers send no userType extra, only qxcclass.
     */
    public static int startTeaBigLiveClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startTeaBigLiveClass");

        Intent intent = new Intent(context, TeaBigLiveMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }


    public static int startStuBigLiveClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startStuBigLiveClass");

        Intent intent = new Intent(context, StuBigLiveMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }


    /**
     * Like the big-live launchers, only qxcclass is passed to the target screen.
     */
    public static int startWBClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startWBClass");

        Intent intent = new Intent(context, WhiteBorderLiveActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }

    public static int startChatClass(Context context, QXCClassParams qxcclass) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startChatClass");

        Intent intent = new Intent(context, ChatLiveActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("qxcclass", qxcclass);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }

    /**
     * isFrontCamera is autoboxed to Boolean and stored with putSerializable, so CameraLiveActivity
     * finds it in the same Bundle next to qxcclass.
     */
    public static int startCameraClass(Context context, QXCClassParams qxcclass, boolean isFrontCamera) {
        if (context == null) {
            return 0;
        }

        Log.d(TAG, "startCameraClass");

        Intent intent = new Intent(context, CameraLiveActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("qxcclass", qxcclass);
        bundle.putSerializable("isFrontCamera", isFrontCamera);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return 0;
    }

    /**
     * Only the token and name from qxcclass reach MutiScreenConfirmActivity.show, so qxcclass must
     * be non-null here; context is passed through as given.
     */
    public static int startMutiScreen(Context context, QXCClassParams qxcclass) {

        MutiScreenConfirmActivity.show(context, qxcclass.getToken(),qxcclass.getName());

        return 0;
    }

}
