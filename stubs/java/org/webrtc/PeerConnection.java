/*
 * Description calls here answer the SdpObserver and Observer at once on the caller's thread, where
 * the library reports on its own signalling thread; datagrams are read on a daemon thread for each
 * connection, and checks and media go out from a shared 100 ms scheduled task, so ICE state
 * changes reach the observer from those two threads.
 */
package org.webrtc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for libjingle's org.webrtc.PeerConnection. The signalling is real: offers and answers
 * are SDP text with this end's ICE credentials, the directions it agrees to and the ssrc lines of
 * the tracks it sends, and a remote description adds the streams it names. The transport is a UDP
 * socket on 127.0.0.1, whose one candidate is "candidate:1 1 udp 2122260223 127.0.0.1 PORT typ
 * host generation 0". The connectivity check is "BIND THEIRUFRAG:OURUFRAG", answered with
 * "BOUND THEIRUFRAG:OURUFRAG"; it is repeated each second to keep consent, and five silent seconds
 * mean DISCONNECTED. Media is one datagram a track every 100 ms: "M SSRC WIDTH HEIGHT ROTATION Y U V"
 * for a frame of one colour, "M SSRC LEVEL" for 100 ms of tone. A track switched off sends black
 * frames or silence, as WebRTC does.
 */
public class PeerConnection {

    /** A STUN or TURN server; on 127.0.0.1 the stand-in needs none. */
    public static class IceServer {
        public IceServer(String uri) {
        }
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Observer observer;
    private final DatagramSocket socket;
    private final String ufrag = random(4, "");
    private final String pwd = random(12, "");
    private final String cname = random(8, "");
    /**
     * Random bytes laid out as a SHA-256 fingerprint, with no certificate behind them and no DTLS
     * handshake, whereas the library takes the fingerprint from the certificate it uses for DTLS.
     */
    private final String fingerprint = random(32, ":");
    private final long session = RANDOM.nextLong() & Long.MAX_VALUE;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<MediaStreamTrack, Long> ssrcs = new ConcurrentHashMap<>();
    private final Map<Long, MediaStreamTrack> remoteTracks = new ConcurrentHashMap<>();
    private final Set<String> remoteSends = ConcurrentHashMap.newKeySet();
    private final Set<String> remoteReceives = ConcurrentHashMap.newKeySet();
    private final ScheduledFuture<?> timer;
    private volatile SessionDescription remoteDescription;
    private volatile String remoteUfrag;
    private volatile InetSocketAddress remoteAddress;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile long lastHeard;
    private volatile boolean closed;
    private boolean gathered;
    private long lastCheck;

    PeerConnection(Observer observer) throws IOException {
        this.observer = observer;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread receiver = new Thread(this::receive, "webrtc-peer-" + socket.getLocalPort());
        receiver.setDaemon(true);
        receiver.start();
        timer = PeerConnectionFactory.CLOCK.scheduleAtFixedRate(this::tick, 100, 100, TimeUnit.MILLISECONDS);
    }

    public boolean addStream(MediaStream stream) {
        // Unlike the library, neither adding nor removing a stream calls onRenegotiationNeeded;
        // new tracks reach the far end only with the next offer or answer.
        return localStreams.contains(stream) ? false : localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored and the offer always holds an audio and a video section,
        // while the library follows constraints such as OfferToReceiveAudio and
        // OfferToReceiveVideo.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(false)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(true)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        observer.onSignalingChange(signalingState = sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        if (!gathered) {
            gathered = true;
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                    + socket.getLocalPort() + " typ host generation 0"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        Map<String, MediaStream> added = new LinkedHashMap<>();
        String kind = null;
        remoteSends.clear();
        remoteReceives.clear();
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=ice-ufrag:")) {
                remoteUfrag = line.substring(12);
            } else if (kind != null && (line.equals("a=sendrecv") || line.equals("a=sendonly"))) {
                remoteSends.add(kind);
            }
            if (kind != null && (line.equals("a=sendrecv") || line.equals("a=recvonly"))) {
                remoteReceives.add(kind);
            }
            if (kind != null && line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                String[] f = line.substring(7).split(" ");
                long ssrc = Long.parseLong(f[0]);
                if (!remoteTracks.containsKey(ssrc)) {
                    MediaStream stream = added.computeIfAbsent(f[1].substring(5), MediaStream::new);
                    MediaStreamTrack track;
                    if (kind.equals("video")) {
                        stream.addTrack((VideoTrack) (track = new VideoTrack(f[2], null)));
                    } else {
                        stream.addTrack((AudioTrack) (track = new AudioTrack(f[2])));
                    }
                    remoteTracks.put(ssrc, track);
                }
            }
        }
        remoteDescription = sdp;
        observer.onSignalingChange(signalingState = sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        // Streams are only ever added; a later description that drops a track or stream calls no
        // onRemoveStream here, as the library would.
        for (MediaStream stream : added.values()) {
            observer.onAddStream(stream);
        }
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || closed) {
            return false;
        }
        String[] f = candidate.sdp.split(" ");
        // A candidate line with fewer than six space-separated fields, or with a port that is not
        // a number, throws here, where the library returns false.
        remoteAddress = new InetSocketAddress(f[4], Integer.parseInt(f[5]));
        if (iceState == IceConnectionState.NEW) {
            setIce(IceConnectionState.CHECKING);
        }
        return true;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /** The stand-in holds nothing beyond what close() lets go. */
    public void dispose() {
        // The library's dispose also disposes each stream still added; here those streams are left
        // as they are.
        close();
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        timer.cancel(false);
        socket.close();
        for (MediaStreamTrack track : remoteTracks.values()) {
            if (track instanceof AudioTrack) {
                ((AudioTrack) track).stop();
            }
        }
    }

