package com.tortavo.classnetlib;

/**
 * The one setting that points the app's fixed hosts at a server on this machine: the system
 * property "classroom.host", holding host:port (e.g. 127.0.0.1:8080). Unset, every address stays
 * as the code gives it. Set, the host of each fixed http(s) address becomes that host:port, that of
 * each fixed ws(s) address the same host at the next port (where the stand-in's websocket server
 * listens), addresses already on this machine keep theirs, and TLS schemes drop to plain ones.
 */
public final class HostSetting {

    public static final String PROPERTY = "classroom.host";

    private HostSetting() {
    }

    public static String map(String url) {
        String local = System.getProperty(PROPERTY);
        if (url == null || local == null || local.isEmpty()) {
            return url;
        }
        int sep = url.indexOf("://");
        if (sep < 0) {
            return url;
        }
        String scheme = url.substring(0, sep);
        if (scheme.equals("https")) {
            scheme = "http";
        } else if (scheme.equals("wss")) {
            scheme = "ws";
        }
        String rest = url.substring(sep + 3);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);
        if (!host.startsWith("127.0.0.1") && !host.startsWith("localhost")) {
            int colon = local.lastIndexOf(':');
            host = scheme.equals("ws")
                    ? local.substring(0, colon + 1) + (Integer.parseInt(local.substring(colon + 1)) + 1) : local;
        }
        return scheme + "://" + host + path;
    }
}
