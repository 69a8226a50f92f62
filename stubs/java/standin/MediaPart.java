package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the media servers (the /rqs/mgsvr list) and for the fixed peer-to-peer signalling
 * address: one websocket server on the port after the HTTP one (HostSetting sends fixed ws
 * addresses there). Frames travel Base64-encoded, as com.tortavo.classchatproto.JWebSocket sends
 * them, in two protocols told apart by their frames:
 * - JWebRtcClient's media server, {"command":..,"message":"<json>"}: join -> LoginRs (403 when
 *   the user is in the channel already), publishstreamrq -> publishstreamrs, substreamrq ->
 *   substreamrs (404 when that user publishes nothing), usersdprq -> serversdp (the server's own
 *   answer) and icecandidate (its UDP port); pubuserlist and notifyuserout tell the channel who
 *   publishes and who left. The media of each publisher (datagrams, see org.webrtc.PeerConnection)
 *   goes on to the members of its channel that subscribed to it.
 * - The p2p clients' signalling, {"eventName":..,"data":{..}}, in the channel named by the
 *   handshake's channelId header: __join -> _peers (and _new_peer to the others); __offer,
 *   __answer and __ice_candidate go on to the member socketId names; _remove_peer when one leaves.
 */
public class MediaPart implements StandInServer.Part {

    /**
     * Every answer carries this same fixed fingerprint, and no certificate lies behind it. In
     * WebRTC, a=fingerprint is the hash of the DTLS certificate that the endpoint then proves in a
     * DTLS handshake. This relay runs no DTLS handshake, even though its answer says
     * a=setup:active.
     */
    private static final String FINGERPRINT = "sha-256 3D:9A:41:07:C2:5E:88:1F:6B:D0:27:94:A5:3C:E1:70:"
            + "0B:86:F4:29:5D:12:C8:6E:B3:47:9F:20:DA:65:08:7C";

    /** A websocket connection and what it joined. */
    private static final class Member {
        final WebSocket conn;
        String channel;
        String userId;
        boolean joined;
        boolean peer;
        boolean publishing;
        Session up;
        final Map<String, Session> down = new HashMap<>();

        Member(WebSocket conn, String channel) {
            this.conn = conn;
            this.channel = channel;
        }
    }

    /** A media connection with the server, known by the server's ICE ufrag. */
    private static final class Session {
        final String ufrag = UUID.randomUUID().toString().substring(0, 8);
        final Member owner;
        final String offer;
        SocketAddress address;

        Session(Member owner, String offer) {
            this.owner = owner;
            this.offer = offer;
        }
    }

    private final Map<WebSocket, Member> members = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<SocketAddress, Session> byAddress = new HashMap<>();
    private WebSocketServer server;
    private DatagramSocket udp;
    private final ScheduledExecutorService writes = StandInServer.scheduler("media-writes");

    @Override
    public void install(StandInServer stand) throws IOException {
        udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread relay = new Thread(this::relay, "media-relay");
        relay.setDaemon(true);
        relay.start();
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failed = {null};
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", stand.wsPort())) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                synchronized (MediaPart.this) {
                    members.put(conn, new Member(conn, handshake.getFieldValue("channelId")));
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                leave(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                receive(conn, new String(Base64.getMimeDecoder().decode(message), StandardCharsets.UTF_8));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    failed[0] = ex;
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failed[0] != null) {
            throw new IOException("media server on port " + stand.wsPort(), failed[0]);
        }
        StandInServer.keepWriting(server, writes);
        stand.addLine("mgsvr", "{\"id\":1,\"ip\":\"127.0.0.1\",\"wsaddr\":\"127.0.0.1:" + stand.wsPort() + "\"}");
    }

    private synchronized void receive(WebSocket conn, String text) {
        Member m = members.get(conn);
        JSONObject frame = JSON.parseObject(text);
        if (frame.containsKey("eventName")) {
            signal(m, frame.getString("eventName"), frame.getJSONObject("data"));
            return;
        }
        JSONObject msg = JSON.parseObject(frame.getString("message"));
        String command = frame.getString("command");
        if (command.equals("join")) {
            join(m, msg.getString("channelId"), msg.getString("userId"));
        } else if (!m.joined) {
            return;
        } else if (command.equals("publishstreamrq")) {
            publish(m, msg.getBooleanValue("publish"));
        } else if (command.equals("substreamrq")) {
            String publisherId = msg.getString("publishUserId");
            if (msg.getBooleanValue("subcribe")) {
                Member p = member(m.channel, publisherId);
                send(m, "substreamrs", reply(p != null && p.up != null ? "200" : "404")
                        .fluentPut("publishUserId", publisherId));
            } else {
                drop(m.down.remove(publisherId));
            }
        } else if (command.equals("usersdprq")) {
            offer(m, msg.getString("publishUserId"), msg.getString("sdp"));
        }
    }

