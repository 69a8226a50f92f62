/*
 * Opens a FrameServer line, publishes its address under both twbproxy and swbproxy, and adds three
 * console routes that change a room and tell its members. Each frame goes to onFrame: a login
 * frame goes to login, a heartbeat is answered with the current time, and any other frame goes to
 * request only when the connection already carries a Member in conn.attachment, which only a
 * successful login sets. Rooms are kept by the sixth field of the class token and are changed only
 * while holding this object's lock; store keeps each page's shapes, and other requests keep the
 * windows and the board page. Login sends the newcomer the room's documents, windows, non-default
 * page, steps and background, then tells the others. It adds the newcomer to the members list
 * last, so the newcomer does not get its own arrival notice. onClose removes the member and tells
 * the rest.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.MessageLite;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import boardmsg.Board;
import boardmsg.Board.MsgType;
import roommsg.Room;

/**
 * Stand-in for the board servers (the lists twbproxy and swbproxy): a FrameServer line speaking
 * boardmsg.Board as com.tortavo.classboardproto.BoardProtoConnect does. A login names its room by
 * its class token, key|groupId|time|userId|liveType|liveId (the live id names the room), and is
 * refused with 403 when the token is short or names another user. A room keeps its documents, the
 * whiteboard "0000" with its pages and background, the open windows with their rects and pages,
 * and the shapes of each page (live points and moves applied); a member who joins is brought up to
 * date, and what a member sends is passed on to the others.
 *
 * A document comes into a room when the teacher chooses a file of the cloud drive for the class
 * (CloudDrivePart's /docselect calls select); its placeholder files are served under
 * /board/doc/<id>/ (page images, size.json, and index.html for a web document). The console, for
 * what the teacher's desk sends: /board/clear?room&doc&page, /board/background?room&doc&file,
 * /board/deldoc?room&doc.
 */
public class BoardPart implements StandInServer.Part, FrameServer.Handler {

    private static final String BOARD = "0000";

    private FrameServer line;
    private StandInServer server;
    private final Map<String, BoardRoom> rooms = new HashMap<>();
    private long nextId = 1;

    private static final class BoardRoom {
        final List<Member> members = new ArrayList<>();
        final Map<String, Board.Doc> docs = new LinkedHashMap<>();
        int boardPages = 1;
        String boardPage = "0001";
        String background = "bk1.png";
        /** The open document windows, the front one last. */
        final Map<String, Window> windows = new LinkedHashMap<>();
        /** Shapes by doc + page, then by id, in their message form. */
        final Map<String, Map<String, JSONObject>> shapes = new HashMap<>();
    }

    private static final class Window {
        String page;
        double pos, x, y, w, h;
        String step = "";
    }

    private static final class Member {
        FrameServer.Conn conn;
        long userId;
        String name;
        BoardRoom room;
    }

    @Override
    public void install(StandInServer server) throws IOException {
        this.server = server;
        line = new FrameServer(this);
        String address = "{\"id\":1,\"ip\":\"127.0.0.1\",\"port\":" + line.port() + "}";
        server.addLine("twbproxy", address);
        server.addLine("swbproxy", address);
        server.route("/board/clear", request -> console(request, MsgType.PAGE_CLEAR_BC));
        server.route("/board/background", request -> console(request, MsgType.WB_BACKGROUND_SET));
        server.route("/board/deldoc", request -> console(request, MsgType.DEL_DOC));
    }

    @Override
    public void stop() {
        line.stop();
    }

