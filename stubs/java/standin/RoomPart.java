package standin;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import roomusermsg.Roomusermsg;
import roomusermsg.Roomusermsg.MsgType;

/**
 * Stand-in for the class-room servers (the lists trproxy, srproxy and replaysvr): two FrameServer
 * lines in front of one set of rooms, speaking roomusermsg.Roomusermsg as
 * com.tortavo.classroomproto.ClassProtoConnect does. A login names its room by its class token,
 * key|groupId|time|userId|liveType|liveId|userType (the live id names the room; user type 1 is a
 * teacher, anything else a student), and is refused with 403 when the token is short or names
 * another user, 701 when the user was kicked out of the room, 900 when the room is full. A second
 * login of a user with the same src type replaces the first (duplicate-login kickout); src type 5
 * is a multi-screen device serving its user, kept out of the user list. Rooms keep their members
 * (with their media and status: a raised hand, or a teacher's open hands) and chat, graffiti, media,
 * shared-media and top-tip state, and pass on what each request implies; a teacher's media request
 * goes to the user it names.
 * A double-teacher lesson links slave rooms to a master room (describe): the master teacher's
 * comings, goings and media reach the slave rooms.
 *
 * The room info service reads the same rooms: /ris/get_roominfo?token (the lesson's title) and
 * /api/v1/get_user_number?token (the users in the room).
 *
 * The console, for what the teacher's desk and the back office send:
 * /room/toptip?room&id&content, /room/toptipdel?room&id, /room/lottery?room&count (winners drawn
 * from the students present), /room/trans?room&user&type&message (a diagnostics request; the
 * answers land in transAnswers), /room/videopos?room&user&x&y&w&h (a member's video placed on the
 * board, in fractions of it), /room/unauthorize?room&user (the multi-screen devices of the user
 * with that token user id are sent away).
 */
public class RoomPart implements StandInServer.Part, FrameServer.Handler {

    private static final String[] KINDS = {"trproxy", "srproxy", "replaysvr"};
    private static final int SRC_SOURCE = 5;
    private static final int TEACHER = 1;

    /** The most users a room takes. */
    public volatile int capacity = 500;
    /** The room server's lines, each listed under every kind. */
    public final List<FrameServer> lines = new ArrayList<>();
    /** Every answer to a diagnostics request. */
    public final List<Roomusermsg.RoomTransMessage> transAnswers = new CopyOnWriteArrayList<>();

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    /** Slave room id -> its master room id. */
    private final Map<String, String> masters = new HashMap<>();
    private long nextId = 1000;

    private static final class Room {
        final String id;
        String liveType;
        final List<Member> members = new ArrayList<>();
        final Set<String> kicked = new HashSet<>();
        boolean chatEnabled = true;
        long graffiti;
        Roomusermsg.TeacherUpMediaBC teacherMedia;
        long teacherMediaFrom;
        int mediaPlayType;
        byte[] mediaPlay;
        Roomusermsg.TopTipMsg topTip;

        Room(String id) {
            this.id = id;
        }

        boolean big() {
            return "1".equals(liveType) || "2".equals(liveType) || "5".equals(liveType);
        }
    }

    private static final class Member {
        long id;
        String userId;
        String name;
        String dev;
        String token;
        int userType;
        int srcType;
        int audio;
        int video;
        int status;
        boolean enableChat = true;
        boolean mediaUp;
        Roomusermsg.RoomSourceType sourceType = Roomusermsg.RoomSourceType.ROOM_SOURCE_NONE;
        Room room;
        FrameServer.Conn conn;

        boolean user() {
            return srcType != SRC_SOURCE;
        }

        boolean teacher() {
            return user() && userType == TEACHER;
        }
    }

    /** A lesson's title, and for a slave room of a double-teacher lesson its master room (else null). */
    public synchronized void describe(String liveId, String title, String masterLiveId) {
        titles.put(liveId, title);
        if (masterLiveId != null) {
            masters.put(liveId, masterLiveId);
        }
    }

