package com.tortavo.qxcclasslivepluginsdk.controller;

/**
 * What RTCMediaController asks of and tells its screen: the state the own video and audio should
 * open in (1 open), and the media connection's progress.
 */
public interface OnRTCMediaControllerListener {
    void onConnected();

    void onConnectError(int code, String msg);

    int getVideoStatus();

    int getAudioStatus();

    void onMediaSuccess(String userId);

    void onMediaFaiure(String userId);
}
