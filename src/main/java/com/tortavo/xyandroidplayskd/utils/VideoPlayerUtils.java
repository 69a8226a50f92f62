package com.tortavo.xyandroidplayskd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.tortavo.classcommonlib.utils.DensityUtil;
import com.tortavo.classcommonlib.utils.net.NetWorkEvent;
import com.tortavo.classcommonlib.utils.net.NetWorkUtils;
import com.tortavo.xyandroidplayskd.bean.VideoBean;

import java.util.List;
import java.util.Locale;

/**
 * Helpers of the player: network state, the timeline's items, time text, dp.
 */
public class VideoPlayerUtils {

    public static boolean isConnected(Context context) {
        return NetWorkUtils.getNetStatus(context) != NetWorkEvent.NONE;
    }

    /**
     * The first item after index that is not a skip item, or -1 when there is none.
     */
    public static int getNotSkipPosition(List<VideoBean> videoBeans, int index) {
        for (int i = index + 1; i < videoBeans.size(); i++) {
            if (!videoBeans.get(i).isSkip()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The item that holds position (ms into the whole timeline); the last item for the end and
     * beyond.
     */
    public static int getSeekedVideoIndex(List<VideoBean> videoBeans, long position) {
        long end = 0;
        for (int i = 0; i < videoBeans.size(); i++) {
            end += videoBeans.get(i).getDuration();
            if (position < end) {
                return i;
            }
        }
        return videoBeans.size() - 1;
    }

    /**
     * ms as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String formatTime(long time) {
        long seconds = time / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    /** The activity a view's context stands for. */
    public static Activity scanForActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