    @Override
    public void install(StandInServer server) throws IOException {
        for (int i = 1; i <= 2; i++) {
            FrameServer line = new FrameServer(this);
            lines.add(line);
            for (String kind : KINDS) {
                server.addLine(kind, "{\"id\":" + i + ",\"ip\":\"127.0.0.1\",\"port\":" + line.port() + "}");
            }
        }
        server.route("/ris/get_roominfo", request -> {
            String[] token = StandInServer.classToken(request.param("token"));
            if (token == null) return StandInServer.Reply.fail("bad token");
            JSONObject info = new JSONObject();
            synchronized (this) {
                info.put("title", titles.getOrDefault(token[5], token[5]));
            }
            return StandInServer.Reply.json(0, "", info);
        });
        server.route("/api/v1/get_user_number", request -> {
            String[] token = StandInServer.classToken(request.param("token"));
            synchronized (this) {
                Room room = token == null ? null : rooms.get(token[5]);
                if (room == null) return StandInServer.Reply.fail("no such room");
                JSONObject number = new JSONObject();
                number.put("usernum", users(room).size());
                return StandInServer.Reply.json(0, "", number);
            }
        });
        server.route("/room/toptip", request -> console(request, room -> {
            room.topTip = Roomusermsg.TopTipMsg.newBuilder().setId(Long.parseLong(request.param("id")))
                    .setContent(request.param("content")).build();
            sendAll(room, null, MsgType.TOP_TIP_MSG_BC, room.topTip);
            return null;
        }));
        server.route("/room/toptipdel", request -> console(request, room -> {
            room.topTip = null;
            sendAll(room, null, MsgType.TOP_TIP_MSG_DEL,
                    Roomusermsg.TopTipMsg.newBuilder().setId(Long.parseLong(request.param("id"))).build());
            return null;
        }));
        server.route("/room/lottery", request -> console(request, room -> {
            int count = Integer.parseInt(request.param("count"));
            long id = ++nextId;
            List<Member> students = new ArrayList<>();
            for (Member m : users(room)) {
                if (m.userType != TEACHER) students.add(m);
            }
            Collections.shuffle(students);
            Roomusermsg.LotteryMessageNotify.Builder result = Roomusermsg.LotteryMessageNotify.newBuilder()
                    .setId(id).setCount(count);
            for (Member m : students.subList(0, Math.min(count, students.size()))) {
                result.addUsers(Roomusermsg.LotteryMessageNotify.LotteryUsers.newBuilder().setUserId(m.id)
                        .setUserName(m.name));
            }
            sendAll(room, null, MsgType.LOTTERY_NOTIFY_BC,
                    Roomusermsg.LotteryNotifyBC.newBuilder().setId(id).setCount(count).build());
            sendAll(room, null, MsgType.LOTTERY_MESSAGE_NOTIFY, result.build());
            return id;
        }));
        server.route("/room/videopos", request -> console(request, room -> {
            sendAll(room, null, MsgType.WB_USER_VIDEO_POS_BC, Roomusermsg.WbUserVideoPos.newBuilder()
                    .setUserId(Long.parseLong(request.param("user"))).setX(Float.parseFloat(request.param("x")))
                    .setY(Float.parseFloat(request.param("y"))).setW(Float.parseFloat(request.param("w")))
                    .setH(Float.parseFloat(request.param("h"))).build());
            return null;
        }));
        server.route("/room/unauthorize", request -> console(request, room -> {
            for (Member m : new ArrayList<>(room.members)) {
                if (!m.user() && m.userId.equals(request.param("user"))) {
                    send(m, MsgType.STOP_AUTHORIZE, userId(m.id));
                    leave(m);
                }
            }
            return null;
        }));
        server.route("/room/trans", request -> console(request, room -> {
            Member m = user(room, Long.parseLong(request.param("user")));
            if (m == null) return null;
            send(m, MsgType.ROOM_TRANS_MESSAGE_RQ, Roomusermsg.RoomTransMessage.newBuilder().setDestId(m.id)
                    .setType(Integer.parseInt(request.param("type"))).setMessage(request.param("message")).build());
            return m.id;
        }));
    }

