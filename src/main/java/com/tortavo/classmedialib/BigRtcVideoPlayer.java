package com.tortavo.classmedialib;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tortavo.classmedialib.utils.dimen.DimenUtil;

/** A player across the whole screen, as the camera device shows its own camera. */
public class BigRtcVideoPlayer extends RtcVideoPlayer {

    public BigRtcVideoPlayer(Context context) {
        super(context);
    }

    /** The screen's width and a 4:3 camera picture's height, centred in its RelativeLayout. */
    public void setViewSizeForFullWidth() {
        int width = DimenUtil.getScreenWidth(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 3 / 4);
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
