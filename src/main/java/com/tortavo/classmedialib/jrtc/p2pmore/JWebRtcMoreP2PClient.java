/*
 * Runs a mesh of WebRTC calls for one channel. connect builds the factory and a local stream whose
 * tracks start disabled, then opens the signalling socket. onOpen sends the join, and the "_peers"
 * reply sets loginSuccess, which watchUserCamera needs before it will create a Peer and offer.
 * Each Peer owns one PeerConnection, is stored in peers under the far member's id, and turns its
 * own SDP and ICE callbacks into outgoing frames, while message routes incoming frames to the Peer
 * named by socketId. Remote video reaches the screen through remoteVideoCanvasList, matched by uid
 * whether the canvas or the stream arrives first.
 */
package com.tortavo.classmedialib.jrtc.p2pmore;

import android.content.Context;
import android.opengl.EGLContext;

import com.tortavo.classchatproto.JWebSocket;
import com.tortavo.classchatproto.JWebSocketBuilder;
import com.tortavo.classchatproto.MLog;
import com.tortavo.classmedialib.jrtc.JWebRtcClient;
import com.tortavo.classmedialib.jrtc.PeerConnectionParameters;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;

import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Peer-to-peer client: each member connects straight to each member it watches, one
 * PeerConnection a pair carrying both sides' camera and microphone. The signalling server of the
 * channel (named in the websocket handshake) relays by member id, in frames
 * {"eventName":..,"data":{..}}: "__join" {userId} is answered with "_peers" {connections:[ids]}
 * while the others hear "_new_peer" {socketId}; "__offer"/"__answer" {sdp:{type,sdp},socketId}
 * and "__ice_candidate" {label,id,candidate,socketId} reach the member socketId names as
 * "_offer"/"_answer"/"_ice_candidate", with socketId the sender; "_remove_peer" {socketId} tells
 * of one who left.
 */
public class JWebRtcMoreP2PClient implements JWebSocket.OnJWebSocketListener {

    /** As JWebRtcClient.RtcListener. */
    public interface RtcListener extends JWebRtcClient.RtcListener {
    }

    /**
     * Maps the far member's id to its Peer. An entry is added only by the Peer constructor, which
     * always runs under synchronized(this), and is removed by removePeer.
     */
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private final MediaConstraints pcConstraints = new MediaConstraints();
    /**
     * Copy-on-write, so delRemoteVideo can remove while iterating and onAddStream, on a WebRTC
     * callback thread, walks a snapshot.
     */
    private final List<JVideoCanvas> remoteVideoCanvasList = new CopyOnWriteArrayList<>();
    private PeerConnectionFactory factory;
    private MediaStream localMS;
    private VideoSource videoSource;
    private VideoTrack videoTrack;
    private AudioTrack audioTrack;
    private VideoCapturerAndroid videoCapturer;
    private RtcListener mListener;
    private JWebSocket mJWebSocket;
    private String userId;
    private String channelId;
    private boolean isFrontCamera = true;
    /**
     * Set by the "_peers" reply and cleared on close or error; volatile because the socket
     * callbacks and watchUserCamera may run on different threads.
     */
    private volatile boolean loginSuccess;
    private JVideoCanvas localVideoCanvas;
    /**
     * Each new Peer takes the next number and numbers are never reused, so a call placed again
     * after removal gets a new endPoint.
     */
    private int nextEndPoint;

    public void setupLocalVideo(JVideoCanvas localVideoCanvas, boolean isFrontCamera) {
        this.localVideoCanvas = localVideoCanvas;
        this.isFrontCamera = isFrontCamera;
        // Before connect there is no track yet; connect renders to the stored canvas once it
        // creates one.
        if (videoTrack != null) {
            render(videoTrack, localVideoCanvas);
        }
    }

    /** Replaces the canvas of the same uid; a stream already there shows at once. */
    public void setupRemoteVideo(JVideoCanvas remoteVideoCanvas) {
        // Drops any earlier canvas for the same uid first, so at most one canvas per uid receives
        // the stream.
        delRemoteVideo(remoteVideoCanvas.uid);
        remoteVideoCanvasList.add(remoteVideoCanvas);
        Peer peer = peers.get(remoteVideoCanvas.uid);
        // Covers a stream that arrived before its canvas; onAddStream covers the other order.
        if (peer != null && peer.remoteStream != null && !peer.remoteStream.videoTracks.isEmpty()) {
            render(peer.remoteStream.videoTracks.get(0), remoteVideoCanvas);
        }
    }

    public void delRemoteVideo(String uid) {
        for (JVideoCanvas canvas : remoteVideoCanvasList) {
            if (canvas.uid.equals(uid)) {
                remoteVideoCanvasList.remove(canvas);
            }
        }
    }

    private void render(VideoTrack track, JVideoCanvas canvas) {
        canvas.videoTrack = track;
        track.addRenderer(new VideoRenderer(canvas.getSurfaceView().getVideoRendererCallbacks()));
    }