    private void join(Member m, String channel, String userId) {
        if (m.joined || member(channel, userId) != null) {
            send(m, "LoginRs", reply("403").fluentPut("desc", "user " + userId + " is in channel " + channel + " already"));
            return;
        }
        m.channel = channel;
        m.userId = userId;
        m.joined = true;
        send(m, "LoginRs", reply("200").fluentPut("desc", "login success"));
        send(m, "pubuserlist", publishers(channel));
    }

    private void publish(Member m, boolean on) {
        m.publishing = on;
        if (!on) {
            drop(m.up);
            m.up = null;
            for (Member o : members.values()) {
                if (o.joined && o.channel.equals(m.channel)) {
                    drop(o.down.remove(m.userId));
                }
            }
        }
        send(m, "publishstreamrs", reply("200").fluentPut("desc", "").fluentPut("enable", on ? 1 : 0));
        broadcast(m.channel, "pubuserlist", publishers(m.channel));
    }

    /** An offer to publish (publisherId is the sender's own id) or to receive publisherId's media. */
    private void offer(Member m, String publisherId, String sdp) {
        Member p = publisherId.equals(m.userId) ? m : member(m.channel, publisherId);
        if (p == null || !p.publishing || (p != m && p.up == null)) {
            return;
        }
        Session session = new Session(m, sdp);
        if (p == m) {
            drop(m.up);
            m.up = session;
        } else {
            drop(m.down.put(publisherId, session));
        }
        sessions.put(session.ufrag, session);
        send(m, "serversdp", new JSONObject(true).fluentPut("sdp", answer(sdp, session.ufrag, p == m ? null : p.up.offer))
                .fluentPut("userId", publisherId));
        send(m, "icecandidate", new JSONObject(true).fluentPut("sdp", "candidate:1 1 udp 2122260223 127.0.0.1 "
                + udp.getLocalPort() + " typ host generation 0").fluentPut("userId", publisherId)
                .fluentPut("sdpMid", "audio").fluentPut("mid", 0));
    }

    /** The server's answer: receiving what the offer sends (source null), or sending source's tracks. */
    private static String answer(String offer, String ufrag, String source) {
        StringBuilder media = new StringBuilder();
        StringBuilder mids = new StringBuilder();
        for (List<String> section : sections(offer)) {
            String mid = value(section, "a=mid:");
            mids.append(' ').append(mid);
            media.append(section.get(0)).append("\r\nc=IN IP4 127.0.0.1\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:")
                    .append(ufrag).append("\r\na=ice-pwd:").append(UUID.randomUUID().toString().replace("-", ""))
                    .append("\r\na=fingerprint:").append(FINGERPRINT).append("\r\na=setup:active\r\na=mid:").append(mid)
                    .append(source == null ? "\r\na=recvonly" : "\r\na=sendonly").append("\r\na=rtcp-mux\r\n");
            for (String line : section) {
                if (line.startsWith("a=rtpmap:")) {
                    media.append(line).append("\r\n");
                }
            }
            if (source != null) {
                for (List<String> from : sections(source)) {
                    if (mid.equals(value(from, "a=mid:"))) {
                        for (String line : from) {
                            if (line.startsWith("a=ssrc:")) {
                                media.append(line).append("\r\n");
                            }
                        }
                    }
                }
            }
        }
        String streams = source == null ? null : value(Arrays.asList(source.split("\r?\n")), "a=msid-semantic:");
        return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE" + mids
                + "\r\na=msid-semantic:" + (streams == null ? " WMS" : streams) + "\r\n" + media;
    }

