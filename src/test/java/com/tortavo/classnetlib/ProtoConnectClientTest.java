/*
 * Runs ProtoConnectClient against local FrameServer echo servers and checks typed frames,
 * heartbeats, the switch to a new address, and the retry limit. Each server writes every frame
 * into seen and echoes back everything except heartbeats. The client helper records received
 * messages and open, close and error events, and answers getNewAddress with the address it was
 * given. Tests connect and wait on those lists; tearDown releases the client before stopping the
 * servers.
 */
package com.tortavo.classnetlib;

import com.tortavo.classnetlib.proto.HeartBeatPack;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classnetlib.proto.ProtoConnectClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Await;
import standin.FrameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtoConnectClientTest {

    /**
     * Frame type of the client's heartbeat; the servers log it as "9:hb" and never echo it.
     */
    private static final int HEARTBEAT = 9;

    /** Frames each server saw, as "type:text"; every frame but a heartbeat is echoed back. */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Messages delivered to the client, as "type:text".
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Connection callbacks in order, as "open", "close" and "error".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private FrameServer first;
    private FrameServer second;
    private ProtoConnectClient client;

    private FrameServer echoServer(final String name) throws Exception {
        return new FrameServer(new FrameServer.Handler() {
            @Override
            public void onFrame(FrameServer.Conn conn, int type, byte[] payload) {
                seen.add(name + " " + type + ":" + new String(payload, StandardCharsets.UTF_8));
                if (type != HEARTBEAT) {
                    conn.send(type, payload);
                }
            }

            @Override
            public void onClose(FrameServer.Conn conn) {
            }
        });
    }

    /**
     * With maxCount 2, the last test expects three errors in total before the client stops trying.
     */
    private ProtoConnectClient client(int port, int maxCount, final IPPort next) {
        // The heartbeat carries type 9 and the bytes "hb", and its length is passed alongside
        // them.
        byte[] beat = "hb".getBytes(StandardCharsets.UTF_8);
        ProtoConnectClient c = new ProtoConnectClient("127.0.0.1", port, maxCount,
                new HeartBeatPack(HEARTBEAT, beat, beat.length), 100, 50);
        c.setOnProtoConnectClientListener(new ProtoConnectClient.OnProtoConnectClientListener() {
            @Override
            public void onMessageReceive(int type, byte[] obj) {
                received.add(type + ":" + new String(obj, StandardCharsets.UTF_8));
            }

            @Override
            public void onConnectOpen() {
                events.add("open");
            }

            @Override
            public void onConnectClose() {
                events.add("close");
            }

            @Override
            public void onError(Exception ex) {
                events.add("error");
            }

            @Override
            public String getName() {
                return "test";
            }

            @Override
            public IPPort getNewAddress() {
                // Null when a test gives no next address, so there is no other server to move to.
                return next;
            }
        });
        return c;
    }

    @After
    public void tearDown() {
        if (client != null) client.release();
        if (first != null) first.stop();
        if (second != null) second.stop();
    }

    @Test
    public void typedFramesGoBothWaysWithHeartbeats() throws Exception {
        first = echoServer("first");
        client = client(first.port(), 3, null);
        client.connect();
        Await.until("open", () -> events.contains("open"));

        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        client.sendData(42, hello, hello.length);
        Await.until("echo", () -> received.contains("42:hello"));
        // Two heartbeats on the first server show that they repeat, not that one was sent once at
        // the start.
        Await.until("two heartbeats", () -> seen.stream().filter(s -> s.equals("first 9:hb")).count() >= 2);
    }

    @Test
    public void aServerThatGoesAwayIsReplacedByTheNextAddress() throws Exception {
        first = echoServer("first");
        second = echoServer("second");
        // The second server is the address the client is handed once the first one goes away.
        client = client(first.port(), 3, new IPPort("127.0.0.1", second.port()));
        client.connect();
        Await.until("open", () -> events.contains("open"));
        // Waits until the first server holds the connection, so stopping it drops a live link.
        Await.until("accepted", () -> first.conns().size() == 1);

        first.stop();
        // The close is reported after the reconnect delay, so it may come after the new open.
        Await.until("reopened", () -> events.contains("close") && events.stream().filter("open"::equals).count() == 2);
        byte[] again = "again".getBytes(StandardCharsets.UTF_8);
        client.sendData(7, again, again.length);
        // The echo must come from the second server, which proves the client's frames now go to
        // the new address.
        Await.until("echo from the second server", () -> seen.contains("second 7:again"));
    }

    @Test
    public void anUnreachableServerIsRetriedMaxCountTimesThenLeft() throws Exception {
        // Port 1 on the local host, where the test expects no listener, so every attempt fails.
        client = client(1, 2, null);
        client.connect();
        Await.until("three attempts", () -> events.size() == 3);
        // The pause gives the client time for any further attempt; the count must still be three,
        // with no open or close among the events.
        Thread.sleep(300);
        assertEquals(3, events.size());
        assertTrue(events.stream().allMatch(e -> e.equals("error")));
    }
}
