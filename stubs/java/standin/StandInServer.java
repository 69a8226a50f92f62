package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's servers, all on this machine: one HTTP server for every fixed host the
 * app names (the setting com.tortavo.classnetlib.HostSetting points them here), beside the
 * protocol servers the parts start on free ports and name in the server lists. Each part installs
 * its routes and servers; state lives in the parts, in memory.
 *
 * Run: java standin.StandInServer [port]   (nothing: 8080, 0: a free one; websockets on the port after)
 */
public class StandInServer {

    /** One route: answers a request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** One part of the stand-in: installs its routes and servers. */
    public interface Part {
        void install(StandInServer server) throws IOException;

        void stop();
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> lines = new ConcurrentHashMap<>();
    private final List<Part> parts = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? freePair() : port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts every part; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.add(new ServerListPart());
        server.add(new ChatPart());
        server.add(new MediaPart());
        server.add(new CloudDrivePart());
        server.add(new AccountPart());
        server.add(new RoomPart());
        server.add(new BoardPart());
        server.add(new RecordPart());
        server.add(new SchoolPart());
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.host()
                + "; start the app with -D" + "classroom.host=" + server.host());
    }

    private void add(Part part) throws IOException {
        part.install(this);
        parts.add(part);
    }

    @SuppressWarnings("unchecked")
    public <T extends Part> T part(Class<T> type) {
        for (Part part : parts) {
            if (type.isInstance(part)) {
                return (T) part;
            }
        }
        return null;
    }

    /** host:port of the HTTP server, the value of the setting classroom.host. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The port where HostSetting sends fixed ws(s) addresses: the one after the HTTP port. */
    public int wsPort() {
        return http.getAddress().getPort() + 1;
    }

    /** A free port whose next one is free too. */
    private static int freePair() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        while (true) {
            try (ServerSocket first = new ServerSocket(0, 50, local);
                 ServerSocket second = new ServerSocket(first.getLocalPort() + 1, 50, local)) {
                return first.getLocalPort();
            } catch (IOException | IllegalArgumentException taken) {
                // try another pair
            }
        }
    }

    public void stop() {
        for (Part part : parts) {
            part.stop();
        }
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Adds a server to the list of one kind (trproxy, tchatsvr, ...), as a JSON object text. */
    public void addLine(String kind, String json) {
        lines.computeIfAbsent(kind, k -> new ArrayList<>()).add(json);
    }

    public List<String> lines(String kind) {
        List<String> list = lines.get(kind);
        return list == null ? new ArrayList<>() : list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Route route = routes.get(request.path);
            reply = route == null ? Reply.status(404, "no route " + request.path) : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One HTTP request: query and form fields merged in params, cookies by name. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
            String cookie = headers.get("cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";\\s*")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        public String param(String key) {
            return params.get(key);
        }
    }

    /** One HTTP reply. */
    public static final class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply text(String text) {
            Reply reply = new Reply();
            reply.body = text.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        public static Reply bytes(byte[] body, String contentType) {
            Reply reply = new Reply();
            reply.body = body;
            reply.contentType = contentType;
            return reply;
        }

        public static Reply status(int status, String text) {
            Reply reply = text(text);
            reply.status = status;
            reply.contentType = "text/plain; charset=utf-8";
            return reply;
        }

        /** The app's envelope: {"code":code,"msg":msg,"data":data}. */
        public static Reply json(int code, String msg, Object data) {
            JSONObject json = new JSONObject(true);
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data);
            return text(json.toJSONString());
        }

        /** The app's envelope for a refusal: code 1 with the message and no data. */
        public static Reply fail(String msg) {
            return json(1, msg, null);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * The fields of a class token (key|groupId|time|userId|liveType|liveId|userType), or null when
     * it has fewer than six (as a missing token has).
     */
    static String[] classToken(String token) {
        String[] fields = String.valueOf(token).split("\\|");
        return fields.length < 6 ? null : fields;
    }

    /** A part's timer: one daemon thread of that name. */
    static ScheduledExecutorService scheduler(String name) {
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Keeps a websocket server's sends going out. Java-WebSocket 1.3.9's selector thread, once it has
     * written a connection's queue empty, sets the connection back to read-only; a send made by
     * another thread in that moment loses its write request, and its frames wait for the next send
     * to that connection. So every 50 ms the connections with frames still queued ask again.
     */
    static void keepWriting(WebSocketServer server, ScheduledExecutorService timer) {
        timer.scheduleWithFixedDelay(() -> {
            try {
                for (WebSocket conn : server.getConnections()) {
                    if (conn.hasBufferedData()) {
                        server.onWriteDemand(conn);
                    }
                }
            } catch (ConcurrentModificationException e) {
                // the connections changed while copied: the next round looks again
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
