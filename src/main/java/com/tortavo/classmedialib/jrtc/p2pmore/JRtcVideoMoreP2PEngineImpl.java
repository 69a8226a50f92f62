/*
 * Adapts the VideoEngine interface to a JWebRtcMoreP2PClient and receives that client's
 * RtcListener callbacks. create must run first to set the handler, the context and the static
 * client shared by all instances. joinChannel then connects over wss with H264 and opus and
 * registers this object as listener. Presence, media-success and connection events are relayed to
 * the VideoHandler. Publishing, close-connect media, mirroring and camera rotation calls are
 * accepted but do nothing.
 */
package com.tortavo.classmedialib.jrtc.p2pmore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceView;

import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.inter.VideoHandler;
import com.tortavo.classmedialib.jrtc.PeerConnectionParameters;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;
import com.tortavo.classmedialib.jrtc.video.JVideoSurfaceView;

import org.webrtc.MediaStream;

public class JRtcVideoMoreP2PEngineImpl
 implements VideoEngine, JWebRtcMoreP2PClient.RtcListener {

  private static final int VIDEO_CALL_SENT = 666;
  private static final String VIDEO_CODEC_VP9 = "VP9";
  private static final String AUDIO_CODEC_OPUS = "opus";
  private static final String VIDEO_CODEC_H264 = "H264";

  private static JWebRtcMoreP2PClient mRtcEngine;

  private VideoHandler videoHandler;

  private Context context;

  @Override
  public void create(Context context, VideoHandler handler) throws Exception {
    videoHandler = handler;
    mRtcEngine = new JWebRtcMoreP2PClient();
    this.context = context;
  }

  @Override
  public SurfaceView createRendererView(Context context) {
    return new JVideoSurfaceView(context);
  }

  @Override
  public void setLocalSurface(SurfaceView videoCanvas, String uid, boolean isBack) {
    if (mRtcEngine != null) {
      ((JVideoSurfaceView) videoCanvas).initData(true);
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
    // server gets "/chat" appended, so it must carry no scheme or path.
    mRtcEngine.connect(context, this, "wss://"+server+"/chat", uid, groupId, params, null);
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
    // Unlike the surface and camera methods, this has no null guard, so it requires create to have
    // run.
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
      videoHandler.onUserOffline(uid, 0);
    }
  }

  @Override
  public void onMediaSuccess(String uid) {
    if (videoHandler != null) {
      videoHandler.onMediaSuccess(uid);
    }
  }

  /**
   * Left empty for this client, so publish requests have no effect.
   */
  @Override
  public void publishstreamrq(boolean isOnThePublishstream) {

  }

  @Override
  public void watchUserCamera(String uidCamera) {
    mRtcEngine.watchUserCamera(uidCamera);
  }

  @Override
  public void unWatchUserCamera(String uidCamera) {
    mRtcEngine.unWatchUserCamera(uidCamera);
  }

  @Override
  public void onStatusChanged(final String newStatus) {
  }

  /**
   * The stream and status callbacks are empty, so only presence, media-success and connection
   * events reach the handler.
   */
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
    // Only the video and audio flags are passed, because this client's openLocalMedia takes no
    // close-connect flag. openLocalMediaForCloseConnect below does nothing.
    mRtcEngine.openLocalMedia(video, audio);
  }

  @Override
  public void openLocalMediaForCloseConnect(boolean video, boolean audio) {
  }

  @Override
  public void switchCamera() {
    if (mRtcEngine!=null){
      mRtcEngine.switchCamera();
    }
  }

  /**
   * This method and the mirror and rotation setters below are empty for this client, so these
   * settings are ignored.
   */
  @Override
  public void isCloseConnectForNoMedia(boolean isCLose) {
  }

  @Override
  public void setMirror(boolean isOpen) {
  }

  @Override
  public void setCameraDegress(int degress) {
  }

}
