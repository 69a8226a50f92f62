/*
 * Wraps the WebRTC Android API behind a websocket signalling channel that exchanges JSON packets
 * of the form {"command":..., "message": serialised JSON}. connect builds the peer connection
 * factory and the local media stream, whose tracks start disabled, and then opens the socket.
 * onOpen sends a join, and each incoming packet is routed through commandMap by its command name.
 * Each Peer owns one PeerConnection and is keyed by user id in peers, with a slot in endPoints.
 * The local user's peer publishes localMS; any other peer subscribes to a remote user. Both kinds
 * create an offer, send it with usersdprq, and apply the server's answer from serversdp.
 */
package com.tortavo.classmedialib.jrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.util.Log;

import com.tortavo.classmedialib.Constant;
import com.tortavo.classchatproto.MLog;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;
import com.tortavo.classchatproto.JWebSocket;
import com.tortavo.classchatproto.JWebSocketBuilder;
import com.tortavo.classmedialib.utils.SDPModifyUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.FileUtils;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * 基于webrtc 封装的音视频库 核心类
 *
 */
public class JWebRtcClient implements JWebSocket.OnJWebSocketListener {
    private static final String TAG = JWebRtcClient.class.getCanonicalName();
    /**
     * Size of endPoints; findEndPoint also returns this value as the "no free slot" result, which
     * createrPeerConnect checks for.
     */
    private static final int MAX_PEER = 100;
    /**
     * A true entry marks a slot held by a live peer; addPeer sets it and removePeer clears it so
     * findEndPoint can reuse the index.
     */
    private boolean[] endPoints = new boolean[MAX_PEER];
    private PeerConnectionFactory factory;
    /**
     * Keyed by user id; the local publishing peer is stored under this client's own userId.
     */
    private HashMap<String, Peer> peers = new HashMap<String, Peer>();
    /**
     * Filled in connect and handed to every PeerConnection created in the Peer constructor.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    /**
     * Used both when creating each PeerConnection and when creating each offer, so the
     * offer-to-receive flags apply to publish and subscribe peers alike.
     */
    private MediaConstraints pcConstraints = new MediaConstraints();
    /**
     * Created in connect, filled with tracks by setCamera and added to every peer's connection.
     */
    private MediaStream localMS;
    private VideoSource videoSource;
    private RtcListener mListener;
    /**
     * Carries every outgoing packet; it stays null until connect builds it.
     */
    private JWebSocket mJWebSocket;
    /**
     * Maps the packet's "command" string to its handler; lookup is case-sensitive and only the
     * keys registered in the constructor resolve.
     */
    private Map<String, Command> commandMap;
    private AudioSource audioSource;
    private Context context;
    private String channelId;
    private PeerConnectionParameters pcParams;
    private VideoTrack videoTrack = null; //本地视频track
    private AudioTrack audioTrack = null; //本地音频track
    /**
     * Canvases are matched against a peer's id by uid, so a remote stream renders only if its
     * canvas is registered here.
     */
    private List<JVideoCanvas> remoteVideoCanvasList = new ArrayList<>(); // 远程视频List
    private String serverId = "0";
    /**
     * Replaced in connect; sent as a number in the join packet, so it must be a numeric string.
     */
    private String userId = "123";
    private boolean isFrontCamera = true;//控制前后摄像头
    /**
     * Set only by a LoginRs reply with code "200"; cleared on socket close or error, and checked
     * by watchUserCamera.
     */
    private boolean loginSuccess = false;
    private boolean isCloseConnectForNoMedia = false;
    private JVideoCanvas localVideoCanvas;
    private VideoCapturer videoCapturer;
    private EglBase.Context eglContext = null;
    /**
     * Mirrors whether videoTrack is enabled, as last set by openLocalMedia.
     */
    private boolean localVideo = false;
    /**
     * Mirrors whether audioTrack is enabled; onResume restores the track from this flag after
     * onPause muted it.
     */
    private boolean localaudio = false;
    private VideoRenderer localVideoRenderer;