    private interface ConsoleJob {
        Object run(Room room);
    }

    private synchronized StandInServer.Reply console(StandInServer.Request request, ConsoleJob job) {
        Room room = rooms.get(request.param("room"));
        return room == null ? StandInServer.Reply.json(404, "no such room", null)
                : StandInServer.Reply.json(0, "", job.run(room));
    }

    @Override
    public void stop() {
        for (FrameServer line : lines) {
            line.stop();
        }
    }

    @Override
    public synchronized void onFrame(FrameServer.Conn conn, int type, byte[] payload) throws Exception {
        if (type == MsgType.LOGIN_RQ_VALUE) {
            login(conn, Roomusermsg.LoginRq.parseFrom(payload));
            return;
        }
        Member me = (Member) conn.attachment;
        if (me == null || me.room == null) {
            return;
        }
        Room room = me.room;
        switch (type) {
            case MsgType.USER_LIST_RQ_VALUE:
                List<Member> users = users(room);
                int index = Math.min(Roomusermsg.UserListRq.parseFrom(payload).getIndex(), users.size());
                Roomusermsg.UserListRs.Builder list = Roomusermsg.UserListRs.newBuilder().setSourceId(me.id);
                for (Member m : users.subList(index, users.size())) {
                    list.addUsers(Roomusermsg.UserListRs.UserItemInfo.newBuilder().setUserId(m.id).setUserName(m.name)
                            .setEnableChat(m.enableChat ? 1 : 0).setUserType(m.userType));
                }
                send(me, MsgType.USER_LIST_RS, list.build());
                break;
            case MsgType.KICKOUT_USER_RQ_VALUE:
                long kickId = Roomusermsg.KickoutUserRq.parseFrom(payload).getUserId();
                Member kicked = user(room, kickId);
                long errcode = !me.teacher() ? 403 : kicked == null ? 404 : 0;
                if (errcode == 0) {
                    room.kicked.add(kicked.userId);
                    send(kicked, MsgType.KICKOUT_USER_RQ,
                            Roomusermsg.KickoutUserRq.newBuilder().setSourceId(me.id).setUserId(kickId).build());
                    leave(kicked);
                }
                send(me, MsgType.KICKOUT_USER_RS, Roomusermsg.KickoutUserRs.newBuilder().setResult(errcode == 0 ? 0 : 1)
                        .setErrcode(errcode).setUserId(kickId).build());
                break;
            case MsgType.USER_CHAT_MGR_VALUE:
                Roomusermsg.UserChatMgr chat = Roomusermsg.UserChatMgr.parseFrom(payload);
                Member target = user(room, chat.getUserId());
                if (me.teacher() && target != null) {
                    target.enableChat = chat.getEnableChat() == 1;
                    sendAll(room, null, MsgType.USER_CHAT_MGR, chat.toBuilder().setSourceId(me.id).build());
                }
                break;
            case MsgType.CHAT_MGR_VALUE:
                if (me.teacher()) {
                    room.chatEnabled = Roomusermsg.ChatMgr.parseFrom(payload).getEnable();
                    sendAll(room, null, type, payload);
                }
                break;
            case MsgType.GRAFFITI_RQ_VALUE:
                room.graffiti = me.id;
                sendAll(room, null, MsgType.GRAFFITI_BC, userId(me.id));
                break;
            case MsgType.GRAFFITI_STOP_RQ_VALUE:
                room.graffiti = 0;
                sendAll(room, null, MsgType.GRAFFITI_STOP, userId(me.id));
                break;
            case MsgType.TEACHER_UP_MEDIA_BC_VALUE:
                room.teacherMedia = Roomusermsg.TeacherUpMediaBC.parseFrom(payload);
                room.teacherMediaFrom = me.id;
                sendAll(room, me, type, payload);
                for (Room slave : slaves(room)) {
                    slave.teacherMedia = null;
                    sendAll(slave, null, type, payload);
                }
                break;
            case MsgType.TEACHER_DOWN_MEDIA_BC_VALUE:
                String stream = Roomusermsg.TeacherDownMediaBC.parseFrom(payload).getStream();
                if (room.teacherMedia != null && room.teacherMedia.getStream().equals(stream)) {
                    teacherDown(room, me);
                }
                break;
            case MsgType.MEDIA_PLAY_START_VALUE:
            case MsgType.MEDIA_PLAY_PAUSE_VALUE:
                room.mediaPlayType = type;
                room.mediaPlay = payload;
                sendAll(room, me, type, payload);
                break;
            case MsgType.MEDIA_PLAY_STOP_VALUE:
                room.mediaPlay = null;
                sendAll(room, me, type, payload);
                break;
            case MsgType.MASTER_TOKEN_RQ_VALUE:
                Roomusermsg.MasterTokenRs.Builder token = Roomusermsg.MasterTokenRs.newBuilder();
                String masterId = masters.get(room.id);
                if (masterId != null) {
                    String[] fields = me.token.split("\\|", -1);
                    fields[2] = String.valueOf(System.currentTimeMillis() / 1000);
                    fields[4] = "1";
                    fields[5] = masterId;
                    token.setRoomId(masterId).setToken(String.join("|", fields));
                }
                send(me, MsgType.MASTER_TOKEN_RS, token.build());
                break;
            case MsgType.MASTER_TEACHER_ENTER_SYNC_RS_VALUE:
            case MsgType.MASTER_TEACHER_LEAVE_SYNC_RS_VALUE:
                List<Room> linked = slaves(room);
                if (master(room) != null) linked.add(master(room));
                for (Room other : linked) {
                    for (Member m : other.members) {
                        if (m.teacher()) {
                            send(m, type - 1, Roomusermsg.MasterTeacherSyncRq.newBuilder().setUserName(me.name)
                                    .build().toByteArray());
                        }
                    }
                }
                send(me, type, Roomusermsg.MasterTeacherSyncRs.newBuilder().setUserId((int) me.id).build().toByteArray());
                break;
            case MsgType.ROOM_TRANS_MESSAGE_RS_VALUE:
                transAnswers.add(Roomusermsg.RoomTransMessage.parseFrom(payload));
                break;
            case MsgType.LOTTERY_STOP_VALUE:
                sendAll(room, null, type, payload);
                break;
            case MsgType.USER_SET_SOURCE_TYPE_VALUE:
                me.sourceType = Roomusermsg.UserSetSourceType.parseFrom(payload).getSourceType();
                for (Member old : new ArrayList<>(room.members)) {
                    if (old != me && !old.user() && old.userId.equals(me.userId) && old.sourceType == me.sourceType) {
                        send(old, MsgType.STOP_AUTHORIZE, userId(old.id));
                        leave(old);
                    }
                }
                send(me, MsgType.SOURCE_OP_RS, userId(me.id));
                break;
            case MsgType.SOURCE_MEDIA_UP_NOTIFY_VALUE:
                me.mediaUp = Roomusermsg.SourceMediaUpNotify.parseFrom(payload).getUp() == 1;
                sendAll(room, null, MsgType.MEDIA_SUB_USER_NOTIFY, mediaSub(room));
                break;
            case MsgType.USER_MEDIA_OP_RQ_VALUE:
                Roomusermsg.UserMediaOp op = Roomusermsg.UserMediaOp.parseFrom(payload);
                Member opened = user(room, op.getUserId());
                if (me.teacher() && opened != null) {
                    send(opened, MsgType.USER_MEDIA_OP_RQ, op.toBuilder().setSourceId(me.id).build());
                }
                break;
            case MsgType.USER_STATUS_RQ_VALUE:
                me.status = Roomusermsg.UserStatusNotify.UserStatus.parseFrom(payload).getStatus();
                sendAll(room, null, MsgType.USER_STATUS_NOTIFY, statuses(room));
                break;
            case MsgType.ROOM_USER_MEDIA_MGR_RS_VALUE:
                Roomusermsg.RoomUserMediaMgrRs media = Roomusermsg.RoomUserMediaMgrRs.parseFrom(payload);
                me.video = media.getVideo();
                me.audio = media.getAudio();
                sendAll(room, me, MsgType.USER_MEDIA_OP_BC, Roomusermsg.UserMediaOp.newBuilder().setUserId(me.id)
                        .setAudio(me.audio).setVideo(me.video).build());
                if (me.mediaUp) sendAll(room, null, MsgType.MEDIA_SUB_USER_NOTIFY, mediaSub(room));
                break;
            default:
                // The heartbeat, and what the stand-in keeps nothing for (a recording's stream name).
        }
    }