    /** The media sections of an SDP text, each from its m= line on. */
    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty()) {
                sections.get(sections.size() - 1).add(line);
            }
        }
        return sections;
    }

    private static String value(List<String> lines, String prefix) {
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    private void signal(Member m, String event, JSONObject data) {
        if (event.equals("__join")) {
            m.userId = data.getString("userId");
            m.peer = true;
            JSONArray ids = new JSONArray();
            for (Member o : members.values()) {
                if (o != m && o.peer && o.channel.equals(m.channel)) {
                    ids.add(o.userId);
                    emit(o, "_new_peer", new JSONObject().fluentPut("socketId", m.userId));
                }
            }
            emit(m, "_peers", new JSONObject().fluentPut("connections", ids).fluentPut("you", m.userId));
        } else if (m.peer && event.startsWith("__")) {
            for (Member o : members.values()) {
                if (o.peer && o.channel.equals(m.channel) && o.userId.equals(data.getString("socketId"))) {
                    emit(o, event.substring(1), data.fluentPut("socketId", m.userId));
                }
            }
        }
    }

    private synchronized void leave(WebSocket conn) {
        Member m = members.remove(conn);
        if (m == null) {
            return;
        }
        if (m.joined) {
            drop(m.up);
            for (Session s : m.down.values()) {
                drop(s);
            }
            for (Member o : members.values()) {
                if (o.joined && o.channel.equals(m.channel)) {
                    drop(o.down.remove(m.userId));
                    send(o, "notifyuserout", new JSONObject().fluentPut("userId", m.userId));
                }
            }
            if (m.publishing) {
                broadcast(m.channel, "pubuserlist", publishers(m.channel));
            }
        }
        if (m.peer) {
            for (Member o : members.values()) {
                if (o.peer && o.channel.equals(m.channel)) {
                    emit(o, "_remove_peer", new JSONObject().fluentPut("socketId", m.userId));
                }
            }
        }
    }

    private Member member(String channel, String userId) {
        for (Member m : members.values()) {
            if (m.joined && m.channel.equals(channel) && m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    private JSONObject publishers(String channel) {
        JSONArray users = new JSONArray();
        for (Member m : members.values()) {
            if (m.joined && m.publishing && m.channel.equals(channel)) {
                users.add(m.userId);
            }
        }
        return new JSONObject().fluentPut("users", users);
    }

    private void drop(Session session) {
        if (session != null) {
            sessions.remove(session.ufrag);
            if (session.address != null) {
                byAddress.remove(session.address);
            }
        }
    }

    private static JSONObject reply(String code) {
        return new JSONObject(true).fluentPut("code", code);
    }

    private void broadcast(String channel, String command, JSONObject message) {
        for (Member m : members.values()) {
            if (m.joined && m.channel.equals(channel)) {
                send(m, command, message);
            }
        }
    }

    private static void send(Member m, String command, JSONObject message) {
        write(m, new JSONObject(true).fluentPut("command", command).fluentPut("message", message.toJSONString()));
    }

    private static void emit(Member m, String event, JSONObject data) {
        write(m, new JSONObject(true).fluentPut("eventName", event).fluentPut("data", data));
    }

    private static void write(Member m, JSONObject frame) {
        if (m.conn.isOpen()) {
            m.conn.send(Base64.getEncoder().encodeToString(frame.toJSONString().getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The media relay: answers ICE checks for the sessions it knows and passes on what publishers send. */
    private void relay() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                synchronized (this) {
                    // This stub's connectivity check is a text datagram: "BIND ", then a session's
                    // ufrag, a colon and the rest. It is answered with "BOUND " and the same rest,
                    // and the ice-pwd sent in the answer is never checked. Real ICE checks are
                    // binary STUN binding requests, verified with that password. This relay does
                    // not parse them, so they get no reply.
                    if (text.startsWith("BIND ") && text.indexOf(':') > 0) {
                        Session s = sessions.get(text.substring(5, text.indexOf(':')));
                        if (s != null) {
                            s.address = packet.getSocketAddress();
                            byAddress.put(s.address, s);
                            datagram("BOUND " + text.substring(5), s.address);
                        }
                    } else if (text.startsWith("M ")) {
                        Session s = byAddress.get(packet.getSocketAddress());
                        for (Member o : s != null && s == s.owner.up ? members.values() : new ArrayList<Member>()) {
                            Session d = o.joined && o.channel.equals(s.owner.channel) ? o.down.get(s.owner.userId) : null;
                            if (d != null && d.address != null) {
                                datagram(text, d.address);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                if (udp.isClosed()) {
                    return;
                }
            }
        }
    }

    private void datagram(String text, SocketAddress to) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(bytes, bytes.length, to));
    }

    /** The media connections open now. */
    public synchronized int connections() {
        return members.size();
    }

    @Override
    public void stop() {
        writes.shutdownNow();
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        udp.close();
    }
}
