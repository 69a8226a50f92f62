/*
 * Logs ClassProtoConnect clients into rooms held by the rule's servers and checks the callbacks
 * each client gets for joins, leaves, user lists, chat bans, kicks, media, graffiti, lotteries,
 * top tips, multi-screen devices, double-teacher lessons and a lost line. open builds one client
 * whose five listener interfaces are all served by one dynamic proxy, which turns each callback
 * into a text event in that client's list; join also waits for the login result. Tests await
 * events by prefix, and server-side actions go through standIn.console or the server's RoomPart.
 * Every opened client is released after each test.
 */
package com.tortavo.classroomproto;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;
import com.tortavo.classnetlib.proto.IPPort;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnSourceHostUserOutNotify;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import roomusermsg.Roomusermsg;
import standin.Await;
import standin.RoomPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandInRule.token;

@RunWith(RobolectricTestRunner.class)
public class ClassProtoConnectTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Every client a test opened, so releaseAll can release them even when the test fails midway.
     */
    private final List<Client> clients = new ArrayList<>();

    /** One ClassProtoConnect and every callback it delivered, as "name arg arg ...". */
    private static final class Client {
        /**
         * Callbacks as "method arg arg", with each argument rendered by text().
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        ClassProtoConnect connect;
        /**
         * The address onGetNewAddress hands back; null unless a test sets it.
         */
        IPPort next;
        /**
         * The id from the second argument of the latest connectResult, so a client that logs in
         * again takes its new id.
         */
        long id;

        /**
         * Waits for an event with the prefix and returns the earliest one, so later events with
         * the same prefix are never returned; count them in events directly instead.
         */
        String await(String prefix) {
            Await.until(prefix, () -> find(prefix) != null);
            return find(prefix);
        }

        String find(String prefix) {
            return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    @After
    public void releaseAll() {
        for (Client client : clients) {
            client.connect.release();
        }
    }

    private Client open(String name, long userId, String token, int srcType, int port) {
        Client client = new Client();
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{OnClassProtoMsgListener.class,
                OnGraffitiListener.class, OnLotteryListener.class, OnTopTipMsgListener.class,
                OnSourceHostUserOutNotify.class}, (proxy, method, args) -> {
            // Answered rather than recorded, because the connection needs the returned address.
            if (method.getName().equals("onGetNewAddress")) return client.next;
            StringBuilder event = new StringBuilder(method.getName());
            // args is null for methods with no parameters, which then record just their name.
            for (Object arg : args == null ? new Object[0] : args) event.append(' ').append(text(arg));
            client.events.add(event.toString());
            // For example "connectResult 0 17 " stores 17; a refused login reports 0, which the
            // refusal assertions expect.
            if (method.getName().equals("connectResult")) client.id = (long) args[1];
            return null;
        });
        client.connect = ClassProtoConnectBuilder.newBuilder().ip("127.0.0.1").port(port).devType("android|test")
                .name(name).params(token).slave(true).srcType(srcType).type(1).userId(userId).build();
        client.connect.setOnClassProtoMsgListener((OnClassProtoMsgListener) listener);
        client.connect.setOnGraffitiListener((OnGraffitiListener) listener);
        client.connect.setOnLotteryListener((OnLotteryListener) listener);
        client.connect.setOnTopTipMsgListener((OnTopTipMsgListener) listener);
        client.connect.setOnSourceHostUserOutNotify((OnSourceHostUserOutNotify) listener);
        // Listeners are set before connect so no callback arrives while one is still missing.
        client.connect.connect();
        clients.add(client);
        return client;
    }

    /** Opens a client and waits for its login's result. */
    private Client join(String name, long userId, String token, int srcType) {
        // Every joined client uses the first trproxy line; open takes a port so the line test can
        // choose both lines.
        Client client = open(name, userId, token, srcType, standIn.port("trproxy", 0));
        client.await("connectResult");
        return client;
    }

    /**
     * Lists are rendered as "[a,b]" with each element rendered the same way, protobuf messages as
     * their one-line text form, and anything else through String.valueOf, so null shows as "null".
     */
    private static String text(Object arg) {
        if (arg instanceof List) {
            return ((List<?>) arg).stream().map(ClassProtoConnectTest::text).collect(Collectors.joining(",", "[", "]"));
        }
        return arg instanceof MessageOrBuilder ? TextFormat.shortDebugString((MessageOrBuilder) arg) : String.valueOf(arg);
    }

    @Test
    public void twoClientsInABigClassSeeEachOtherComeAndGo() {
        Client teacher = join("Tea", 1, token(1, 1, "L1", 1), 1);
        // The third argument, the message, is empty on success, so the event ends in a space.
        assertEquals("connectResult 0 " + teacher.id + " ", teacher.find("connectResult"));
        teacher.await("roomInfo L1 L1 1");
        teacher.await("classTypeAndUpMediaNotify 0 1");
        Client student = join("Stu", 2, token(2, 1, "L1", 0), 1);

        teacher.await("liveClassUserInNotify " + student.id + " Stu 1 0");
        teacher.await("userNumberBC 2 1");
        teacher.connect.userListRq(0);
        // The prefix with the teacher's id picks the list answer; the student and the teacher must
        // both appear in it with chat enabled.
        String list = teacher.await("userListRs " + teacher.id);
        assertTrue(list, list.contains("user_id: " + student.id + " user_name: \"Stu\" enable_chat: 1"));
        assertTrue(list, list.contains("user_name: \"Tea\" enable_chat: 1 user_type: 1"));

        student.connect.release();
        teacher.await("liveClassUserOutNotify " + student.id);
        teacher.await("userNumberBC 1 0");
    }

    @Test
    public void aSmallClassSendsTheWholeListToANewcomerAndSingleArrivalsToOthers() {
        Client teacher = join("Tea", 1, token(1, 0, "S1", 1), 0);
        Client student = join("Stu", 2, token(2, 0, "S1", 0), 0);
        // A newcomer to a small class gets the whole list at once, listing itself as well as the
        // teacher.
        String list = student.await("userListNotify");
        assertTrue(list, list.contains("userid: " + teacher.id + " usertype: 1 username: \"Tea\" dev: \"android|test\""));
        assertTrue(list, list.contains("username: \"Stu\""));
        teacher.await("userInNotify " + student.id + " 0 Stu");
        student.connect.release();
        teacher.await("userOutNotify " + student.id);
        // Small-class rooms use userInNotify and userOutNotify only, so no liveClassUser event may
        // reach the teacher.
        assertEquals(null, teacher.find("liveClassUser"));
    }

    @Test
    public void aTeacherBansChatAndKicksAStudentWhoCannotComeBack() {
        Client teacher = join("Tea", 1, token(1, 1, "L1", 1), 1);
        Client student = join("Stu", 2, token(2, 1, "L1", 0), 1);
        // The ban reaches the student as userChatMgr with 0 for false.
        teacher.connect.userChatMgr("" + teacher.id, "" + student.id, false);
        student.await("userChatMgr " + teacher.id + " " + student.id + " 0");
        Client late = join("Late", 3, token(3, 1, "L1", 0), 1);
        // A student who joins later learns of the earlier ban through the disabled-chat list.
        late.await("disableChatUserList [" + student.id + "]");
        teacher.connect.chatAllMgr(false);
        student.await("chatMgr false");
        teacher.await("chatMgr false");

        student.connect.kickoutUserRq("" + student.id, "" + teacher.id);
        // A student trying to kick the teacher gets a refusal with 403, and the kick below only
        // works when the teacher sends it.
        student.await("kickoutUserRs 1 403 " + teacher.id);
        teacher.connect.kickoutUserRq("" + teacher.id, "" + student.id);
        teacher.await("kickoutUserRs 0 0 " + student.id);
        student.await("KickoutUserRq " + teacher.id + " " + student.id);
        late.await("liveClassUserOutNotify " + student.id);
        Client again = join("Stu", 2, token(2, 1, "L1", 0), 1);
        // The kicked student is refused on return with 701 and a message, and the id is left at 0.
        assertEquals("connectResult 701 0 kicked out of this room", again.find("connectResult"));
    }

    @Test
    public void refusedLoginsReachConnectResultWithTheirCodes() {
        // The token's first argument, 8, differs from the user id 9 the client logs in with, and
        // the login is expected to fail with 403.
        Client stranger = join("Who", 9, token(8, 1, "L1", 0), 1);
        assertTrue(stranger.find("connectResult"), stranger.find("connectResult").startsWith("connectResult 403 0"));
        // With capacity 1, the teacher fills the room and the student's login is expected to fail
        // with 900.
        standIn.server.part(RoomPart.class).capacity = 1;
        join("Tea", 1, token(1, 1, "L1", 1), 1);
        Client full = join("Stu", 2, token(2, 1, "L1", 0), 1);
        assertTrue(full.find("connectResult"), full.find("connectResult").startsWith("connectResult 900 0"));
    }

    @Test
    public void teacherMediaAndSharedMediaReachTheOthers() {
        Client teacher = join("Tea", 1, token(1, 1, "L1", 1), 1);
        Client student = join("Stu", 2, token(2, 1, "L1", 0), 1);
        teacher.connect.teacherUpMediaBC(2, "cam1", "Tea");
        student.await("teacherUpMediaBC 2 cam1 0 0 Tea");
        teacher.connect.mediaPlayStart("video", "http://h/v.mp4", 10, 100, "Film");
        student.await("mediaPlayStart video http://h/v.mp4 10 100 Film");
        teacher.connect.mediaPlayPause("video", 20, "http://h/v.mp4", 100, "Film");
        student.await("mediaPlayPause video http://h/v.mp4 20 100 Film");

        // A late joiner is sent the teacher's current media and the paused playback, with its time
        // 20, without any new broadcast.
        Client late = join("Late", 3, token(3, 1, "L1", 0), 1);
        late.await("teacherUpMediaBC 2 cam1 0 0 Tea");
        late.await("mediaPlayPause video http://h/v.mp4 20 100 Film");
        teacher.connect.mediaPlayStop("video", 30);
        student.await("mediaPlayStop video 30");
        teacher.connect.teacherDownMediaBC("cam1");
        late.await("teacherDownMediaBC cam1");
        // The sender never receives its own mediaPlay events back.
        assertEquals(null, teacher.find("mediaPlay"));
    }

    @Test
    public void graffitiLotteryTopTipsAndDiagnosticsReachTheRoom() throws Exception {
        Client teacher = join("Tea", 1, token(1, 1, "L1", 1), 1);
        Client student = join("Stu", 2, token(2, 1, "L1", 0), 1);
        teacher.connect.graffitiRq();
        student.await("graffitiBC " + teacher.id);
        teacher.connect.graffitiStop();
        student.await("graffitiStop " + teacher.id);

        // The console call returns the lottery id as text, which then appears in the lottery
        // events and is parsed back for lotteryStop.
        String lottery = standIn.console("/room/lottery?room=L1&count=1");
        teacher.await("lotteryNotifyBC " + lottery + " 1");
        teacher.await("lotteryMessageNotify " + lottery + " 1 [user_id: " + student.id + " user_name: \"Stu\"]");
        teacher.connect.lotteryStop(Long.parseLong(lottery), 0);
        student.await("lotteryStop " + lottery + " 0");

        standIn.console("/room/toptip?room=L1&id=7&content=hello");
        student.await("TopTipMsgBC 7 hello");
        // A top tip that is still up is also sent to users who join after it was posted.
        join("Late", 3, token(3, 1, "L1", 0), 1).await("TopTipMsgBC 7 hello");
        standIn.console("/room/toptipdel?room=L1&id=7");
        student.await("TopTipMsgDel 7");

        standIn.console("/room/trans?room=L1&type=1000&message=how&user=" + teacher.id);
        teacher.await("roomTransMessageRq 0 " + teacher.id + " 1000 how");
        teacher.connect.roomTransMessageRs(teacher.id, 0, 1000, "{\"netspeed\":3}");
        // The teacher's answer to the diagnostic question goes to the server, which keeps it in
        // transAnswers.
        List<Roomusermsg.RoomTransMessage> answers = standIn.server.part(RoomPart.class).transAnswers;
        Await.until("the answer", () -> answers.size() == 1);
        assertEquals("{\"netspeed\":3}", answers.get(0).getMessage());
    }

    @Test
    public void aSecondLoginOfTheSameUserReplacesTheFirst() {
        Client teacher = join("Tea", 1, token(1, 1, "L1", 1), 1);
        Client first = join("Stu", 2, token(2, 1, "L1", 0), 1);
        Client second = join("Stu", 2, token(2, 1, "L1", 0), 1);
        // The older login of the same user is told it was replaced, leaves the room's list, and
        // the newer one stays.
        first.await("duplicateLoginKickout");
        teacher.await("liveClassUserOutNotify " + first.id);
        teacher.connect.userListRq(0);
        String list = teacher.await("userListRs");
        assertFalse(list, list.contains("user_id: " + first.id + " "));
        assertTrue(list, list.contains("user_id: " + second.id + " "));
    }

    @Test
    public void aMultiScreenDeviceServesItsTeacherUntilTheTeacherLeaves() {
        String token = token(1, 1, "L1", 1);
        Client teacher = join("Tea", 1, token, 1);
        // Same user and token with source type 5 is a second device of the teacher, not a
        // duplicate login.
        Client camera = join("Tea", 1, token, 5);
        camera.connect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CAMERA);
        camera.await("soureOpRs " + camera.id);
        // After choosing the camera source, the device is told audio and video are on.
        camera.await("userAudioVideoNotify 1 1");
        camera.connect.SourceMediaUpNotify(1);
        teacher.await("mediaSubUserNotify [userid: " + camera.id + " video: 1 audio: 1]");

        Client newer = join("Tea", 1, token, 5);
        newer.connect.userSetSourceType(Roomusermsg.RoomSourceType.ROOM_SOURCE_CAMERA);
        // A newer device taking the camera source stops the older one's authorization, and the
        // teacher's subscription list empties.
        camera.await("stopAuthorize " + camera.id);
        teacher.await("mediaSubUserNotify []");
        // Neither device's login replaced the teacher's own login.
        assertEquals(null, teacher.find("duplicateLoginKickout"));
        teacher.connect.release();
        // When the teacher leaves, the device still serving is told which host user went out.
        newer.await("onSourceHostUserOutNotify " + teacher.id);
    }

    @Test
    public void slaveRoomsFollowTheMasterTeacherOfADoubleTeacherLesson() {
        // Registers room S1 as a slave of master room M1, so S1's clients follow M1's teacher.
        standIn.server.part(RoomPart.class).describe("S1", "Slave class", "M1");
        Client slaveTeacher = join("SlaveTea", 1, token(1, 5, "S1", 1), 1);
        slaveTeacher.await("roomInfo Slave class S1 5");
        slaveTeacher.await("classTypeAndUpMediaNotify 2 1");
        Client slaveStudent = join("Stu", 2, token(2, 5, "S1", 0), 1);
        slaveTeacher.connect.masterTokenRq(slaveTeacher.id);
        String token = slaveTeacher.await("masterTokenRs 0 M1 key|g1|");
        // The master token names room M1 and ends in the fixed fields the test checks.
        assertTrue(token, token.endsWith("|1|1|M1|1"));
        slaveTeacher.connect.teacherUpMediaBC(2, "own", "SlaveTea");
        slaveStudent.await("teacherUpMediaBC 2 own");

        Client master = join("MasterTea", 3, token(3, 1, "M1", 1), 1);
        master.await("classTypeAndUpMediaNotify 1 1");
        // The slave teacher learns that the master has come in and gets its id.
        slaveTeacher.await("masterTeacherInOut 1 MasterTea " + master.id);
        master.connect.teacherUpMediaBC(2, "main", "MasterTea");
        // While the master is in, the slave's students get the master's media rather than the
        // slave teacher's.
        slaveStudent.await("teacherUpMediaBC 2 main");
        slaveTeacher.connect.teacherDownMediaBC("own");
        slaveTeacher.connect.userListRq(0);
        slaveTeacher.await("userListRs");
        master.connect.masterTeacherEnterSyncRs(1);
        slaveTeacher.await("masterTeacherEnterSyncRq MasterTea");
        master.await("masterTeacherEnterSyncRs " + master.id);

        master.connect.release();
        slaveStudent.await("teacherDownMediaBC main");
        slaveTeacher.await("masterTeacherInOut 0 MasterTea");
        // The slave teacher's teacherDownMediaBC for "own", sent while the master was in, must not
        // have reached the student.
        assertEquals(null, slaveStudent.find("teacherDownMediaBC own"));
        Client late = join("Late", 4, token(4, 5, "S1", 0), 1);
        // Once the master has left, a later student gets the same class type notice as before the
        // master came.
        assertEquals("classTypeAndUpMediaNotify 2 1", late.await("classTypeAndUpMediaNotify"));
    }

    @Test
    public void aLostLineIsReplacedByTheNextAndTheClientLogsInAgain() {
        // The teacher stays on the second line, so it keeps watching while the first line fails.
        Client teacher = open("Tea", 1, token(1, 1, "L1", 1), 1, standIn.port("trproxy", 1));
        teacher.await("connectResult 0");
        Client student = open("Stu", 2, token(2, 1, "L1", 0), 1, standIn.port("trproxy", 0));
        // Set after open; the client reads it only when it asks for a new address, which happens
        // after the line it logged in on is lost.
        student.next = new IPPort("127.0.0.1", standIn.port("trproxy", 1));
        student.await("connectResult 0");
        long before = student.id;

        // Stopping the first line drops the student, which then moves to the address in next and
        // logs in again.
        standIn.server.part(RoomPart.class).lines.get(0).stop();
        teacher.await("liveClassUserOutNotify " + before);
        // await would only find the first login, so this counts successful connectResult events
        // until there are two.
        Await.until("a second login", () -> student.events.stream().filter(e -> e.startsWith("connectResult 0")).count() == 2);
        // student.id now holds the id from the second login, which the teacher must see arrive.
        teacher.await("liveClassUserInNotify " + student.id + " Stu");
    }
}
