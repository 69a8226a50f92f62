package standin;

import com.alibaba.fastjson.JSON;
import com.tortavo.classnetlib.HostSetting;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /** The data of a console request. */
    public String console(String path) throws Exception {
        String reply = new String(fetch("http://" + server.host() + path), StandardCharsets.UTF_8);
        return JSON.parseObject(reply).getString("data");
    }

    /** The body of a GET of url. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return StandInServer.readAll(in);
        }
    }
}