    /** A plain page image, 160x90, one colour per document. */
    private static byte[] pageImage(String docId) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(docId.hashCode() % 2 == 0 ? new Color(0xE3F2FD) : new Color(0xFFF3E0));
        g.fillRect(0, 0, 160, 90);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The placeholder player of a web document: it turns pages and steps as asked and says so. */
    private static byte[] player(String name) {
        return ("<!DOCTYPE html><html><body><h1>" + name + "</h1><p id=\"state\"></p><script>\n"
                + "var page = 0, step = 0;\n"
                + "function show() { document.getElementById('state').innerText = (page + 1) + ' / ' + step; }\n"
                + "function gotoPage(i) { page = i; step = 0; show(); board.turnPage(i); }\n"
                + "function gotoStep(s) { step = s; show(); }\n"
                + "function clickDom(x, y) { step++; show(); }\n"
                + "document.onclick = function (e) { board.dom_cordinate_of_click(e.clientX / innerWidth, e.clientY / innerHeight);"
                + " step++; show(); board.stepChange(step); };\n"
                + "show();\n</script></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * A file of the cloud drive chosen for the class with the token: it becomes a document of the
     * token's room (a ppt or pptx file a web document), its placeholder files are served, and every
     * member is told.
     */
    public synchronized void select(String token, JSONObject file) {
        String[] fields = StandInServer.classToken(token);
        String docId = file.getString("id");
        String ext = file.getString("ext_name");
        boolean web = "ppt".equals(ext) || "pptx".equals(ext);
        serve(docId, file.getString("name"), file.getIntValue("page_num"));
        Board.Doc doc = Board.Doc.newBuilder().setDocId(docId).setDocType(web ? "h5" : "doc")
                .setPageCount(file.getString("page_num")).setDocName(file.getString("name"))
                .setUrl("http://" + server.host() + "/board/doc/" + docId + "/xxxx.png").build();
        BoardRoom room = rooms.computeIfAbsent(fields[5], id -> new BoardRoom());
        room.docs.put(docId, doc);
        sendAll(room, null, MsgType.ADD_DOC, doc);
    }

    /** The placeholder files of a document: its page images, size.json and its web player. */
    private void serve(String docId, String name, int pages) {
        String dir = "/board/doc/" + docId + "/";
        JSONArray sizes = new JSONArray();
        byte[] image = pageImage(docId);
        for (int i = 1; i <= pages; i++) {
            String file = String.format("%04d.png", i);
            server.route(dir + file, request -> StandInServer.Reply.bytes(image, "image/png"));
            JSONObject size = new JSONObject(true);
            size.put("key", file);
            size.put("w", 1600);
            size.put("h", 900);
            sizes.add(size);
        }
        server.route(dir + "size.json", request -> StandInServer.Reply.text(sizes.toJSONString()));
        server.route(dir + "index.html", request -> StandInServer.Reply.bytes(player(name), "text/html; charset=utf-8"));
    }

    private synchronized StandInServer.Reply console(StandInServer.Request request, MsgType type) {
        BoardRoom room = rooms.get(request.param("room"));
        String doc = request.param("doc");
        if (room == null) {
            return StandInServer.Reply.fail("no such room");
        }
        if (type == MsgType.PAGE_CLEAR_BC) {
            room.shapes.remove(doc + request.param("page"));
        } else if (type == MsgType.WB_BACKGROUND_SET) {
            room.background = request.param("file");
        } else {
            room.docs.remove(doc);
            room.windows.remove(doc);
        }
        String file = request.param("file");
        sendAll(room, null, type, page(doc, request.param("page"), file));
        return StandInServer.Reply.json(0, "", null);
    }

    @Override
    public void onFrame(FrameServer.Conn conn, int type, byte[] payload) throws Exception {
        if (type == MsgType.LOGIN_RQ_VALUE) {
            login(conn, Board.LoginRq.parseFrom(payload));
            return;
        }
        Member me = (Member) conn.attachment;
        if (type == MsgType.HEART_BEAT_VALUE) {
            send(conn, MsgType.HEART_BEAT, Board.Value.newBuilder().setValue(System.currentTimeMillis()).build());
        } else if (me != null) {
            synchronized (this) {
                request(me, type, payload);
            }
        }
    }

    private synchronized void login(FrameServer.Conn conn, Board.LoginRq rq) {
        String[] token = StandInServer.classToken(rq.getToken());
        if (token == null || !token[3].equals(String.valueOf(rq.getUserId()))) {
            send(conn, MsgType.LOGIN_RS, Board.LoginRs.newBuilder().setResult(403)
                    .setRoomJoinToken("no power to enter this room").build());
            return;
        }
        BoardRoom room = rooms.computeIfAbsent(token[5], id -> new BoardRoom());
        Member me = new Member();
        me.conn = conn;
        me.userId = rq.getUserId();
        me.name = rq.getUserName();
        me.room = room;
        conn.attachment = me;
        send(conn, MsgType.LOGIN_RS, Board.LoginRs.newBuilder().setRoomProxyId(nextId++).setRoomJoinToken(token[5]).build());
        send(conn, MsgType.ADD_BOARD, Board.AddBoard.newBuilder().setBoardId(BOARD).setMaxSize(room.boardPages).build());
        for (Board.Doc doc : room.docs.values()) {
            send(conn, MsgType.ADD_DOC, doc);
        }
        Room.DocsShowList.Builder list = Room.DocsShowList.newBuilder();
        for (Map.Entry<String, Window> entry : room.windows.entrySet()) {
            Window window = entry.getValue();
            list.addItems(Room.DocsShowList.DocShowItem.newBuilder().setDocId(entry.getKey()).setPageId(window.page)
                    .setPos(window.pos).setX(window.x).setY(window.y).setW(window.w).setH(window.h));
        }
        send(conn, MsgType.DOCS_SHOW_LIST, list.build());
        if (!"0001".equals(room.boardPage)) {
            send(conn, MsgType.SHOW_BOARD_PAGE, page(BOARD, room.boardPage, ""));
        }
        for (Map.Entry<String, Window> entry : room.windows.entrySet()) {
            if (!entry.getValue().step.isEmpty()) {
                send(conn, MsgType.PPT_PLAY_STEP, Board.PlayStep.newBuilder().setDocId(entry.getKey())
                        .setPageId(entry.getValue().page).setStep(entry.getValue().step).setIs2Jump(true).build());
            }
        }
        if (!"bk1.png".equals(room.background)) {
            send(conn, MsgType.WB_BACKGROUND_SET, page(BOARD, "", room.background));
        }
        sendAll(room, null, MsgType.USER_IN_NOTIFY, Board.UserIn.newBuilder().setUserId(me.userId)
                .setUserType(rq.getType()).setUserName(me.name).build());
        room.members.add(me);
    }

    private void request(Member me, int type, byte[] payload) throws Exception {
        BoardRoom room = me.room;
        switch (type) {
            case MsgType.DOC_SHOW_RQ_VALUE: {
                Board.DocShow show = Board.DocShow.parseFrom(payload);
                if (show.getType() == 1) {
                    room.windows.remove(show.getDocId());
                } else {
                    Window window = room.windows.computeIfAbsent(show.getDocId(), id -> new Window());
                    window.page = show.getPageId();
                    place(window, show.getX(), show.getY(), show.getW(), show.getH());
                }
                send(me.conn, MsgType.DOC_SHOW_RS, result(show.getDocId(), show.getPageId()));
                sendAll(room, null, MsgType.DOC_SHOW_BC, show);
                break;
            }
            case MsgType.DOC_MOVE_VALUE: {
                Board.DocShow move = Board.DocShow.parseFrom(payload);
                Window window = room.windows.get(move.getDocId());
                if (window != null) {
                    place(window, move.getX(), move.getY(), move.getW(), move.getH());
                }
                sendAll(room, me, MsgType.DOC_MOVE, move);
                break;
            }
            case MsgType.CUR_TAB_WINDOW_DOC_VALUE: {
                String doc = Board.Page.parseFrom(payload).getDocId();
                Window window = room.windows.remove(doc);
                if (window != null) {
                    place(window, 0, 0, 1, 1);
                    room.windows.put(doc, window);
                }
                sendAll(room, me, MsgType.CUR_TAB_WINDOW_DOC, page(doc, "", ""));
                break;
            }
            case MsgType.WB_PAGE_ADD_RQ_VALUE: {
                String doc = Board.Page.parseFrom(payload).getDocId();
                room.boardPages++;
                send(me.conn, MsgType.WB_PAGE_ADD_RS, result(doc, String.format("%04d", room.boardPages)));
                sendAll(room, null, MsgType.WB_PAGE_ADD_BC, page(doc, "", ""));
                break;
            }
            case MsgType.PAGE_TO_X_RQ_VALUE: {
                Board.Page to = Board.Page.parseFrom(payload);
                Window window = room.windows.get(to.getDocId());
                String current = BOARD.equals(to.getDocId()) ? room.boardPage : window == null ? null : window.page;
                if (BOARD.equals(to.getDocId())) {
                    room.boardPage = to.getPageId();
                } else if (window != null) {
                    window.page = to.getPageId();
                }
                send(me.conn, MsgType.PAGE_TO_X_RS, result(to.getDocId(), to.getPageId()));
                // A page a member only follows is not sent round again.
                if (!to.getPageId().equals(current)) {
                    sendAll(room, me, MsgType.PAGE_TO_X_BC, page(to.getDocId(), to.getPageId(), String.valueOf(me.userId)));
                }
                break;
            }
            case MsgType.PAGE_SHAPES_RQ_VALUE: {
                Board.Page rq = Board.Page.parseFrom(payload);
                Map<String, JSONObject> shapes = room.shapes.get(rq.getDocId() + rq.getPageId());
                JSONObject json = new JSONObject();
                json.put("shapes", shapes == null ? new JSONArray() : new JSONArray(new ArrayList<>(shapes.values())));
                send(me.conn, MsgType.PAGE_SHAPES_RS, page(rq.getDocId(), rq.getPageId(), json.toJSONString()));
                break;
            }
            case MsgType.SHAPE_DATA_VALUE: {
                Board.Shape shape = Board.Shape.parseFrom(payload);
                store(room, shape);
                sendAll(room, me, MsgType.SHAPE_DATA, shape);
                break;
            }
            case MsgType.PPT_CLICK_NOTIFY_VALUE:
                sendAll(room, me, MsgType.PPT_CLICK_NOTIFY, Board.PptClick.parseFrom(payload));
                break;
            case MsgType.PPT_PLAY_STEP_VALUE: {
                Board.PlayStep step = Board.PlayStep.parseFrom(payload);
                Window window = room.windows.get(step.getDocId());
                if (window != null) {
                    window.page = step.getPageId();
                    window.step = step.getStep();
                }
                sendAll(room, me, MsgType.PPT_PLAY_STEP, step.toBuilder().setIs2Jump(true).build());
                break;
            }
            case MsgType.STATIC_DOC_SCROLL_VALUE: {
                Board.DocScroll scroll = Board.DocScroll.parseFrom(payload);
                Window window = room.windows.get(scroll.getDocId());
                if (window != null) {
                    window.pos = scroll.getPos();
                }
                sendAll(room, me, MsgType.STATIC_DOC_SCROLL, scroll);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps a page's shapes as the members draw them: a shape as sent (event 2 removes it), its
     * live points (11) and end (12, when its points become fractions of its rect), its moves (101)
     * and scales (102). The laser pen (13) is not kept.
     */
    private static void store(BoardRoom room, Board.Shape message) {
        JSONObject json = JSON.parseObject(message.getJson());
        if (json == null) {
            return;
        }
        Map<String, JSONObject> page = room.shapes.computeIfAbsent(message.getDocId() + message.getPageId(),
                key -> new LinkedHashMap<>());
        String id = json.getString("id");
        int type = json.getIntValue("type");
        JSONObject shape = page.get(id);
        if (type < 11 && json.getIntValue("event") == 2) {
            page.remove(id);
        } else if (type < 11) {
            page.put(id, json);
        } else if (shape != null && type == 11) {
            JSONObject data = shape.getJSONObject("data");
            if (data.containsKey("points")) {
                JSONArray points = data.getJSONArray("points");
                JSONObject point = new JSONObject(true);
                point.put("i", points.size() + 1);
                point.put("x", json.get("x"));
                point.put("y", json.get("y"));
                points.add(point);
            } else if (data.containsKey("x2")) {
                data.put("x2", json.get("x"));
                data.put("y2", json.get("y"));
            }
        } else if (shape != null && type == 12) {
            double x = json.getDoubleValue("x"), y = json.getDoubleValue("y");
            double w = json.getDoubleValue("w"), h = json.getDoubleValue("h");
            JSONObject data = shape.getJSONObject("data");
            for (Object item : data.getJSONArray("points") == null ? new JSONArray() : data.getJSONArray("points")) {
                JSONObject point = (JSONObject) item;
                point.put("x", (point.getDoubleValue("x") - x) / w);
                point.put("y", (point.getDoubleValue("y") - y) / h);
            }
            if (data.containsKey("x2")) {
                for (String[] xy : new String[][]{{"x1", "y1"}, {"x2", "y2"}}) {
                    data.put(xy[0], (data.getDoubleValue(xy[0]) - x) / w);
                    data.put(xy[1], (data.getDoubleValue(xy[1]) - y) / h);
                }
            }
            if (data.containsKey("states")) {
                data.put("states", 2);
            }
            shape.put("done", 1);
            shape.putAll(rect(json));
        } else if (shape != null && type == 101) {
            shape.put("x", json.get("x"));
            shape.put("y", json.get("y"));
        } else if (shape != null && type == 102) {
            shape.putAll(rect(json));
        }
    }

    private static Map<String, Object> rect(JSONObject json) {
        Map<String, Object> rect = new HashMap<>();
        for (String key : new String[]{"x", "y", "w", "h"}) {
            rect.put(key, json.get(key));
        }
        return rect;
    }

    private static void place(Window window, double x, double y, double w, double h) {
        window.x = x;
        window.y = y;
        window.w = w;
        window.h = h;
    }

    private static Board.Page page(String doc, String page, String text) {
        return Board.Page.newBuilder().setDocId(doc == null ? "" : doc).setPageId(page == null ? "" : page)
                .setText(text == null ? "" : text).build();
    }

    private static Board.Result result(String doc, String page) {
        return Board.Result.newBuilder().setDocId(doc).setPageId(page).build();
    }

    private static void send(FrameServer.Conn conn, MsgType type, MessageLite message) {
        conn.send(type.getNumber(), message.toByteArray());
    }

    /** To every member of the room but one (null: all). */
    private static void sendAll(BoardRoom room, Member except, MsgType type, MessageLite message) {
        for (Member member : room.members) {
            if (member != except) {
                send(member.conn, type, message);
            }
        }
    }

    @Override
    public synchronized void onClose(FrameServer.Conn conn) {
        Member me = (Member) conn.attachment;
        if (me != null && me.room.members.remove(me)) {
            sendAll(me.room, null, MsgType.USER_OUT_NOTIFY, Board.Value.newBuilder().setValue(me.userId).build());
        }
    }
}