    /** Opens the camera and microphone, switched off until openLocalMedia, then joins. */
    public void connect(Context context, RtcListener listener, String wsUrl, String userId, String channelId,
                        PeerConnectionParameters params, EGLContext eglContext) {
        this.mListener = listener;
        this.userId = userId;
        this.channelId = channelId;
        // Must run before the factory is created; the two true values set up audio and video.
        PeerConnectionFactory.initializeAndroidGlobals(context, true, true, params.videoCodecHwAcceleration);
        factory = new PeerConnectionFactory();
        localMS = factory.createLocalMediaStream("ARDAMS");
        if (params.videoCallEnabled) {
            videoCapturer = VideoCapturerAndroid.create(isFrontCamera ? JWebRtcClient.getNameOfFrontFacingDevice()
                    : JWebRtcClient.getNameOfBackFacingDevice(), new CameraEvents());
            videoSource = factory.createVideoSource(videoCapturer, new MediaConstraints());
            videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            // Tracks are created disabled, so no camera picture or sound is sent until
            // openLocalMedia switches them on.
            videoTrack.setEnabled(false);
            localMS.addTrack(videoTrack);
            if (localVideoCanvas != null) {
                render(videoTrack, localVideoCanvas);
            }
        }
        audioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        audioTrack.setEnabled(false);
        localMS.addTrack(audioTrack);
        // Handed out before the socket opens, so the caller has the local stream before any call
        // exists.
        mListener.onLocalStream(localMS);
        try {
            mJWebSocket = JWebSocketBuilder.newBuilder().withUrl(wsUrl).withTimeOut(3000)
                    .withChannelId(channelId).withListener(this).build();
            mJWebSocket.connect();
        } catch (URISyntaxException e) {
            // A malformed URL is reported with code -1 and no socket is opened, though the local
            // stream has already been created.
            mListener.onConnectError(-1, e.getMessage());
        }
    }

    public void openLocalMedia(boolean video, boolean audio) {
        if (videoTrack != null) {
            videoTrack.setEnabled(video);
        }
        if (audioTrack != null) {
            audioTrack.setEnabled(audio);
        }
    }

    /** Calls uid: our offer, their answer; both sides' media then flow. */
    public void watchUserCamera(String uid) {
        Peer peer;
        synchronized (this) {
            // The check and the Peer construction share one lock with the "_offer" handling, so
            // two calls for one uid, or a call racing an incoming offer, cannot leave two Peers
            // for that uid.
            if (!loginSuccess || peers.containsKey(uid)) {
                return;
            }
            peer = new Peer(uid);
        }
        // The offer is created outside the lock; Peer.onCreateSuccess sends it and sets it
        // locally.
        peer.pc.createOffer(peer, pcConstraints);
    }

    public void unWatchUserCamera(String uid) {
        removePeer(uid);
    }

    private void removePeer(String id) {
        // Removing from the map first makes a second removal of the same id do nothing, for
        // instance a DISCONNECTED state after "_remove_peer".
        Peer peer = peers.remove(id);
        if (peer != null) {
            mListener.onRemoveRemoteStream(peer.endPoint);
            peer.pc.close();
        }
    }