    /**
     * Implement this interface to be notified of events.
     */
    public interface RtcListener {

        void onCallReady(String channelId);

        void onStatusChanged(String newStatus);

        /**
         * Called at the end of setCamera, which runs inside connect before the socket is opened.
         */
        void onLocalStream(MediaStream stream);

        void onAddRemoteStream(MediaStream stream, int endPoint);

        /**
         * Receives the peer's slot index when removePeer or removePeerForLocal drops a peer.
         */
        void onRemoveRemoteStream(int endPoint);

        //用户进入房间 适用于（互动）
        void onUserIn(String zbId);

        //用户离开房间 适用于（互动）
        void onUserOut(String zbId);

        /**
         * Fired by LoginRsCommand when the login code is "200".
         */
        void onConnectSuccess();

        /**
         * Fired with the peer id when that peer's ICE state reaches COMPLETED.
         */
        void onMediaSuccess(String id);

        /**
         * Fired after a peer whose ICE state became DISCONNECTED has already been removed.
         */
        void onMediaFailure(String id);

        /**
         * Gets the login code parsed as an int; a non-numeric code throws, and message only logs
         * the exception.
         */
        void onConnectError(int code, String mes);
    }

    /**
     * Registers a handler per server command; a packet with any other command makes the lookup in
     * message return null, and the resulting exception is caught and logged.
     */
    public JWebRtcClient() {
        MLog.d("");

        commandMap = new HashMap<String, Command>();
        commandMap.put("LoginRs", new LoginRsCommand());
        commandMap.put("publishstreamrs", new publishstreamrsCommand());
        commandMap.put("serversdp", new serversdpCommand());
        commandMap.put("icecandidate", new icecandidateCommand());
        commandMap.put("substreamrs", new substreamrsCommand());
        commandMap.put("pubuserlist", new pubuserlistCommand());
        commandMap.put("logoutrslist", new logoutrsCommand());
        commandMap.put("notifyuserout", new notifyuseroutCommand());
    }

    /**
     * May be called before or after connect: with a track already built the renderer is attached
     * here, otherwise setCamera attaches it. isFrontCamera only affects capture when set before
     * connect, because getVideoCapturer reads it inside setCamera.
     */
    public int setupLocalVideo(JVideoCanvas localVideoCanvas, boolean isFrontCamera) {
        this.localVideoCanvas = localVideoCanvas;
        this.isFrontCamera = isFrontCamera;
        if (videoTrack != null) {
            localVideoCanvas.videoTrack = videoTrack;
            localVideoRenderer = new VideoRenderer(localVideoCanvas.getSurfaceView()
                    .getVideoRendererCallbacks());
            videoTrack.addRenderer(localVideoRenderer);
        }
        return 0;
    }

    /**
     * A canvas for a new uid is only registered, and Peer.onAddStream attaches the track later. A
     * canvas for a known uid inherits the previous canvas's track, gets its own renderer, and
     * replaces that canvas in the list.
     */
    public int setupRemoteVideo(JVideoCanvas remoteVideoCanvas) {
        if (isRemoteVideoExist(remoteVideoCanvas.uid)) {
            JVideoCanvas preVideoCanvas = null;
            for (JVideoCanvas item : remoteVideoCanvasList) {
                if (item.uid.equals(remoteVideoCanvas.uid)) {
                    preVideoCanvas = item;
                    break;
                }
            }
            if (preVideoCanvas != null) {
                remoteVideoCanvas.videoTrack = preVideoCanvas.videoTrack;
                VideoRenderer remoteVideoRenderer = new VideoRenderer(remoteVideoCanvas
                        .getSurfaceView().getVideoRendererCallbacks());
                if (remoteVideoCanvas.videoTrack != null) {
                    remoteVideoCanvas.videoTrack.addRenderer(remoteVideoRenderer);
                }
                remoteVideoCanvasList.remove(preVideoCanvas);
                remoteVideoCanvasList.add(remoteVideoCanvas);
            }
        } else {
            remoteVideoCanvasList.add(remoteVideoCanvas);
        }
        return 0;
    }