    @Override
    public synchronized void onClose(FrameServer.Conn conn) {
        Member me = (Member) conn.attachment;
        if (me != null && me.room != null) {
            leave(me);
        }
    }

    private void login(FrameServer.Conn conn, Roomusermsg.LoginRq rq) {
        String[] token = StandInServer.classToken(rq.getToken());
        if (token == null || !token[3].equals(String.valueOf(rq.getUserId()))) {
            refuse(conn, 403, "no power to enter");
            return;
        }
        Room room = rooms.computeIfAbsent(token[5], Room::new);
        room.liveType = token[4];
        if (room.kicked.contains(token[3])) {
            refuse(conn, 701, "kicked out of this room");
            return;
        }
        if (rq.getSrcType() != SRC_SOURCE) {
            for (Member old : new ArrayList<>(room.members)) {
                if (old.user() && old.userId.equals(token[3]) && old.srcType == rq.getSrcType()) {
                    send(old, MsgType.DUPLICATE_LOGIN_KICKOUT_VALUE, new byte[0]);
                    leave(old);
                }
            }
            if (users(room).size() >= capacity) {
                refuse(conn, 900, "the room is full");
                return;
            }
        }
        Member me = new Member();
        me.id = ++nextId;
        me.userId = token[3];
        me.name = rq.getUserName();
        me.dev = rq.getDevType();
        me.token = rq.getToken();
        me.srcType = rq.getSrcType();
        me.userType = token.length > 6 && "1".equals(token[6]) ? TEACHER : 0;
        me.audio = me.video = me.userType == TEACHER ? 1 : 0;
        me.conn = conn;
        me.room = room;
        conn.attachment = me;
        room.members.add(me);

        Room master = master(room);
        Member masterTeacher = master == null ? null : teacher(master);
        send(me, MsgType.LOGIN_RS, Roomusermsg.LoginRs.newBuilder().setUserId(me.id).build());
        send(me, MsgType.ROOM_INFO, Roomusermsg.RoomInfo.newBuilder().setRoomId(room.id)
                .setRoomName(titles.getOrDefault(room.id, room.id)).setRoomType(room.liveType).build());
        send(me, MsgType.USER_AUDIO_VIDEO_NOTIFY, Roomusermsg.UserAudioVideoNotify.newBuilder().setAudio(me.audio)
                .setVideo(me.video).build());
        int classType = masters.containsKey(room.id) ? Roomusermsg.RoomClassType.CLASS_SLAVE_VALUE
                : masters.containsValue(room.id) ? Roomusermsg.RoomClassType.CLASS_MASTER_VALUE
                : Roomusermsg.RoomClassType.CLASS_NORMAL_VALUE;
        send(me, MsgType.CLASS_TYPE_UP_MEDIA_NOTIFY, Roomusermsg.ClassTypeAndUpMediaNotify.newBuilder()
                .setClassType(classType).setUpMedia(masterTeacher == null ? 1 : 0).build());
        send(me, MsgType.CHAT_MGR, Roomusermsg.ChatMgr.newBuilder().setEnable(room.chatEnabled).build());
        Roomusermsg.DisableChatUserList.Builder banned = Roomusermsg.DisableChatUserList.newBuilder();
        for (Member m : users(room)) {
            if (!m.enableChat) banned.addUserIds(m.id);
        }
        send(me, MsgType.DISABLE_CHAT_USER_LIST, banned.build());
        if (me.user()) {
            if (room.big()) {
                sendAll(room, me, MsgType.LIVE_CLASS_USER_IN, Roomusermsg.LiveClassUserInNotify.newBuilder()
                        .setUserId(me.id).setUserName(me.name).setEnableChat(1).setUserType(me.userType).build());
            } else {
                Roomusermsg.RoomUserListNotify.Builder all = Roomusermsg.RoomUserListNotify.newBuilder();
                for (Member m : users(room)) {
                    all.addUsers(Roomusermsg.RoomUserListNotify.UserDetailInfo.newBuilder().setUserid(m.id)
                            .setUsertype(m.userType).setUsername(m.name).setDev(m.dev));
                }
                send(me, MsgType.USER_LIST_NOTIFY, all.build());
                sendAll(room, me, MsgType.USER_IN_NOTIFY, Roomusermsg.UserInNotify.newBuilder().setUserId(me.id)
                        .setUserType(me.userType).setUserName(me.name).build());
            }
            sendAll(room, null, MsgType.USER_NUMBER_BC, userNumber(room));
        }
        Roomusermsg.TeacherUpMediaBC media = master != null && master.teacherMedia != null
                ? master.teacherMedia : room.teacherMedia;
        if (media != null) send(me, MsgType.TEACHER_UP_MEDIA_BC, media);
        if (room.mediaPlay != null) send(me, room.mediaPlayType, room.mediaPlay);
        if (room.graffiti != 0) send(me, MsgType.GRAFFITI_BC, userId(room.graffiti));
        if (room.topTip != null) send(me, MsgType.TOP_TIP_MSG_BC, room.topTip);
        if (mediaSub(room).getUsersCount() > 0) send(me, MsgType.MEDIA_SUB_USER_NOTIFY, mediaSub(room));
        send(me, MsgType.USER_STATUS_NOTIFY, statuses(room));
        if (masterTeacher != null) send(me, MsgType.MASTER_TEACHER_IN_OUT, masterInOut(1, masterTeacher));
        if (me.teacher()) {
            for (Room slave : slaves(room)) {
                sendAll(slave, null, MsgType.MASTER_TEACHER_IN_OUT, masterInOut(1, me));
            }
        }
    }

