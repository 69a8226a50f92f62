package com.tortavo.classmedialib.inter;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A media engine: joins a channel on a media server, shows the local camera and the members it
 * watches, and publishes this member's camera and microphone. VideoEngineFactory makes one.
 */
public interface VideoEngine {

    void create(Context context, VideoHandler handler) throws Exception;

    SurfaceView createRendererView(Context context);

    void setLocalSurface(SurfaceView videoCanvas, String uid, boolean isBack);

    void setRemoteSurface(SurfaceView videoCanvas, String uid);

    void delRemoteVideo(String uid);

    /** server is the media server's host:port. */
    void joinChannel(String server, String groupId, String uid);

    void stop();

    void destory();

    void resume();

    void pause();

    void publishstreamrq(boolean isOnThePublishstream);

    void watchUserCamera(String uidCamera);

    void unWatchUserCamera(String uidCamera);

    void openLocalMedia(boolean video, boolean audio);

    /** As openLocalMedia; with both closed it also stops publishing. */
    void openLocalMediaForCloseConnect(boolean video, boolean audio);

    void switchCamera();

    void isCloseConnectForNoMedia(boolean isCLose);

    void setMirror(boolean isOpen);

    void setCameraDegress(int degress);
}
