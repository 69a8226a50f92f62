package com.tortavo.classcommonlib.lines;

/**
 * One server line: a server address from a server list (id, ip, port; chat and media lines put
 * their whole address in ip), or a media line (key, title, pull and push hosts). A media line
 * starts selected when it is the default one.
 */
public class Line {

    private int id;
    private String ip;
    private int port;

    private String key;
    private String title;
    private String pullUrl;
    private String deskTopPullUrl;
    private String pushUrl;
    private boolean select;

    public Line(int id, String ip, int port) {
        this.id = id;
        this.ip = ip;
        this.port = port;
    }

    public Line(String key, String title, String pullUrl, String deskTopPullUrl, String pushUrl,
                String deskTopPushUrl, boolean isDefault) {
        this.key = key;
        this.title = title;
        this.pullUrl = pullUrl;
        this.deskTopPullUrl = deskTopPullUrl;
        this.pushUrl = pushUrl;
        this.select = isDefault;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getAddress() {
        return port == 0 ? ip : ip + ":" + port;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getDeskTopPullUrl() {
        return deskTopPullUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