    private void refuse(FrameServer.Conn conn, int result, String errmsg) {
        byte[] rs = Roomusermsg.LoginRs.newBuilder().setResult(result).setErrmsg(errmsg).build().toByteArray();
        conn.send(MsgType.LOGIN_RS_VALUE, rs);
    }

    /** Takes a member out of its room and tells the others. */
    private void leave(Member me) {
        Room room = me.room;
        room.members.remove(me);
        me.room = null;
        if (me.user()) {
            sendAll(room, null, room.big() ? MsgType.LIVE_CLASS_USER_OUT : MsgType.USER_OUT_NOTIFY, userId(me.id));
            sendAll(room, null, MsgType.USER_NUMBER_BC, userNumber(room));
            for (Member m : room.members) {
                if (!m.user() && m.userId.equals(me.userId)) {
                    send(m, MsgType.SOURCE_HOST_USER_OUT_NOTIFY, userId(me.id));
                }
            }
            if (room.teacherMedia != null && room.teacherMediaFrom == me.id) {
                teacherDown(room, null);
            }
            if (me.teacher()) {
                for (Room slave : slaves(room)) {
                    sendAll(slave, null, MsgType.MASTER_TEACHER_IN_OUT, masterInOut(0, me));
                }
            }
        }
        if (me.mediaUp) sendAll(room, null, MsgType.MEDIA_SUB_USER_NOTIFY, mediaSub(room));
    }