    /**
     * Linear search by uid; every registered canvas must have a non-null uid, since equals is
     * called on it.
     */
    public boolean isRemoteVideoExist(String uid) {
        for (JVideoCanvas item : remoteVideoCanvasList) {
            if (item.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The break is required: removing from the list and then continuing the for-each loop would
     * throw ConcurrentModificationException.
     */
    public void delRemoteVideo(String uid) {
        for (JVideoCanvas item : remoteVideoCanvasList) {
            if (item.uid.equals(uid)) {
                remoteVideoCanvasList.remove(item);
                break;
            }
        }
    }

    /**
     * Same search-and-remove as delRemoteVideo; removePeerForLocal uses it to drop the canvas
     * together with the peer.
     */
    private void delVideoCanvas(String uid) {
        for (JVideoCanvas item : remoteVideoCanvasList) {
            if (item.uid.equals(uid)) {
                remoteVideoCanvasList.remove(item);
                break;
            }
        }
    }

    /**
     * The fields must be stored first because start, through setCamera, reads pcParams and
     * mListener, and it also needs factory and localMS, which are created just before it runs.
     */
    public void connect(Context mContext, RtcListener listener, String wsUrl,
                        String userId, String channelId, PeerConnectionParameters params,
                        EGLContext eglContext) {
        this.mListener = listener;
        this.pcParams = params;
        this.channelId = channelId;
        this.userId = userId;
        context = mContext;

        // The Android globals must be initialised before the factory is created on the next lines.
        PeerConnectionFactory.initializeAndroidGlobals(mContext, true, true,
                params.videoCodecHwAcceleration);
        Constant.fileCachePath = FileUtils.getDiskCachePath(mContext) + "/camera";
        factory = new PeerConnectionFactory();
        localMS = factory.createLocalMediaStream("ARDAMS");
        iceServers.add(new PeerConnection.IceServer("stun:23.21.150.121"));
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));

        // Asking to receive audio and video in every offer lets subscribe peers get remote media
        // even when they send none.
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",
                "true"));

        // Builds the capturer and the local audio and video tracks, then reports localMS to the
        // listener.
        start("android_test");

