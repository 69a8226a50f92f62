package com.tortavo.xyandroidplayskd.controller.listener;

import android.view.View;

import com.tortavo.xyandroidplayskd.bean.SourceBean;
import com.tortavo.xyandroidplayskd.dialog.VideoClarity;

/**
 * What the playback controller asks of its host: the user's actions and the broadcasts it hears.
 */
public interface OnVideoPlayerControllerListener {

    void onCenterStart();

    void onBack();

    void onShare();

    void onRestartOrPause();

    void onRetry();

    void onNetworkCutting();

    void onHeadsetPlug(boolean isPlugin);

    void onAlarmAlert();

    /** position: per mille of the whole timeline. */
    void seekToForAll(int position);

    /** position: ms into the whole timeline. */
    void seekToForAll(long position);

    void switchPlaySource(View view, int position);

    void setScouce(SourceBean data, int position);

    void checkoutClarity(VideoClarity videoClarity);

    void setSpeed(float speed);

    void setVolume(int progress);

    void onUpdateNetSpeedProgress();

    void enterFullScreen();

    boolean exitFullScreen();

    boolean isFullScreen();

    boolean isCanFullScreen();
}