    /** The teacher's media went down: the room, and the slave rooms playing it, stop. */
    private void teacherDown(Room room, Member except) {
        Roomusermsg.TeacherDownMediaBC down = Roomusermsg.TeacherDownMediaBC.newBuilder()
                .setStream(room.teacherMedia.getStream()).build();
        room.teacherMedia = null;
        sendAll(room, except, MsgType.TEACHER_DOWN_MEDIA_BC, down);
        for (Room slave : slaves(room)) {
            if (slave.teacherMedia == null) sendAll(slave, null, MsgType.TEACHER_DOWN_MEDIA_BC, down);
        }
    }

    private Room master(Room room) {
        String id = masters.get(room.id);
        return id == null ? null : rooms.get(id);
    }

    private List<Room> slaves(Room room) {
        List<Room> slaves = new ArrayList<>();
        for (Map.Entry<String, String> link : masters.entrySet()) {
            if (link.getValue().equals(room.id) && rooms.containsKey(link.getKey())) {
                slaves.add(rooms.get(link.getKey()));
            }
        }
        return slaves;
    }

    private static List<Member> users(Room room) {
        List<Member> users = new ArrayList<>();
        for (Member m : room.members) {
            if (m.user()) users.add(m);
        }
        return users;
    }

    private static Member user(Room room, long id) {
        for (Member m : users(room)) {
            if (m.id == id) return m;
        }
        return null;
    }

