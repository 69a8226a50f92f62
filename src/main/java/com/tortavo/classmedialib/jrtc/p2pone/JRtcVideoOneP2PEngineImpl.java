/*
 * Adapts the VideoEngine interface to a JWebRtcOneP2PClient that offers far fewer operations.
 * create builds the static client and stores the handler and context. The surface methods wrap
 * views for the client, and joinChannel connects and then starts the client. Of the listener
 * callbacks, only user presence is relayed to the VideoHandler. Camera, publish, media and
 * pause/resume calls are empty.
 */
package com.tortavo.classmedialib.jrtc.p2pone;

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

public class JRtcVideoOneP2PEngineImpl implements VideoEngine, JWebRtcOneP2PClient.RtcListener {

  private static final int VIDEO_CALL_SENT = 666;
  private static final String VIDEO_CODEC_VP9 = "VP9";
  private static final String AUDIO_CODEC_OPUS = "opus";
  private static final String VIDEO_CODEC_H264 = "H264";


  private static JWebRtcOneP2PClient mRtcEngine;

  private VideoHandler videoHandler;

  private Context context;

  @Override
  public void create(Context context, VideoHandler handler) throws Exception {
    videoHandler = handler;
    mRtcEngine = new JWebRtcOneP2PClient();
    this.context = context;
  }

  @Override
  public SurfaceView createRendererView(Context context) {
    return new JVideoSurfaceView(context);
  }

  @Override
  public void setLocalSurface(SurfaceView videoCanvas, String uid, boolean isBack) {
    // Both local and remote views are initialised with true. isBack is dropped, because this
    // client's setupLocalVideo is called with the canvas alone.
    if (mRtcEngine != null) {
      ((JVideoSurfaceView) videoCanvas).initData(true);
      mRtcEngine.setupLocalVideo(
          new JVideoCanvas(videoCanvas, 2, uid));
    }
  }

  @Override
  public void setRemoteSurface(SurfaceView videoCanvas, String uid) {
    if (mRtcEngine != null) {
      ((JVideoSurfaceView) videoCanvas).initData(true);
      mRtcEngine.setupRemoteVideo(
          new JVideoCanvas(videoCanvas, 2, uid));
    }
  }

  /**
   * Empty, so removing a remote view has no effect with this engine.
   */
  @Override
  public void delRemoteVideo(String uid) {

  }

  @Override
  public void joinChannel(String server, String groupId, String uid) {
    Point displaySize = new Point();
    ((Activity)context).getWindowManager().getDefaultDisplay().getSize(displaySize);
    PeerConnectionParameters params = new PeerConnectionParameters(
      true, false, displaySize.x,
      displaySize.y, 30, 1, VIDEO_CODEC_H264, true, 1, AUDIO_CODEC_OPUS, true);
    // This engine always uses a fixed signalling server; the server argument is ignored.
    mRtcEngine.connect(context, this, "ws://10.155.31.38:3000", uid, groupId, params, null);
    // start runs only after connect has been given the listener and parameters. Its argument is a
    // fixed string that does not depend on uid or groupId.
    mRtcEngine.start("android_test");
  }

  @Override
  public void stop() {
  }

  @Override
  public void destory() {
    // Without a prior create, the static client is null here.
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
  public void publishstreamrq(boolean isOnThePublishstream) {

  }

  @Override
  public void watchUserCamera(String uidCamera) {

  }

  @Override
  public void unWatchUserCamera(String uidCamera) {
  }

  /**
   * The status, stream and call callbacks are empty, so these events are not relayed.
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
  }

  @Override
  public void pause() {
  }

  @Override
  public void openLocalMedia(boolean video, boolean audio) {
  }

  @Override
  public void openLocalMediaForCloseConnect(boolean video, boolean audio) {
  }

  @Override
  public void switchCamera() {
  }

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
