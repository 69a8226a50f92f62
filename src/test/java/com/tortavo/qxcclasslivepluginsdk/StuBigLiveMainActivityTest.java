/*
 * Runs StuBigLiveMainActivity as a student of room L1 against the room and chat servers of the
 * LiveRoom rule. In the first test a teacher member and a teacher chat client join before the
 * screen opens. The teacher's stream then shows and hides on teacherUpMediaBC and
 * teacherDownMediaBC, and chat flows both ways through the barrage and the input. A chat ban and a
 * kick end the screen with the login_limit toast. The second test holds the room server's answers
 * while the screen opens and closes, and checks that no room connection is left once they are let
 * go.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.view.View;
import android.widget.TextView;

import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.StandInRule;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.barrage;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.playable;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.text;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class StuBigLiveMainActivityTest {

    @Rule
    public LiveRoom room = new LiveRoom();

    @Test
    public void theStudentWatchesTheTeacherChatsAndIsSentOut() {
        Member teacher = room.member("Tea", token(1, 1, "L1", 1));
        List<String> heard = new CopyOnWriteArrayList<>();
        ChatClient teacherChat = room.chat("Tea", token(1, 1, "L1", 1), heard);
        StuBigLiveMainActivity activity = room.open(StuBigLiveMainActivity.class, token(2, 1, "L1", 0), "Stu").get();
        until("the room info", () -> text(activity, R.id.title).equals("L1"));
        // The student's id is the first argument of the liveClassUserInNotify the teacher hears;
        // the ban and the kick below address it.
        long studentId = Long.parseLong(teacher.await("liveClassUserInNotify").split(" ")[1]);

        // The pull URL is made playable before the broadcast, so the player can open it when
        // teacherUpMediaBC arrives.
        playable("rtmp://127.0.0.1:1935/pull1/video/liveTeacher_t");
        teacher.connect.teacherUpMediaBC(2, "liveTeacher_t", "Tea");
        View player = activity.findViewById(R.id.liveplayerView);
        until("the teacher's stream", () -> player.getVisibility() == View.VISIBLE);
        assertEquals("Tea", text(activity, R.id.username_tv));
        teacher.connect.teacherDownMediaBC("liveTeacher_t");
        until("the stream stops", () -> player.getVisibility() == View.GONE);

        // The teacher sends only once both clients are logged in to chat room L1, so the screen is
        // in the room to receive the message.
        until("both in the chat", () -> room.inChat("L1") == 2);
        List<String> ran = barrage(activity);
        teacherChat.sendMsg(1, "hello");
        until("the barrage", () -> ran.contains("Tea: hello"));
        activity.findViewById(R.id.chatdamu_root).performClick();
        activity.findViewById(R.id.sendchat_btn).performClick();
        ((TextView) activity.findViewById(R.id.chat_edit_et)).setText("hi");
        activity.findViewById(R.id.chat_send_btn).performClick();
        // The teacher hears the student's text as the JSON body the screen sends, after the
        // sender's name.
        until("the teacher hears", () -> heard.contains("Stu:{\"type\":1,\"content\":{\"txt\":\"hi\"}}"));

        teacher.connect.userChatMgr("" + teacher.id, "" + studentId, false);
        until("chat banned", () -> text(activity, R.id.chattip_tv).equals("聊天已禁止"));
        teacher.connect.kickoutUserRq("" + teacher.id, "" + studentId);
        until("sent out", activity::isFinishing);
        assertEquals(activity.getString(R.string.login_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStudentLeavingBeforeTheRoomListAnswersJoinsNoRoom() throws Exception {
        // holdLines keeps back the trproxy answers, so the screen is destroyed before it learns
        // the room list.
        CountDownLatch list = room.holdLines("trproxy");
        room.open(StuBigLiveMainActivity.class, token(2, 1, "L1", 0), "Stu").pause().stop().destroy();
        StandInRule.letGo(list);
        assertEquals(0, room.roomConnections());
    }
}
