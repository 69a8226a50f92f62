package standin;

import com.alibaba.fastjson.JSON;
import com.tortavo.classnetlib.HostSetting;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on free ports for one test and points the app's hosts at it.
 */
public class StandInRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty(HostSetting.PROPERTY, server.host());
    }

    @Override
    protected void after() {
        System.clearProperty(HostSetting.PROPERTY);
        server.stop();
    }

    public static String token(long userId, int liveType, String liveId, int userType) {
        return "key|g1|1700000000|" + userId + "|" + liveType + "|" + liveId + "|" + userType;
    }

    /** The port of a line the server lists under kind. */
    public int port(String kind, int index) {
        return JSON.parseObject(server.lines(kind).get(index)).getIntValue("port");
    }

    /** The connections open at the room server. */
    public int roomConnections() {
        return server.part(RoomPart.class).lines.stream().mapToInt(line -> line.conns().size()).sum();
    }

    /** The data of a console request. */
    public String console(String path) throws Exception {
        String reply = new String(fetch("http://" + server.host() + path), StandardCharsets.UTF_8);
        return JSON.parseObject(reply).getString("data");
    }

    /**
     * Holds every answer to the server lists of these kinds, as they stand now, until the latch
     * returned is counted down.
     */
    public CountDownLatch holdLines(String... kinds) throws IOException {
        CountDownLatch held = new CountDownLatch(1);
        for (String kind : kinds) {
            String list = new String(fetch("http://" + server.host() + "/rqs/" + kind), StandardCharsets.UTF_8);
            server.route("/rqs/" + kind, request -> {
                held.await();
                return StandInServer.Reply.text(list);
            });
        }
        return held;
    }

    /** Lets the held lists answer, and gives the app 2 s to take them in. */
    public static void letGo(CountDownLatch held) throws InterruptedException {
        held.countDown();
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The body of a GET of url. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return StandInServer.readAll(in);
        }
    }
}