    private String describe(boolean answer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(session)
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE audio video\r\na=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.label);
        }
        sdp.append("\r\n");
        section(sdp, "audio", "111 103 0 8", "a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n"
                + "a=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\n", answer);
        section(sdp, "video", "100 101 96", "a=rtpmap:100 VP8/90000\r\na=rtpmap:101 VP9/90000\r\n"
                + "a=rtpmap:96 H264/90000\r\n", answer);
        return sdp.toString();
    }

    private void section(StringBuilder sdp, String kind, String payloads, String rtpmaps, boolean answer) {
        StringBuilder ssrcLines = new StringBuilder();
        if (!answer || remoteReceives.contains(kind)) {
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : stream.tracks()) {
                    if ((track instanceof VideoTrack) == kind.equals("video")) {
                        long ssrc = ssrcs.computeIfAbsent(track, t -> RANDOM.nextInt(Integer.MAX_VALUE) + 1L);
                        ssrcLines.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n")
                                .append("a=ssrc:").append(ssrc).append(" msid:").append(stream.label)
                                .append(' ').append(track.id).append("\r\n");
                    }
                }
            }
        }
        boolean send = ssrcLines.length() > 0;
        boolean receive = !answer || remoteSends.contains(kind);
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloads)
                .append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag)
                .append("\r\na=ice-pwd:").append(pwd).append("\r\na=fingerprint:sha-256 ").append(fingerprint)
                .append("\r\na=setup:").append(answer ? "active" : "actpass").append("\r\na=mid:").append(kind)
                .append("\r\na=").append(send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive"))
                .append("\r\na=rtcp-mux\r\n").append(rtpmaps).append(ssrcLines);
    }

    private void setIce(IceConnectionState state) {
        synchronized (this) {
            if (iceState == state || closed) {
                return;
            }
            iceState = state;
        }
        observer.onIceConnectionChange(state);
    }

    private void tick() {
        InetSocketAddress to = remoteAddress;
        if (to == null || closed) {
            return;
        }
        long now = System.currentTimeMillis();
        if (iceState == IceConnectionState.CHECKING || now - lastCheck >= 1000) {
            send("BIND " + remoteUfrag + ":" + ufrag, to);
            lastCheck = now;
        }
        if (iceState != IceConnectionState.COMPLETED) {
            return;
        }
        if (now - lastHeard > 5000) {
            setIce(IceConnectionState.DISCONNECTED);
            return;
        }
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : stream.tracks()) {
                Long ssrc = ssrcs.get(track);
                if (ssrc == null) {
                    continue;
                }
                if (track instanceof VideoTrack && remoteReceives.contains("video")) {
                    VideoSource source = ((VideoTrack) track).source;
                    VideoRenderer.I420Frame frame = source.lastFrame;
                    if (frame != null) {
                        send("M " + ssrc + " " + (track.enabled ? frame : source.black(frame)).code(), to);
                    }
                } else if (track instanceof AudioTrack && remoteReceives.contains("audio")) {
                    send("M " + ssrc + " " + ((AudioTrack) track).level(), to);
                }
            }
        }
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String[] f = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(" ", 3);
            if (f.length < 2) {
                continue;
            }
            if (f[0].equals("BIND") && f[1].startsWith(ufrag + ":")) {
                lastHeard = System.currentTimeMillis();
                send("BOUND " + f[1], packet.getSocketAddress());
            } else if (f[0].equals("BOUND") && f[1].equals(remoteUfrag + ":" + ufrag)) {
                lastHeard = System.currentTimeMillis();
                if (iceState == IceConnectionState.CHECKING || iceState == IceConnectionState.DISCONNECTED) {
                    setIce(IceConnectionState.CONNECTED);
                    setIce(IceConnectionState.COMPLETED);
                }
            } else if (f[0].equals("M") && f.length == 3) {
                lastHeard = System.currentTimeMillis();
                MediaStreamTrack track = remoteTracks.get(Long.parseLong(f[1]));
                if (track instanceof VideoTrack) {
                    ((VideoTrack) track).receive(f[2]);
                } else if (track instanceof AudioTrack) {
                    ((AudioTrack) track).play(Integer.parseInt(f[2]));
                }
            }
        }
    }

    private void send(String text, SocketAddress to) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            // closed meanwhile, or the far end is gone: the consent check notices
        }
    }

    private static String random(int bytes, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(i > 0 ? separator : "").append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return text.toString();
    }
}
