/*
 * Wraps one JWebRtcMoreP2PClient and narrows its listener. Joins, leaves, stream changes and media
 * failures are passed on, while connect success, connect errors and media success are dropped.
 * Calls are placed from onUserIn, so the side already in the channel calls whoever arrives after
 * it. start switches the local tracks on; until then each call carries disabled tracks.
 */
package com.tortavo.classmedialib.jrtc.p2pone;

import android.content.Context;
import android.opengl.EGLContext;

import com.tortavo.classmedialib.jrtc.PeerConnectionParameters;
import com.tortavo.classmedialib.jrtc.p2pmore.JWebRtcMoreP2PClient;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;

import org.webrtc.MediaStream;

/**
 * One-to-one calls over JWebRtcMoreP2PClient's signalling: the member already in the channel
 * calls each one who joins, and start() opens the camera and microphone for the call.
 */
public class JWebRtcOneP2PClient {

    public interface RtcListener {

        void onCallReady(String channelId);

        void onStatusChanged(String newStatus);

        void onLocalStream(MediaStream stream);

        void onAddRemoteStream(MediaStream stream, int endPoint);

        void onRemoveRemoteStream(int endPoint);

        void onUserIn(String zbId);

        void onUserOut(String zbId);

        void onMediaFailure(String id);
    }

    private final JWebRtcMoreP2PClient client = new JWebRtcMoreP2PClient();

    public void setupLocalVideo(JVideoCanvas localVideoCanvas) {
        // Always the front camera. The flag is read when connect creates the capturer, so it only
        // takes effect if this runs before connect.
        client.setupLocalVideo(localVideoCanvas, true);
    }

    public void setupRemoteVideo(JVideoCanvas remoteVideoCanvas) {
        client.setupRemoteVideo(remoteVideoCanvas);
    }

    public void connect(Context context, final RtcListener listener, String wsUrl, String userId,
                        String channelId, PeerConnectionParameters params, EGLContext eglContext) {
        client.connect(context, new JWebRtcMoreP2PClient.RtcListener() {
            @Override
            public void onCallReady(String channelId) {
                listener.onCallReady(channelId);
            }

            @Override
            public void onStatusChanged(String newStatus) {
                listener.onStatusChanged(newStatus);
            }

            @Override
            public void onLocalStream(MediaStream stream) {
                listener.onLocalStream(stream);
            }

            @Override
            public void onAddRemoteStream(MediaStream stream, int endPoint) {
                listener.onAddRemoteStream(stream, endPoint);
            }

            @Override
            public void onRemoveRemoteStream(int endPoint) {
                listener.onRemoveRemoteStream(endPoint);
            }

            @Override
            public void onUserIn(String id) {
                listener.onUserIn(id);
                // The listener hears of the newcomer first, then the call goes out.
                // watchUserCamera does nothing before the "_peers" reply or if a call to that id
                // already exists.
                client.watchUserCamera(id);
            }

            @Override
            public void onUserOut(String id) {
                listener.onUserOut(id);
            }

            @Override
            public void onConnectSuccess() {
            }

            @Override
            public void onMediaSuccess(String id) {
            }

            @Override
            public void onMediaFailure(String id) {
                listener.onMediaFailure(id);
            }

            @Override
            public void onConnectError(int code, String mes) {
            }
        }, wsUrl, userId, channelId, params, eglContext);
    }

    /** name is not used. */
    public void start(String name) {
        // Enables both tracks, which are already in every call, so media starts flowing on
        // existing calls without a new offer.
        client.openLocalMedia(true, true);
    }

    public void onDestroy() {
        client.onDestroy();
    }
}
