package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the chat servers (the lists tchatsvr and schatsvr): a websocket server on a free
 * port speaking the frames of com.tortavo.classchatproto.ChatProtoConnect, each text frame the
 * Base64 of {"command":C,"message":M}. "UserInfo" logs a member in with its class token
 * (key|groupId|time|userId|liveType|liveId; the live id names the room) and is answered with
 * "LoginRs"; "ChatMsg" goes out as "Chat" to every member of the sender's room, the sender too;
 * "HB" keeps a connection alive, and one silent for heartbeatTimeoutMs is dropped.
 */
public class ChatPart implements StandInServer.Part {

    /** A connection that sends no frame for this long is closed. */
    public volatile long heartbeatTimeoutMs = 15000;

    /** Room id -> the connections logged in to it. */
    public final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();

    private WebSocketServer server;
    private final ScheduledExecutorService sweeper = StandInServer.scheduler("chat-heartbeat");

    /** What the server keeps for one connection. */
    private static final class Member {
        volatile long seen = System.currentTimeMillis();
        String userid;
        String name;
        String dev;
        String room;
    }

    @Override
    public void install(StandInServer standIn) throws IOException {
        CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                conn.setAttachment(new Member());
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                Member member = conn.getAttachment();
                member.seen = System.currentTimeMillis();
                JSONObject frame = JSON.parseObject(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8));
                String command = frame.getString("command");
                if ("UserInfo".equals(command)) {
                    login(conn, member, frame.getJSONObject("message"));
                } else if ("ChatMsg".equals(command) && member.room != null) {
                    relay(member, frame.getJSONObject("message").getString("msg"));
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Member member = conn.getAttachment();
                if (member != null && member.room != null) {
                    rooms.get(member.room).remove(conn);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }
        };
        server.setReuseAddr(true);
        server.start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        String line = "{\"id\":1,\"addr\":\"127.0.0.1:" + server.getPort() + "\"}";
        standIn.addLine("tchatsvr", line);
        standIn.addLine("schatsvr", line);
        sweeper.scheduleWithFixedDelay(this::dropSilent, 500, 500, TimeUnit.MILLISECONDS);
        StandInServer.keepWriting(server, sweeper);
    }

    private void login(WebSocket conn, Member member, JSONObject info) {
        String[] token = StandInServer.classToken(info.getString("param"));
        JSONObject rs = new JSONObject(true);
        if (token == null || !token[3].matches("\\d+") || token[5].isEmpty()) {
            rs.put("code", "401");
            rs.put("desc", "unreadable token");
            rs.put("userid", "");
        } else {
            member.userid = token[3];
            member.name = info.getString("name");
            member.dev = info.getString("dev");
            member.room = token[5];
            rooms.computeIfAbsent(member.room, k -> ConcurrentHashMap.newKeySet()).add(conn);
            rs.put("code", "200");
            rs.put("desc", "");
            rs.put("userid", member.userid);
        }
        send(conn, "LoginRs", rs);
    }

    private void relay(Member from, String msg) {
        JSONObject chat = new JSONObject(true);
        chat.put("msg", msg);
        chat.put("type", String.valueOf(JSON.parseObject(msg).getIntValue("type")));
        chat.put("time", String.valueOf(System.currentTimeMillis()));
        chat.put("dev", from.dev);
        chat.put("name", from.name);
        chat.put("userid", from.userid);
        for (WebSocket conn : rooms.get(from.room)) {
            send(conn, "Chat", chat);
        }
    }

    private static void send(WebSocket conn, String command, JSONObject message) {
        JSONObject frame = new JSONObject(true);
        frame.put("command", command);
        frame.put("message", message);
        conn.send(Base64.getEncoder().encodeToString(frame.toJSONString().getBytes(StandardCharsets.UTF_8)));
    }

    private void dropSilent() {
        long now = System.currentTimeMillis();
        for (WebSocket conn : server.getConnections()) {
            Member member = conn.getAttachment();
            if (member != null && now - member.seen > heartbeatTimeoutMs) {
                conn.close();
            }
        }
    }

    @Override
    public void stop() {
        sweeper.shutdownNow();
        try {
            server.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }
}