    public void switchCamera() {
        if (videoCapturer != null) {
            videoCapturer.switchCamera(new VideoCapturerAndroid.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    JWebRtcMoreP2PClient.this.isFrontCamera = isFrontCamera;
                }

                @Override
                public void onCameraSwitchError(String error) {
                    MLog.d("switchCamera " + error);
                }
            });
        }
    }

    public void onPause() {
        if (videoSource != null) {
            videoSource.stop();
        }
    }

    public void onResume() {
        if (videoSource != null) {
            videoSource.restart();
        }
    }

    public void onDestroy() {
        // ConcurrentHashMap values may be iterated while removePeer deletes entries. Each Peer is
        // closed and reported through removePeer, then loses the local stream and is disposed.
        for (Peer peer : peers.values()) {
            removePeer(peer.id);
            peer.pc.removeStream(localMS);
            peer.pc.dispose();
        }
        if (videoSource != null) {
            videoSource.stop();
        }
        if (mJWebSocket != null) {
            mJWebSocket.close();
        }
    }

    private void send(String eventName, JSONObject data) {
        try {
            mJWebSocket.sendData(new JSONObject().put("eventName", eventName).put("data", data).toString());
        } catch (JSONException e) {
            MLog.e("send " + eventName + ": " + e);
        }
    }

    @Override
    public void onOpen() {
        try {
            send("__join", new JSONObject().put("userId", userId));
        } catch (JSONException e) {
            MLog.e("join: " + e);
        }
    }

    @Override
    public void message(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String event = json.getString("eventName");
            JSONObject data = json.getJSONObject("data");
            // The sender's id. peer is looked up once here for "_answer" and "_ice_candidate",
            // which drop frames from members without a Peer.
            String from = data.optString("socketId");
            Peer peer = peers.get(from);
            switch (event) {
                case "_peers":
                    // Calls start only when the caller asks through watchUserCamera; this reply
                    // just marks the join as done.
                    loginSuccess = true;
                    mListener.onConnectSuccess();
                    mListener.onCallReady(channelId);
                    break;
                case "_new_peer":
                    mListener.onUserIn(from);
                    break;
                case "_remove_peer":
                    removePeer(from);
                    mListener.onUserOut(from);
                    break;
                case "_offer":
                    synchronized (this) {
                        peer = peers.get(from);
                        // Both sides offered at once. The id that sorts higher keeps its own offer
                        // and ignores this one, while the lower drops its Peer and answers. With
                        // ids "a" and "b", "b" ignores the offer from "a", and "a" removes its
                        // Peer and builds a new one to answer "b".
                        if (peer != null
                                && peer.pc.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
                            if (userId.compareTo(from) > 0) {
                                // break leaves the switch as well as the synchronized block, so
                                // neither a remote description nor an answer is set.
                                break;
                            }
                            removePeer(from);
                            peer = null;
                        }
                        if (peer == null) {
                            // An offer from a member with no Peer creates one, so a call placed by
                            // the far end is answered.
                            peer = new Peer(from);
                        }
                    }
                    peer.pc.setRemoteDescription(peer, description(data));
                    // The answer goes out through onCreateSuccess, as an offer does.
                    peer.pc.createAnswer(peer, pcConstraints);
                    break;
                case "_answer":
                    if (peer != null) {
                        peer.pc.setRemoteDescription(peer, description(data));
                    }
                    break;
                case "_ice_candidate":
                    if (peer != null) {
                        // label carries sdpMLineIndex and id carries sdpMid, matching what
                        // onIceCandidate sends.
                        peer.pc.addIceCandidate(new IceCandidate(data.getString("id"), data.getInt("label"),
                                data.getString("candidate")));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A frame missing eventName, data or a needed field is logged and dropped.
            MLog.e("message " + msg + ": " + e);
        }
    }

    private static SessionDescription description(JSONObject data) throws JSONException {
        JSONObject sdp = data.getJSONObject("sdp");
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdp.getString("type")),
                sdp.getString("sdp"));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // After a close, watchUserCamera refuses new calls until a new "_peers" reply arrives;
        // existing Peers stay.
        loginSuccess = false;
    }

    @Override
    public void onError(Exception ex) {
        loginSuccess = false;
        mListener.onConnectError(-1, ex.getMessage());
    }

    /**
     * One call, observing both the SDP steps and the connection, so every callback knows the far
     * member's id.
     */
    private class Peer implements SdpObserver, PeerConnection.Observer {
        private final PeerConnection pc;
        private final String id;
        private final int endPoint;
        private MediaStream remoteStream;

        Peer(String id) {
            this.id = id;
            // Runs only under synchronized(this), which keeps nextEndPoint increments from racing.
            this.endPoint = nextEndPoint++;
            pc = factory.createPeerConnection(iceServers, pcConstraints, this);
            // Adding the local stream before any offer or answer puts this member's camera and
            // microphone into every call, whichever side offered.
            pc.addStream(localMS);
            // Registered in the constructor, so the map already holds the Peer when its first
            // callback arrives.
            peers.put(id, this);
            mListener.onStatusChanged("CONNECTING");
        }

        /** Sends the offer or answer before setting it, so the far end has it before our candidate. */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                send(sdp.type == SessionDescription.Type.OFFER ? "__offer" : "__answer", new JSONObject()
                        .put("sdp", new JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description))
                        .put("socketId", id));
            } catch (JSONException e) {
                MLog.e("sdp: " + e);
            }
            pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                // socketId names the far member, so the server relays the candidate to that
                // member.
                send("__ice_candidate", new JSONObject().put("label", candidate.sdpMLineIndex)
                        .put("id", candidate.sdpMid).put("candidate", candidate.sdp).put("socketId", id));
            } catch (JSONException e) {
                MLog.e("candidate: " + e);
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                mListener.onStatusChanged("CONNECTED");
                mListener.onMediaSuccess(id);
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                // A disconnected call is torn down at once, so a later watchUserCamera for that id
                // places a fresh call.
                removePeer(id);
                mListener.onStatusChanged("DISCONNECTED");
                mListener.onMediaFailure(id);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Kept so that a canvas set up later through setupRemoteVideo can still show this
            // stream.
            remoteStream = stream;
            mListener.onAddRemoteStream(stream, endPoint);
            for (JVideoCanvas canvas : remoteVideoCanvasList) {
                if (canvas.uid.equals(id) && !stream.videoTracks.isEmpty()) {
                    render(stream.videoTracks.get(0), canvas);
                }
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            MLog.e("peer " + id + " create: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            MLog.e("peer " + id + " set: " + error);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    private static class CameraEvents implements VideoCapturerAndroid.CameraEventsHandler {
        @Override
        public void onCameraError(String error) {
            // Camera errors and freezes are only logged.
            MLog.e("camera: " + error);
        }

        @Override
        public void onCameraOpening(int cameraId) {
        }

        @Override
        public void onFirstFrameAvailable() {
        }

        @Override
        public void onCameraFreezed(String error) {
            MLog.e("camera: " + error);
        }

        @Override
        public void onCameraClosed() {
        }
    }
}