        // The join request is sent later from onOpen. A malformed URL is only logged, leaving no
        // socket, so nothing is ever sent.
        try {
            mJWebSocket = JWebSocketBuilder.newBuilder().withUrl(wsUrl)
                    .withTimeOut(3000).withChannelId(channelId).withListener(this).build();
            mJWebSocket.isHeart = true;
            mJWebSocket.connect();
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The server replies with publishstreamrs, which creates the local publishing peer. Sends, for
     * example, {"command":"publishstreamrq","message":"{\"publish\":true}"}.
     */
    public void publishstreamrq(boolean enable) {
        Log.d(TAG, "publishstreamrq:" + enable);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("publish", enable);
            JSONObject packet = createPack("publishstreamrq", jsonObject);
            this.mJWebSocket.sendData(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The publisher id is parsed to a long, so a non-numeric id throws NumberFormatException,
     * which is caught and logged, and the SDP is never sent.
     */
    private void usersdprq(String sdp, String type, String publishUserId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdp", sdp);
            jsonObject.put("clientType", type);
            jsonObject.put("publishUserId", Long.parseLong(publishUserId));
            JSONObject packet = createPack("usersdprq", jsonObject);
            this.mJWebSocket.sendData(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply, substreamrs, triggers the offer for the peer that watchUserCamera created
     * beforehand.
     */
    private void substreamrq(String publishUserId, boolean enable) {
        Log.d(TAG, "substreamrq:" + publishUserId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("publishUserId", Long.parseLong(publishUserId));
            jsonObject.put("subcribe", enable);
            JSONObject packet = createPack("substreamrq", jsonObject);
            this.mJWebSocket.sendData(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logoutrq() {
        try {
            JSONObject packet = createPack("logoutrq", null);
            this.mJWebSocket.sendData(packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "message" holds the nested JSON as a string, not an object, and message() parses it back
     * with a second JSONObject. With a null json the key is left out, giving
     * {"command":"logoutrq"}.
     */
    private JSONObject createPack(String command, JSONObject json) {
        JSONObject packet = new JSONObject();
        try {
            packet.put("command", command);
            if (json != null) {
                packet.put("message", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * 新建一个peer
     *
     * @param id
     * @param endPoint
     * @return
     */
    private Peer addPeer(String id, int endPoint) {
        Peer peer = new Peer(id, endPoint);
        peers.put(id, peer);

        endPoints[endPoint] = true;
        return peer;
    }

    /**
     * Does nothing for an unknown id. The listener is told before the connection closes, and the
     * slot is freed afterwards for findEndPoint.
     */
    private void removePeer(String id) {
        if (peers.containsKey(id)) {
            Peer peer = peers.get(id);
            mListener.onRemoveRemoteStream(peer.endPoint);
            mListener.onUserOut(id);
            peer.pc.close();
            peers.remove(peer.id);
            endPoints[peer.endPoint] = false;
        }
    }

    /**
     * Same teardown as removePeer, plus unregistering the canvas for that id.
     */
    private void removePeerForLocal(String id) {
        if (peers.containsKey(id)) {
            Peer peer = peers.get(id);
            mListener.onRemoveRemoteStream(peer.endPoint);
            mListener.onUserOut(id);
            peer.pc.close();
            peers.remove(peer.id);
            endPoints[peer.endPoint] = false;
            delVideoCanvas(id);
        }
    }

    private Peer getPeer(String id) {
        if (peers != null && peers.containsKey(id)) {
            return peers.get(id);
        }
        return null;
    }

    /**
     * First packet after the socket opens; the server answers with LoginRs. The token is a fixed
     * literal, and userId is sent as a number.
     */
    public void onOpen() {
        try {
            Log.d(TAG, "websocket open");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", channelId);
            jsonObject.put("token", "token");
            jsonObject.put("userId", Long.parseLong(userId));
            jsonObject.put("dev", "android");
            JSONObject reqData = createPack("join", jsonObject);
            this.mJWebSocket.sendData(reqData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, {"command":"LoginRs","message":"{\"code\":\"200\",\"desc\":\"ok\"}"} is parsed
     * twice and handed to LoginRsCommand. A missing key, an unknown command or any handler
     * exception is caught here and only logged.
     */
    public void message(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String command = json.getString("command");
            MLog.d("mymsg: " + command);
            String data = json.getString("message");
            JSONObject datajson = new JSONObject(data);
            commandMap.get(command).execute(datajson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the login flag; peers, tracks and canvases stay as they are.
     */
    public void onClose(int code, String reason, boolean remote) {
        loginSuccess = false;
    }

    public void onError(Exception ex) {
        loginSuccess = false;
        MLog.d("newTest onError:" + ex.getMessage());
    }

    /**
     * 候选
     *
     * @param to
     * @param type
     * @param payload
     */
    public void sendMessageCandidate(String to, String type, JSONObject payload) {
        MLog.d("sendMessage: to=" + to + " type=" + type + " data=" + payload.toString());
        try {
            JSONObject message = new JSONObject();
            message.put("eventName", type);
            payload.put("socketId", to);
            message.put("data", payload);
            this.mJWebSocket.sendData(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送 sdp 消息
     *
     * @param socketId
     * @param type
     * @param payload
     */
    public void sendMessage(String socketId, String type, JSONObject payload) {
        try {
            JSONObject message = new JSONObject();
            message.put("eventName", type);
            JSONObject data = new JSONObject();
            data.put("sdp", payload);
            data.put("socketId", socketId);
            message.put("data", data);
            this.mJWebSocket.sendData(message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoginRsCommand implements Command {
        public void execute(JSONObject data) throws JSONException {
            // 协议: {"command":"LoginRs","message":{"code":"200","desc": "login
            // success"}}
            Logging.enableTracing("logcat:",
                    EnumSet.of(Logging.TraceLevel.TRACE_NONE),
                    Logging.Severity.LS_SENSITIVE);
            // The code is compared as the string "200"; a missing code or desc throws
            // JSONException, which message logs.
            String code = data.getString("code");
            String desc = data.getString("desc");
            if ("200".equals(code)) {
                Log.d(TAG, "websocket login success");
                loginSuccess = true;
                mListener.onConnectSuccess();
            } else {
                Log.d(TAG, "websocket login error");
                loginSuccess = false;
                mListener.onConnectError(Integer.parseInt(code), desc);
            }
        }
    }

    private class publishstreamrsCommand implements Command {
        public void execute(JSONObject data) throws JSONException {
            // 协议: {"command":"publishstreamrs","message":{"code":"","desc":"", "enable":1}}
            String code = data.getString("code");
            // Read only so that a reply without desc throws before any peer is created.
            data.getString("desc");
            Log.d(TAG, "publishstreamrs " + code);
            int enable = data.getInt("enable"); //1 成功 0 失败
            // Only a "200" code together with enable 1 starts publishing: the local peer takes the
            // lowest free slot and its offer is sent from Peer.onCreateSuccess.
            if ("200".equals(code) && enable == 1) {
                int endPoint = findEndPoint(); //获取end
                Peer peer = addPeer(userId, endPoint); //创建一个peer 来发送本地视流
                peer.pc.addStream(localMS);
                peer.pc.createOffer(peer, pcConstraints);
            }
        }
    }

    /**
     * The server's answer to an earlier offer, applied to the peer stored under the given userId;
     * with no such peer the exception reaches message and is logged.
     */
    private class serversdpCommand implements Command {
        public void execute(JSONObject data) throws JSONException {
            String sdp = data.getString("sdp");
            String userId = data.getString("userId");
            Peer peer = peers.get(userId);
            SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("ANSWER"), sdp);
            peer.pc.setRemoteDescription(peer, answer);
        }
    }

    /**
     * ice 候追
     */
    private class icecandidateCommand implements Command {
        /**
         * Candidates that arrive before the remote description is set, that is before serversdp,
         * are dropped rather than queued.
         */
        public void execute(JSONObject data) throws JSONException {
            String remoteSdp = data.getString("sdp");
            String userId = data.getString("userId");
            String remoteSdpMid = data.getString("sdpMid");
            int remoteMid = data.getInt("mid");
            Peer peer = peers.get(userId);
            PeerConnection peerConnection = peer.pc;
            if (peerConnection.getRemoteDescription() != null) {
                IceCandidate candidate = new IceCandidate(remoteSdpMid,
                        remoteMid, remoteSdp);
                peerConnection.addIceCandidate(candidate);
            }
        }
    }

    private class substreamrsCommand implements Command {
        /**
         * Exceptions are caught here, so a reply for a user with no peer is logged without
         * reaching message.
         */
        public void execute(JSONObject data) throws JSONException {
            try {
                String code = data.getString("code");
                Log.d(TAG, "substreamrs " + code);
                if ("200".equals(code)) {
                    String publishUserId = data.getString("publishUserId");
                    Peer peer = peers.get(publishUserId);
                    peer.pc.createOffer(peer, pcConstraints);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class pubuserlistCommand implements Command {
        /**
         * Registered so this command resolves in message; it takes no action.
         */
        public void execute(JSONObject data) throws JSONException {
        }
    }

    private class logoutrsCommand implements Command {
        public void execute(JSONObject data) throws JSONException {
            try {
                String code = data.getString("code");

                if ("200".equals(code)) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class notifyuseroutCommand implements Command {
        public void execute(JSONObject data) throws JSONException {
        }
    }

    /**
     * Returns the lowest free slot; for example, with slots 0 and 1 taken and 2 free it returns 2.
     * It returns MAX_PEER when every slot is in use.
     */
    private int findEndPoint() {
        for (int i = 0; i < MAX_PEER; i++) {
            if (!endPoints[i]) {
                return i;
            }
        }
        return MAX_PEER;
    }

    /**
     * Requires connect to have set factory, localMS, pcParams and mListener.
     */
    public void start(String name) {
        setCamera();
    }

    /**
     * With video disabled in pcParams, videoSource stays null, which makes openLocalMedia return
     * at once; the audio track is created either way.
     */
    private void setCamera() {
        new MediaCodecVideoEncoder();

        if (pcParams.videoCallEnabled) {
            MediaConstraints videoConstraints = new MediaConstraints();
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight",
                    Integer.toString(pcParams.videoHeight)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth",
                    Integer.toString(pcParams.videoWidth)));
            // Both frame rate limits use videoFps, pinning the rate; for example, videoFps 15 sets
            // minFrameRate and maxFrameRate to "15".
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate",
                    Integer.toString(pcParams.videoFps)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate",
                    Integer.toString(pcParams.videoFps)));

            videoCapturer = getVideoCapturer();
            videoSource = factory.createVideoSource(videoCapturer, videoConstraints);

            videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            localMS.addTrack(videoTrack);
            // The tracks start disabled; openLocalMedia enables them and starts publishing.
            videoTrack.setEnabled(false);
            if (localVideoCanvas != null) {
                localVideoRenderer = new VideoRenderer(localVideoCanvas
                        .getSurfaceView().getVideoRendererCallbacks());
                localVideoCanvas.videoTrack = videoTrack;
                videoTrack.addRenderer(localVideoRenderer);
            }
        }
        audioSource = factory.createAudioSource(new MediaConstraints());
        audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localMS.addTrack(audioTrack);
        audioTrack.setEnabled(false);
        mListener.onLocalStream(localMS);
    }

    @SuppressLint("NewApi")
    private VideoCapturer getVideoCapturer() {
        return VideoCapturerAndroid.create(isFrontCamera ?
                getNameOfFrontFacingDevice() : getNameOfBackFacingDevice(), new VideoCapturerAndroid.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {

            }

            @Override
            public void onCameraOpening(int i) {

            }

            @Override
            public void onFirstFrameAvailable() {

            }

            @Override
            public void onCameraFreezed(String s) {

            }

            @Override
            public void onCameraClosed() {

            }
        });
    }


    /**
     * Returns the name of the first front-facing camera, or null if there is none. An index whose
     * info lookup fails is logged and skipped.
     */
    public static String getNameOfFrontFacingDevice() {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return getDeviceName(i);
                }
            } catch (Exception e) {
                Log.e("VideoCapturerAndroid", "getCameraInfo failed on index " + i, e);
            }
        }
        return null;
    }

    /**
     * Returns the first camera whose facing is anything other than front, so the loop order
     * decides which one wins.
     */
    public static String getNameOfBackFacingDevice() {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return getDeviceName(i);
                }
            } catch (Exception e) {
                Log.e("VideoCapturerAndroid", "getCameraInfo failed on index " + i, e);
            }
        }
        return null;
    }

    /**
     * Produces a string such as "Camera 1, Facing front, Orientation 270", or null if the info
     * lookup fails.
     */
    public static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (Exception e) {
            Log.e("VideoCapturerAndroid", "getCameraInfo failed on index " + index, e);
            return null;
        }
        String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }

    /**
     * Mutes audio without touching localaudio, so onResume can restore the state the user chose.
     */
    public void onPause() {
        if (videoSource != null)
            videoSource.stop();
        if (audioTrack != null) {
            audioTrack.setEnabled(false);
        }
    }

    public void onResume() {
        if (videoSource != null) {
            videoSource.restart();
        }
        if (audioTrack != null) {
            audioTrack.setEnabled(localaudio);
        }
    }

    /**
     * Tracks that are not currently enabled are removed from localMS first. Each connection is
     * then closed and disposed before the map is cleared and the socket closed.
     */
    public void onDestroy() {
        if (!localaudio) {
            if (localMS != null) {
                localMS.removeTrack(audioTrack);
            }
        }
        if (!localVideo) {
            if (localMS != null) {
                localMS.removeTrack(videoTrack);
            }
        }
        if (audioTrack != null) {
            audioTrack.setEnabled(false);
        }
        for (Peer peer : peers.values()) {
            peer.pc.close();
            peer.pc.removeStream(localMS);
            peer.pc.dispose();
        }
        peers.clear();
        if (videoSource != null) {
            videoSource.stop();
        }
        if (mJWebSocket != null) {
            mJWebSocket.close();
        }

    }

    /**
     * 根据ID取出相应的显示视频数据
     *
     * @param id
     * @return
     */
    private JVideoCanvas getSurfaceView(String id) {
        JVideoCanvas vc = null;
        for (JVideoCanvas item : remoteVideoCanvasList) {
            if (item.uid.equals(id)) {
                vc = item;
                break;
            }
        }
        return vc;
    }

    /**
     * One implementation per server command, looked up in commandMap by message.
     */
    private interface Command {
        void execute(JSONObject payload) throws JSONException;
    }

    /**
     * peer 描述 本地推流和远端取流都用 Peer 区分
     */
    private class Peer implements SdpObserver, PeerConnection.Observer {
        private PeerConnection pc;
        private String id;
        private int endPoint;

        public void onCreateSuccess(final SessionDescription sdp) {
            // The offer is rewritten by SDPModifyUtils.preferCodec for H264, and that same text is
            // both sent to the server and set locally, so the two sides agree.
            SessionDescription sdpCopy = new SessionDescription(sdp.type, SDPModifyUtils.preferCodec(sdp.description, "H264", false,"96"));
            // Subscribe peers also send clientType "send", since this callback handles every
            // offer.
            usersdprq(sdpCopy.description, "send", id);
            pc.setLocalDescription(Peer.this, sdpCopy);
        }

        public void onCreateFailure(String error) {
            MLog.d("newTest peer call onCreateFailure " + error);
        }

        public void onSetFailure(String error) {
            MLog.d("newTest peer call onSetFailure " + error);
        }

        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        public void onDataChannel(DataChannel dataChannel) {
        }

        public void onRenegotiationNeeded() {
        }

        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onSetSuccess() {
        }

        /**
         * DISCONNECTED removes the peer, freeing its slot, before the status and failure are
         * reported; COMPLETED reports success, and other states are only logged.
         */
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "onIceConnectionChange:" + newState);
            if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                Log.d(TAG, "onIceConnectionChange: disconnect");
                removePeer(id);
                mListener.onStatusChanged("DISCONNECTED");
                mListener.onMediaFailure(id);
            } else if (newState == PeerConnection.IceConnectionState.COMPLETED) {
                Log.d(TAG, "onIceConnectionChange: successted");
                mListener.onMediaSuccess(id);
            }
        }

        public void onIceCandidate(IceCandidate candidate) {
        }

        /**
         * Renders only when a canvas with this peer's uid is already registered and the stream
         * has a video track; otherwise the stream is ignored. Only the stream's first video track
         * is used.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            JVideoCanvas cc = getSurfaceView(id);
            if (cc == null || stream.videoTracks.isEmpty())
                return;
            VideoTrack videoTrack = stream.videoTracks.get(0);
            VideoRenderer videoRender = new VideoRenderer(cc.getSurfaceView().getVideoRendererCallbacks());
            videoTrack.addRenderer(videoRender);
            // Keeping the track on the canvas lets setupRemoteVideo hand it to a later canvas
            // registered for the same uid.
            cc.videoTrack = videoTrack;
            MLog.d("newTest -- onAddStream " + (endPoint + 1) + " perrid=" + id);

        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            // Losing a stream tears down the whole peer, closing its connection and freeing its
            // slot.
            removePeer(id);
            JVideoCanvas cc = getSurfaceView(id);
            MLog.d("newTest -- onRemoveStream  perrid=" + id);
        }

        /**
         * 当新ID有进来的时候 会创建Peer 信息
         *
         * @param id
         * @param endPoint
         */
        public Peer(final String id, int endPoint) {
            Log.d(TAG, "new Peer: " + id + " " + endPoint);
            this.pc = factory.createPeerConnection(iceServers, pcConstraints, this);
            this.id = id;
            this.endPoint = endPoint;
            pc.addStream(localMS);
            mListener.onStatusChanged("CONNECTING");
        }
    }

    /**
     * Does nothing before connect or login, or when a peer already exists for userId. Otherwise it
     * creates the peer, then sends the subscribe request, and the offer waits for substreamrs.
     * When no slot is free, the request is still sent with no peer.
     */
    public void watchUserCamera(final String userId) {
        if (factory == null)
            return;

        if (loginSuccess == false) {
            return;
        }

        Peer peer = getPeer(userId);
        if (peer == null) {
            createrPeerConnect(userId);
            substreamrq(userId, true);
        }
    }

    /**
     * Sends the unsubscribe request first, then closes the peer and notifies the listener.
     */
    public void unWatchUserCamera(final String userId) {
        if (factory == null)
            return;

        Peer peer = getPeer(userId);
        if (peer == null) {
            return;
        }

        substreamrq(userId, false);
        removePeer(userId);
    }

    /**
     * Returns early when no video source exists, that is before connect or with video disabled.
     */
    public void openLocalMedia(boolean open, boolean openAudio, boolean isShowTipView) {
        if (videoSource == null)
            return;
        // isChat is true only on the change from neither track enabled to at least one; for
        // example, both off with open true gives isChat true.
        boolean isChat = false;
        if ((!localaudio && !localVideo) && (open || openAudio)) {
            isChat = true;
        }

        if (open && !localVideo) {
            videoTrack.setEnabled(true);
            localVideo = true;
        } else if (!open && localVideo) {
            videoTrack.setEnabled(false);
            localVideo = false;
        }

        if (openAudio && !localaudio) {
            audioTrack.setEnabled(true);
            localaudio = true;
        } else if (!openAudio && localaudio) {
            audioTrack.setEnabled(false);
            localaudio = false;
        }

        // Turning both tracks off tears down publishing only when isShowTipView is true; otherwise
        // the local peer stays connected with muted tracks.
        if (!localVideo && !localaudio) {
            if (isShowTipView) {
                // 取消发布
                videoTrack.removeRenderer(localVideoRenderer);
                publishstreamrq(false);
                removePeer(userId);
            }
        } else {
            // Publishing is requested only on that first enable and only without an existing local
            // peer, so enabling audio while video is on sends nothing.
            if (isChat && !peers.containsKey(userId)) {
                publishstreamrq(true);
            }

        }
    }

    /**
     * The cast holds because getVideoCapturer always builds a VideoCapturerAndroid; the switch
     * callbacks only log.
     */
    public void switchCamera() {
        if (videoCapturer != null) {
            ((VideoCapturerAndroid) videoCapturer).switchCamera(new VideoCapturerAndroid.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    MLog.d("switchCamera onCameraSwitchDone");
                }

                @Override
                public void onCameraSwitchError(String s) {
                    MLog.d("switchCamera onCameraSwitchError");
                }
            });
        }
    }

    /**
     * When every slot is taken no peer is created, and the caller still goes on to send its
     * subscribe request.
     */
    private void createrPeerConnect(final String userId) {
        int endPoint = findEndPoint();

        if (endPoint != MAX_PEER) {
            //这个方法 会新增一个 取流的Peer
            Peer peer = addPeer(userId, endPoint);
            peer.pc.addStream(localMS);
        }
    }

    public void isCloseConnectForNoMedia(boolean closeConnectForNoMedia) {
        this.isCloseConnectForNoMedia = closeConnectForNoMedia;
    }

    /**
     * Does nothing until setCamera has created the capturer.
     */
    public void setMirror(boolean mirror) {
        if (videoCapturer == null)
            return;
        ((VideoCapturerAndroid) videoCapturer).setOpenCameraMirror(mirror);
    }

    /**
     * Passes the value straight to the capturer; does nothing before setCamera has run.
     */
    public void setCameraDegress(int degress) {
        if (videoCapturer == null)
            return;
        ((VideoCapturerAndroid) videoCapturer).setCameraDegree(degress);
    }
}
