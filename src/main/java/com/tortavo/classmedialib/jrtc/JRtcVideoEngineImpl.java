/*
 * Adapts the VideoEngine interface to a JWebRtcClient and also serves as that client's
 * RtcListener. create stores the handler and context and builds the client. joinChannel then
 * connects to the server's /chat endpoint with H264 video and opus audio, registering this object
 * as listener. Surface, camera and publish calls are forwarded to the client, while connection,
 * presence and media-success events come back through the listener methods and are passed on to
 * the VideoHandler.
 */
package com.tortavo.classmedialib.jrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceView;

import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.inter.VideoHandler;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;
import com.tortavo.classmedialib.jrtc.video.JVideoSurfaceView;

import org.webrtc.MediaStream;

public class JRtcVideoEngineImpl implements VideoEngine, JWebRtcClient.RtcListener {

  private static final int VIDEO_CALL_SENT = 666;
  private static final String VIDEO_CODEC_VP9 = "VP9";
  private static final String AUDIO_CODEC_OPUS = "opus";
  private static final String VIDEO_CODEC_H264 = "H264";

  /**
   * Static, so every instance shares the client and each create call replaces it. Null until the
   * first create: the guarded methods quietly do nothing before then, and the rest require create
   * to have run.
   */
  private static JWebRtcClient mRtcEngine;

  private VideoHandler videoHandler;

  private Context context;

  @Override
  public void create(Context context, VideoHandler handler) throws Exception {
    videoHandler = handler;
    mRtcEngine = new JWebRtcClient();
    this.context = context;
  }

  @Override
  public SurfaceView createRendererView(Context context) {
    return new JVideoSurfaceView(context);
  }

  @Override
  public void setLocalSurface(SurfaceView videoCanvas, String uid, boolean isBack) {
    // The cast requires a view made by createRendererView. The local view is initialised with
    // false, as remote views are here.
    if (mRtcEngine != null) {
      ((JVideoSurfaceView) videoCanvas).initData(false);
      mRtcEngine.setupLocalVideo(
          new JVideoCanvas(videoCanvas, 2, uid), isBack);
    }
  }

  @Override
  public void setRemoteSurface(SurfaceView videoCanvas, String uid) {
    if (mRtcEngine != null) {
      ((JVideoSurfaceView) videoCanvas).initData(false);
      mRtcEngine.setupRemoteVideo(
          new JVideoCanvas(videoCanvas, 2, uid));
    }
  }

  @Override
  public void delRemoteVideo(String uid) {
    if (mRtcEngine != null) {
      mRtcEngine.delRemoteVideo(uid);
    }
  }

  @Override
  public void joinChannel(String server, String groupId, String uid) {
    Point displaySize = new Point();
    ((Activity)context).getWindowManager().getDefaultDisplay().getSize(displaySize);
    PeerConnectionParameters params = new PeerConnectionParameters(
            true, false, displaySize.x,
            displaySize.y, 30, 1, VIDEO_CODEC_H264, true, 1, AUDIO_CODEC_OPUS, true);
    mRtcEngine.connect(context, this, "wss://"+server+"/chat", uid,
        groupId, params, null);
  }

  @Override
  public void onConnectSuccess() {
    videoHandler.onConnectSuccess();
  }

  @Override
  public void onConnectError(int errorCode, String errorMsg) {
    videoHandler.onConnectError(errorCode, errorMsg);
  }

  @Override
  public void stop() {

  }

  @Override
  public void destory() {
    // Needs create to have run. The static client is not cleared here, so later guarded calls
    // still reach it.
    mRtcEngine.onDestroy();
  }

  @Override
  public void onUserIn(String uid) {
    if (videoHandler != null) {
      videoHandler.onUserOnLine(uid);
    }
  }

  @Override
  public void onUserOut(String uid) {
    if (videoHandler != null) {
      // The offline callback always receives 0 as its second argument.
      videoHandler.onUserOffline(uid, 0);
    }
  }

  @Override
  public void onMediaSuccess(String uid) {
    if (videoHandler != null) {
      videoHandler.onMediaSuccess(uid);
    }
  }

  @Override
  public void publishstreamrq(boolean isOnThePublishstream) {
    if (mRtcEngine != null) {
      mRtcEngine.publishstreamrq(isOnThePublishstream);
    }
  }

  @Override
  public void watchUserCamera(String uidCamera) {
    mRtcEngine.watchUserCamera(uidCamera);
  }

  @Override
  public void unWatchUserCamera(String uidCamera) {
    mRtcEngine.unWatchUserCamera(uidCamera);
  }

  /**
   * The status, stream and call callbacks are required by the listener interface but left empty,
   * so these events never reach the handler.
   */
  @Override
  public void onStatusChanged(final String newStatus) {
  }

  @Override
  public void onAddRemoteStream(final MediaStream stream, final int endPoint) {
  }

  @Override public void onRemoveRemoteStream(int endPoint) {

  }

  @Override public void onLocalStream(MediaStream localStream) {

  }

  @Override public void onCallReady(String callId) {

  }

  @Override public void onMediaFailure(String msg) {

  }

  @Override
  public void resume() {
    mRtcEngine.onResume();
  }

  @Override
  public void pause() {
    mRtcEngine.onPause();
  }

  @Override
  public void openLocalMedia(boolean video, boolean audio) {
    // The third argument separates the two open paths: false here, true in
    // openLocalMediaForCloseConnect.
    mRtcEngine.openLocalMedia(video, audio, false);
  }

  @Override
  public void openLocalMediaForCloseConnect(boolean video, boolean audio) {
    mRtcEngine.openLocalMedia(video, audio, true);
  }

  @Override
  public void switchCamera() {
    if (mRtcEngine!=null){
      mRtcEngine.switchCamera();
    }
  }

  @Override
  public void isCloseConnectForNoMedia(boolean isCLose) {
    if (mRtcEngine != null) {
      mRtcEngine.isCloseConnectForNoMedia(isCLose);
    }
  }

  @Override
  public void setMirror(boolean isOpen) {
    if (mRtcEngine != null) {
      mRtcEngine.setMirror(isOpen);
    }
  }

  @Override
  public void setCameraDegress(int degress) {
    if (mRtcEngine != null) {
      mRtcEngine.setCameraDegress(degress);
    }
  }

}
