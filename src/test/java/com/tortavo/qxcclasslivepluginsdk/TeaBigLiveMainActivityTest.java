/*
 * Drives TeaBigLiveMainActivity as the teacher of a large live class against the room, chat, board
 * and drive servers the LiveRoom rule runs. Other members connect as raw room, board or chat
 * clients, whose received calls are kept as text events. Each test opens the screen through enter
 * or room.open and acts on it by clicking views. Results are waited for with until, which advances
 * the main looper's clock between checks, because the screen's work finishes on later passes. The
 * console and server parts set room state, such as capacity or a slave room, and start server-side
 * actions.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jqh.jmedia.laifeng.ui.CameraLivingView;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import roomusermsg.Roomusermsg;
import standin.CloudDrivePart;
import standin.RoomPart;
import standin.StandInRule;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.barrage;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.playable;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.tap;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.text;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class TeaBigLiveMainActivityTest {

    @Rule
    public LiveRoom room = new LiveRoom();

    /** Opens the screen and waits for the room's member count. */
    private TeaBigLiveMainActivity enter(String token) {
        TeaBigLiveMainActivity activity = room.open(TeaBigLiveMainActivity.class, token, "Tea").get();
        // startsWith rather than equals, so the wait passes whatever count the room reports.
        until("the member count", () -> text(activity, R.id.onlinenum_tv).startsWith("在线"));
        return activity;
    }

    /**
     * Reads the name cell of each adapter item and writes ? where the cell gives null, so the
     * whole list compares as one string such as [Stu, Late].
     */
    private static String names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String name = TeaClassMainActivityTest.cell(list, i, textId);
            names.add(name == null ? "?" : name);
        }
        return names.toString();
    }

    @Test
    public void theTeacherEntersPushesAndLeavesReleasingEverything() {
        // The controller is kept so the test can run the screen to destroy itself after the back
        // button.
        ActivityController<TeaBigLiveMainActivity> screen = room.open(TeaBigLiveMainActivity.class, token(1, 1, "L1", 1), "Tea");
        TeaBigLiveMainActivity activity = screen.get();
        until("the room info", () -> text(activity, R.id.title).equals("L1"));
        CameraLivingView camera = activity.findViewById(R.id.cameraliveing_view);
        until("the push", () -> camera.getLivingUrl() != null);
        assertTrue(camera.getLivingUrl(), camera.getLivingUrl().matches("rtmp://127.0.0.1:1935/push1/video/liveTeacher_g1_4C31_\\d+"));
        Member student = room.member("Stu", token(2, 1, "L1", 0));
        String up = student.await("teacherUpMediaBC");
        assertTrue(up, up.startsWith("teacherUpMediaBC 2 " + camera.getLivingUrl().substring(camera.getLivingUrl().lastIndexOf('/') + 1)));
        assertTrue(camera.isPushAudio() && camera.isPushVideo());
        until("the chat member", () -> room.inChat("L1") == 1);
        Member board = room.board("Stu", token(2, 1, "L1", 0));

        // Clicking back only marks the screen finishing; the lifecycle is then run to destroy so
        // the leave messages, the chat logout and the end of the push can be checked.
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        student.await("liveClassUserOutNotify");
        student.await("teacherDownMediaBC");
        until("the chat left", () -> room.inChat("L1") == 0);
        board.await("userOutNotify 1");
        assertNull(camera.getLivingUrl());
    }

    @Test
    public void refusedEntriesEndTheScreen() {
        // This hand-written token is refused at entry, ending the screen with the no_power_enter
        // toast.
        TeaBigLiveMainActivity shortToken = room.open(TeaBigLiveMainActivity.class, "key|g1|1700000000|1|1", "Tea").get();
        until("no power", shortToken::isFinishing);
        assertEquals(shortToken.getString(R.string.no_power_enter), ShadowToast.getTextOfLatestToast());

        // Another teacher in L3 kicks the screen's user; kickoutUserRs 0 0 with that id confirms
        // it, and a later entry with the same token is then refused with login_limit.
        Member other = room.member("Tea2", token(9, 1, "L3", 1));
        enter(token(1, 1, "L3", 1));
        long id = Long.parseLong(other.await("liveClassUserInNotify").split(" ")[1]);
        other.connect.kickoutUserRq("" + other.id, "" + id);
        other.await("kickoutUserRs 0 0 " + id);
        TeaBigLiveMainActivity kicked = room.open(TeaBigLiveMainActivity.class, token(1, 1, "L3", 1), "Tea").get();
        until("kicked", kicked::isFinishing);
        assertEquals(kicked.getString(R.string.login_limit), ShadowToast.getTextOfLatestToast());

        // With capacity 1 the student joining first fills L4, so the teacher's entry fails and the
        // toast carries the server's reason.
        room.server.part(RoomPart.class).capacity = 1;
        room.member("Stu", token(2, 1, "L4", 0));
        TeaBigLiveMainActivity full = room.open(TeaBigLiveMainActivity.class, token(1, 1, "L4", 1), "Tea").get();
        until("full", full::isFinishing);
        assertEquals("进入教室失败:the room is full", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMemberListFollowsTheRoomAndBansAndSendsOut() {
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        Member stu = room.member("Stu", token(2, 1, "L1", 0));
        Member late = room.member("Late", token(3, 1, "L1", 0));
        // The count of three includes the teacher, while the list below shows only the two
        // students, in join order.
        until("three members", () -> text(activity, R.id.onlinenum_tv).equals("在线3人"));
        activity.findViewById(R.id.manager_btn).performClick();
        activity.findViewById(R.id.user_manager_btn).performClick();
        RecyclerView list = activity.findViewById(R.id.biguserlist_recycler);
        until("two students", () -> names(list, R.id.biguser_name_tv).equals("[Stu, Late]"));
        assertEquals("学生（2）", text(activity, R.id.usernum_tv));

        // Releasing Late's connection is a leave, and the list must drop that row.
        late.connect.release();
        until("one student", () -> names(list, R.id.biguser_name_tv).equals("[Stu]"));
        View row = list.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.biguser_chat_btn).performClick();
        // The chat button bans the student, who hears userChatMgr with the teacher's id, its own
        // id and 0; the teacher's id is read from that event and the button's label then switches.
        long teacherId = Long.parseLong(stu.await("userChatMgr").split(" ")[1]);
        assertEquals("userChatMgr " + teacherId + " " + stu.id + " 0", stu.find("userChatMgr"));
        assertEquals("解除禁言", ((TextView) row.findViewById(R.id.biguser_chat_btn)).getText().toString());
        row.findViewById(R.id.biguser_kick_btn).performClick();
        // The kick reaches the student as KickoutUserRq with the teacher's and student's ids, and
        // the student's row goes.
        stu.await("KickoutUserRq " + teacherId + " " + stu.id);
        until("no students", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void chatReachesThePanelAndTheBarrageUntilDanmuIsOff() {
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        List<String> heard = new CopyOnWriteArrayList<>();
        ChatClient stu = room.chat("Stu", token(2, 1, "L1", 0), heard);
        // The student sends only once both are logged in to chat room L1.
        until("both in the chat", () -> room.inChat("L1") == 2);

        // barrage records only lines added from now on, so it is set before the first message.
        List<String> ran = barrage(activity);
        stu.sendMsg(1, "hello");
        until("the barrage", () -> ran.contains("Stu: hello"));
        activity.findViewById(R.id.chat_btn).performClick();
        TextView input = activity.findViewById(R.id.chat_edit_et);
        input.setText("welcome");
        activity.findViewById(R.id.chat_send_btn).performClick();
        // The screen sends its text as JSON with type 1 and the txt field, and the student hears
        // it under the teacher's name.
        until("the student hears", () -> heard.contains("Tea:{\"type\":1,\"content\":{\"txt\":\"welcome\"}}"));

        ((Switch) activity.findViewById(R.id.switch_danmu)).setChecked(false);
        stu.sendMsg(1, "again");
        RecyclerView shown = activity.findViewById(R.id.chat_recyclerview);
        until("the panel shows three", () -> shown.getAdapter().getItemCount() == 3);
        assertEquals("[Stu: hello, Tea: welcome]", ran.toString());
    }

    /** The media types of the teacher's pushes a member was told of, in order. */
    private static List<String> pushes(Member member) {
        List<String> types = new ArrayList<>();
        for (String e : member.events) {
            // The type is the first argument, so a member told 2 and then 5 gives [2, 5].
            if (e.startsWith("teacherUpMediaBC")) types.add(e.split(" ")[1]);
        }
        return types;
    }

    @Test
    public void theMediaSwitchesAndTheLineRepublishWithTheirType() {
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        Member stu = room.member("Stu", token(2, 1, "L1", 0));
        until("the first push", () -> pushes(stu).size() == 1);
        CameraLivingView camera = activity.findViewById(R.id.cameraliveing_view);
        View micTip = activity.findViewById(R.id.mictip_layout);

        // Each mic or camera switch republishes, and pushes gains the new type: mic off gives 5
        // with the mic tip shown and no audio pushed, mic on gives 2.
        activity.findViewById(R.id.switch_mic_btn).performClick();
        until("video only", () -> pushes(stu).size() == 2);
        assertEquals(View.VISIBLE, micTip.getVisibility());
        assertFalse(camera.isPushAudio());
        activity.findViewById(R.id.openmic_btn).performClick();
        until("the mic again", () -> pushes(stu).size() == 3);
        assertEquals(View.GONE, micTip.getVisibility());

        activity.findViewById(R.id.switch_mic_btn).performClick();
        until("video only", () -> pushes(stu).size() == 4);
        activity.findViewById(R.id.switch_camera_btn).performClick();
        // With the mic already off, switching the camera off leaves nothing to push, so the push
        // URL clears and the last event is teacherDownMediaBC rather than a new type.
        until("nothing pushed", () -> camera.getLivingUrl() == null && stu.events.get(stu.events.size() - 1).startsWith("teacherDownMediaBC"));
        // The camera back on with the mic still off republishes as 5, so the types read 2, 5, 2,
        // 5, 5.
        activity.findViewById(R.id.switch_camera_btn).performClick();
        until("the camera again", () -> pushes(stu).size() == 5);
        assertEquals("[2, 5, 2, 5, 5]", pushes(stu).toString());

        // Choosing the second line in the switcher stores line2 and republishes on the push2 path.
        activity.findViewById(R.id.lines_switch_btn).performClick();
        tap(activity.findViewById(R.id.switchline_recycler), 1);
        until("the second line", () -> pushes(stu).size() == 6);
        assertEquals("line2", XYPreference.getSelectMediaLine());
        assertTrue(camera.getLivingUrl(), camera.getLivingUrl().startsWith("rtmp://127.0.0.1:1935/push2/video/"));
    }

    @Test
    public void documentsGoOnTheBoardAndSharedMediaPlaysInStep() {
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        Member stu = room.member("Stu", token(2, 1, "L1", 0));
        RecyclerView files = activity.findViewById(R.id.doc_recyclerview);
        activity.findViewById(R.id.doc_manager_btn).performClick();
        // The drive shows two entries at its top; tapping the first opens a folder of three, and
        // the second of those is picked after its URL is made playable.
        until("the drive", () -> files.getAdapter().getItemCount() == 2);
        tap(files, 0);
        until("the folder", () -> files.getAdapter().getItemCount() == 3);
        tap(files, 1);
        playable("http://127.0.0.1/files/song.mp3");
        activity.findViewById(R.id.doc_ok_btn).performClick();
        View media = activity.findViewById(R.id.main_play_media);
        until("the media", () -> media.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.play_media_play).performClick();
        String start = stu.await("mediaPlayStart");
        // mediaPlayStart carries the media type, the URL and the start position 0, then further
        // fields.
        assertTrue(start, start.startsWith("mediaPlayStart audio http://127.0.0.1/files/song.mp3 0 "));
        // The student's pause at 5000 ms is followed by the screen's player, which moves to that
        // position.
        stu.connect.mediaPlayPause("audio", 5000, "http://127.0.0.1/files/song.mp3", 60000, "song.mp3");
        until("paused at 5 s", () -> ((PlayMediaView) media).getCurPostion() == 5000);
        activity.findViewById(R.id.play_media_close).performClick();
        // Closing the media sends mediaPlayStop at the position the pause left, 5000.
        stu.await("mediaPlayStop audio 5000");
        assertEquals(View.GONE, media.getVisibility());

        CloudDrivePart drive = room.server.part(CloudDrivePart.class);
        Member board = room.board("Stu", token(2, 1, "L1", 0));
        View teacherBoard = activity.findViewById(R.id.biglive_kooClassBoardSDKView);
        // The same document is chosen twice; each time the board shows it and the board member
        // hears docShowBC 2 0001, yet the drive records a single selection with docid 2.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.doc_manager_btn).performClick();
            until("the drive", () -> files.getAdapter().getItemCount() == 2);
            tap(files, 1);
            activity.findViewById(R.id.doc_ok_btn).performClick();
            until("the document on the board", () -> teacherBoard.findViewById(
                    com.tortavo.classwhiteboardview.R.id.imageRecycle) != null);
            board.await("docShowBC 2 0001");
        }
        assertEquals(1, drive.selected.size());
        assertEquals("2", drive.selected.get(0).getString("docid"));
    }

    @Test
    public void graffitiLotteryAndTopTipsReachTheScreen() throws Exception {
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        Member stu = room.member("Stu", token(2, 1, "L1", 0));
        activity.findViewById(R.id.manager_btn).performClick();
        // The graffiti button toggles: the first click sends graffitiBC and its label switches,
        // the second sends graffitiStop and the label switches back.
        activity.findViewById(R.id.graffiti_btn).performClick();
        stu.await("graffitiBC");
        until("the graffiti on", () -> text(activity, R.id.graffiti_btn).equals("关闭涂鸦板"));
        activity.findViewById(R.id.graffiti_btn).performClick();
        stu.await("graffitiStop");
        until("the graffiti off", () -> text(activity, R.id.graffiti_btn).equals("打开涂鸦板"));
        // The online count goes from two to three and back as Late joins and its connection is
        // released.
        Member late = room.member("Late", token(3, 1, "L1", 0));
        until("the late student counted", () -> text(activity, R.id.onlinenum_tv).equals("在线3人"));
        late.connect.release();
        until("the late student gone", () -> text(activity, R.id.onlinenum_tv).equals("在线2人"));

        // The console starts a lottery for one winner in L1; its answer is expected back in the
        // lotteryStop the screen sends.
        String lottery = room.console("/room/lottery?room=L1&count=1");
        View card = activity.findViewById(R.id.redbad_result_view);
        until("the winners", () -> card.getVisibility() == View.VISIBLE);
        // Stu is the only student in the room, so the single winner shown is Stu.
        assertEquals("Stu", text(activity, R.id.redbad_users_tv));
        activity.findViewById(R.id.redbad_stop_btn).performClick();
        stu.await("lotteryStop " + lottery + " 0");
        until("the card goes", () -> card.getVisibility() == View.GONE);

        // The top tip's content is URL-encoded JSON with text and a link; the screen shows the
        // text and the tip button, and the link opens a dialog.
        room.console("/room/toptip?room=L1&id=7&content=" + URLEncoder.encode(
                "{\"content\":\"Quiz at ten\",\"url\":\"http://127.0.0.1/quiz\"}", "UTF-8"));
        View tip = activity.findViewById(R.id.topTipView);
        until("the tip", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("Quiz at ten", text(activity, R.id.toptip_content_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toptip_btn).getVisibility());
        activity.findViewById(R.id.toptip_link_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Deleting tip 7 hides both the tip and its button.
        room.console("/room/toptipdel?room=L1&id=7");
        until("the tip goes", () -> tip.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.toptip_btn).getVisibility());
    }

    @Test
    public void aSlaveRoomFollowsTheMasterTeacherAndConfirmsSync() {
        // S1 is described with M1 as its master, so the teacher entering S1 shows M1's board in
        // place of its own and does not push while M1's teacher streams.
        room.server.part(RoomPart.class).describe("S1", "Slave lesson", "M1");
        Member master = room.member("Master", token(8, 5, "M1", 1));
        TeaBigLiveMainActivity activity = enter(token(1, 5, "S1", 1));
        View masterBoard = activity.findViewById(R.id.biglive_masterkooClassBoardSDKView);
        until("the master's board", () -> masterBoard.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.biglive_kooClassBoardSDKView).getVisibility());
        assertEquals("主教室老师Master进入教室", ShadowToast.getTextOfLatestToast());

        playable("rtmp://127.0.0.1:1935/pull1/video/liveTeacher_m");
        master.connect.teacherUpMediaBC(2, "liveTeacher_m", "Master");
        View player = activity.findViewById(R.id.liveplayerView);
        until("the master's stream", () -> player.getVisibility() == View.VISIBLE);
        assertEquals("Master", text(activity, R.id.username_tv));
        CameraLivingView camera = activity.findViewById(R.id.cameraliveing_view);
        assertNull(camera.getLivingUrl());

        // masterTeacherEnterSyncRs 1 brings up the sync control; tapping sync sends
        // masterTeacherLeaveSyncRq with the screen's name and hides the control.
        master.connect.masterTeacherEnterSyncRs(1);
        View sync = activity.findViewById(R.id.class_controltool_view);
        until("the sync request", () -> sync.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.sync_btn).performClick();
        master.await("masterTeacherLeaveSyncRq Tea");
        assertEquals(View.GONE, sync.getVisibility());

        // When the master teacher leaves, the screen goes back to its own board and its own push,
        // hides the master's stream and toasts the exit.
        master.connect.release();
        until("the own board and push", () -> masterBoard.getVisibility() == View.GONE && camera.getLivingUrl() != null);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals("主教室老师Master退出教室", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenAnswersDiagnosticsAndEndsOnADuplicateLogin() throws Exception {
        Member stu = room.member("Stu", token(2, 1, "L1", 0));
        TeaBigLiveMainActivity activity = enter(token(1, 1, "L1", 1));
        CameraLivingView camera = activity.findViewById(R.id.cameraliveing_view);
        until("the push", () -> camera.getLivingUrl() != null);
        // The screen's user id is read from what the student hears, because the console addresses
        // that user.
        String id = stu.await("liveClassUserInNotify").split(" ")[1];
        room.console("/room/trans?room=L1&user=" + id + "&type=1&message=report");
        List<Roomusermsg.RoomTransMessage> answers = room.server.part(RoomPart.class).transAnswers;
        until("the answer", () -> answers.size() == 1);
        assertEquals(1000, answers.get(0).getType());
        JSONObject report = JSON.parseObject(answers.get(0).getMessage());
        assertEquals(camera.getLivingUrl(), report.getString("rtmpPush"));
        for (String proxy : new String[]{"mainproxy", "chatproxy", "wbproxy"}) {
            assertTrue(report.toJSONString(), report.getString(proxy).matches("127\\.0\\.0\\.1:\\d+"));
        }

        // A second login with the same teacher token ends the screen with the
        // duplicate_login_kickout toast.
        room.member("Tea", token(1, 1, "L1", 1));
        until("the kick", activity::isFinishing);
        assertEquals(activity.getString(R.string.duplicate_login_kickout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTeacherLeavingBeforeTheServerListsAnswerJoinsNothing() throws Exception {
        Member board = room.board("Stu", token(2, 1, "L1", 0));
        // The room, chat and board servers hold their answers, so the screen is destroyed before
        // any list comes; once they are let go, no room connection, chat login or board
        // userInNotify may remain.
        CountDownLatch lists = room.holdLines("trproxy", "tchatsvr", "twbproxy");
        room.open(TeaBigLiveMainActivity.class, token(1, 1, "L1", 1), "Tea").pause().stop().destroy();
        StandInRule.letGo(lists);
        assertEquals(0, room.roomConnections());
        assertEquals(0, room.inChat("L1"));
        assertNull(board.find("userInNotify"));
    }
}