    private static Member teacher(Room room) {
        for (Member m : room.members) {
            if (m.teacher()) return m;
        }
        return null;
    }

    private static Roomusermsg.UserNumberBC userNumber(Room room) {
        int students = 0;
        for (Member m : users(room)) {
            if (m.userType != TEACHER) students++;
        }
        return Roomusermsg.UserNumberBC.newBuilder().setAllNum(users(room).size()).setStudentNum(students).build();
    }

    private static Roomusermsg.RoomMediaSubUserNotify mediaSub(Room room) {
        Roomusermsg.RoomMediaSubUserNotify.Builder sub = Roomusermsg.RoomMediaSubUserNotify.newBuilder();
        for (Member m : room.members) {
            if (m.mediaUp) {
                sub.addUsers(Roomusermsg.RoomMediaSubUserNotify.UserMediaInfo.newBuilder().setUserid(m.id)
                        .setVideo(m.video).setAudio(m.audio));
            }
        }
        return sub.build();
    }

    private static Roomusermsg.UserStatusNotify statuses(Room room) {
        Roomusermsg.UserStatusNotify.Builder statuses = Roomusermsg.UserStatusNotify.newBuilder();
        for (Member m : users(room)) {
            statuses.addUsers(Roomusermsg.UserStatusNotify.UserStatus.newBuilder().setUserId(m.id).setStatus(m.status));
        }
        return statuses.build();
    }

    private static Roomusermsg.MasterTeacherInOut masterInOut(int inOut, Member teacher) {
        return Roomusermsg.MasterTeacherInOut.newBuilder().setInOut(inOut).setUserName(teacher.name)
                .setUserId(teacher.id).build();
    }

    private static Roomusermsg.UserIdNotify userId(long id) {
        return Roomusermsg.UserIdNotify.newBuilder().setUserId(id).build();
    }

    private static void send(Member to, MsgType type, MessageLite msg) {
        send(to, type.getNumber(), msg.toByteArray());
    }

    private static void send(Member to, int type, byte[] payload) {
        to.conn.send(type, payload);
    }

    private static void sendAll(Room room, Member except, MsgType type, MessageLite msg) {
        sendAll(room, except, type.getNumber(), msg.toByteArray());
    }

    private static void sendAll(Room room, Member except, int type, byte[] payload) {
        for (Member m : room.members) {
            if (m != except) m.conn.send(type, payload);
        }
    }
}
