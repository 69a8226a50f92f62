/*
 * Connects ChatClient instances to the chat server run by StandInRule, whose ChatPart keeps
 * connections per room. The tests check login replies, delivery limited to one room, staying
 * logged in across heartbeats, reconnecting after a drop and refusal of a bad token. Each client
 * reports through a Recorder, and every client made in a test goes into clients so destroyClients
 * can end it afterwards.
 */
package com.tortavo.classchatsdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Await;
import standin.ChatPart;
import standin.StandInRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<ChatClient> clients = new ArrayList<>();

    /** A client with what it reported: "login code desc userid", "chat name|msg|type|time|dev|userid". */
    private static class Recorder implements OnChatClientListener {
        final List<String> logins = new CopyOnWriteArrayList<>();
        final List<String[]> chats = new CopyOnWriteArrayList<>();

        @Override
        public void onChatMsg(String name, String msg, String type, String time, String dev, String userId) {
            chats.add(new String[]{name, msg, type, time, dev, userId});
        }

        @Override
        public void onLoginRs(String code, String desc, String userId) {
            logins.add(code + " " + desc + " " + userId);
        }

        @Override
        public void onError(int code, String msg) {
            logins.add("list error " + code);
        }
    }

    /**
     * The room is appended as the token's last field, and every client joined here uses
     * Api.getChatUrl(false).
     */
    private ChatClient join(Recorder recorder, String userId, String name, String room) {
        ChatClient client = new ChatClient();
        clients.add(client);
        client.setOnChatClientListener(recorder);
        client.connect(userId, name, "k|g|0|" + userId + "|1|" + room, Api.getChatUrl(false));
        return client;
    }

    /**
     * destory is called on every client, including ones that were dropped or refused.
     */
    @After
    public void destroyClients() {
        for (ChatClient client : clients) {
            client.destory();
        }
    }

    @Test
    public void aMessageReachesEveryMemberOfTheRoomOnly() {
        Recorder alice = new Recorder();
        Recorder bob = new Recorder();
        Recorder carol = new Recorder();
        ChatClient a = join(alice, "1001", "Alice", "r1");
        join(bob, "1002", "Bob", "r1");
        ChatClient c = join(carol, "1003", "Carol", "r2");
        Await.until("three logins", () -> alice.logins.size() + bob.logins.size() + carol.logins.size() == 3);
        // A login entry holds code, description and id; the description is empty, so 200 and 1002
        // are separated by two spaces.
        assertEquals("200  1002", bob.logins.get(0));

        long before = System.currentTimeMillis();
        a.sendMsg(1, "hello 你好");
        // The sender also receives its own message, so both counts reach 1.
        Await.until("bob gets it", () -> bob.chats.size() == 1 && alice.chats.size() == 1);
        String[] chat = bob.chats.get(0);
        assertEquals("Alice", chat[0]);
        // The message travels as JSON with type 1 and the text under content.txt; non-ASCII text
        // must come through unchanged.
        JSONObject msg = JSON.parseObject(chat[1]);
        assertEquals(1, msg.getIntValue("type"));
        assertEquals("hello 你好", msg.getJSONObject("content").getString("txt"));
        assertEquals("1", chat[2]);
        // The time is in milliseconds, as a string, and no earlier than just before sending.
        assertTrue(Long.parseLong(chat[3]) >= before);
        assertEquals("android", chat[4]);
        assertEquals("1001", chat[5]);

        c.sendMsg(1, "other room");
        Await.until("carol's own message", () -> carol.chats.size() == 1);
        assertEquals("1003", carol.chats.get(0)[5]);
        // The r2 message reaches only its sender, and the r1 member still has just one message.
        assertEquals(1, bob.chats.size());
    }

    @Test
    public void theHeartbeatKeepsAClientLoggedIn() throws Exception {
        // A 7 s server timeout and a 12 s real wait mean the wait spans more than one timeout
        // period.
        standIn.server.part(ChatPart.class).heartbeatTimeoutMs = 7000;
        Recorder alice = new Recorder();
        join(alice, "1001", "Alice", "r1");
        Await.until("login", () -> alice.logins.size() == 1);

        Thread.sleep(12000);
        // Still one login and one r1 connection: the client was neither dropped nor logged in
        // again.
        assertEquals(1, alice.logins.size());
        assertEquals(1, standIn.server.part(ChatPart.class).rooms.get("r1").size());
    }

    @Test
    public void aDroppedClientReconnectsAndChatsAgain() {
        Recorder alice = new Recorder();
        ChatClient a = join(alice, "1001", "Alice", "r1");
        Await.until("login", () -> alice.logins.size() == 1);

        // The server closes every connection in r1.
        for (WebSocket conn : standIn.server.part(ChatPart.class).rooms.get("r1")) {
            conn.close();
        }
        // The client schedules its reconnect on the main looper, and idling for one second then
        // runs it.
        Await.until("reconnect scheduled", () -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until("second login", () -> alice.logins.size() == 2);
        assertEquals("200  1001", alice.logins.get(1));

        a.sendMsg(1, "back");
        Await.until("own message", () -> alice.chats.size() == 1);
    }

    @Test
    public void aRefusedLoginReachesTheErrorPathAndConnectTriesAgain() {
        Recorder bad = new Recorder();
        ChatClient b = new ChatClient();
        clients.add(b);
        b.setOnChatClientListener(bad);
        b.connect("1001", "Alice", "not a token", Api.getChatUrl(true));
        Await.until("refusal", () -> bad.logins.size() == 1);
        // The refusal arrives through onLoginRs with code 401.
        assertEquals("401 unreadable token 1001", bad.logins.get(0));

        // connect() with no arguments repeats the earlier connection with the same id and token,
        // so the same refusal comes back.
        b.connect();
        Await.until("second refusal", () -> bad.logins.size() == 2);
        assertEquals("401 unreadable token 1001", bad.logins.get(1));
    }
}
