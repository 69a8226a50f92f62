/*
 * Robolectric tests drive the teacher's small-class screen against a fresh LiveRoom rule, which
 * supplies room members, media clients and a console. Each test enters through
 * QXCClassEntryHelper.startTeaLiveClass, then acts as other room members and checks what those
 * members receive and what the screen shows. The first test covers the member list, hands up and
 * microphone control. The second covers remote video views and where they sit over the whiteboard.
 * The third checks that leaving while the media server list is held adds no media connection.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavo.classmedialib.jrtc.JWebRtcClient;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MediaPart;
import standin.StandInRule;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.text;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static org.junit.Assert.assertEquals;

/**
 * The qualifiers fix a 1280x720 dp mdpi screen, so the player and whiteboard positions compared
 * below are laid out at that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class TeaClassMainActivityTest {

    /**
     * A new LiveRoom per test: members, media, console requests and held server lines all go
     * through this rule.
     */
    @Rule
    public LiveRoom room = new LiveRoom();

    /** The teacher's small class, as the teacher's entry opens it, once in the room. */
    private TeaClassMainActivity enter() {
        return entered().get();
    }

    /**
     * Starts the teacher entry from room.caller() for room S1 and takes the TeaClassMainActivity
     * it opened. It returns only once the online-count text starts with "在线", so a test's first
     * step runs after the screen has shown the member count.
     */
    private ActivityController<TeaClassMainActivity> entered() {
        QXCClassParams params = new QXCClassParams(token(1, 0, "S1", 1), "Tea");
        params.isPaas = false;
        QXCClassEntryHelper.startTeaLiveClass(room.caller(), params);
        ActivityController<TeaClassMainActivity> screen = room.opened(TeaClassMainActivity.class);
        until("the member count", () -> text(screen.get(), R.id.onlinenum_tv).startsWith("在线"));
        return screen;
    }

    /** The teacher's room id, as the member list a member was given names it. */
    static long teacherId(Member member) {
        // Reads the first "userid: N usertype: 1" entry from the userListNotify text the member
        // waited for. find() is not checked, so group(1) throws IllegalStateException when no
        // entry matches.
        Matcher matcher = Pattern.compile("userid: (\\d+) usertype: 1").matcher(member.await("userListNotify"));
        matcher.find();
        return Long.parseLong(matcher.group(1));
    }

    /** The text of a view of a row of the list, or null while the row is not laid out. */
    static String cell(RecyclerView list, int position, int id) {
        // findViewByPosition gives null for a row not laid out, so callers poll cell() inside
        // until() instead of reading it once.
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTeacherSeesTheMembersLetsHandsUpAndOpensAndMutesAStudentsMicrophone() {
        TeaClassMainActivity activity = enter();
        Member stu = room.member("Stu", token(2, 0, "S1", 0));
        Member late = room.member("Late", token(3, 0, "S1", 0));
        long teacherId = teacherId(stu);
        activity.findViewById(R.id.manager_btn).performClick();
        // Opens the manager panel and then its user tab, whose RecyclerView lists the students.
        activity.findViewById(R.id.user_manager_btn1).performClick();
        RecyclerView list = activity.findViewById(R.id.biguserlist_recycler);
        // Late is row 1 once both students are listed. Releasing Late's connection must drop the
        // adapter to one row, so row 0 below is Stu.
        until("two students", () -> "Late".equals(cell(list, 1, R.id.biguser_name_tv)));
        late.connect.release();
        until("one student", () -> list.getAdapter().getItemCount() == 1);

        // Opening hands-up must reach Stu as a userStatusList holding the teacher at status 1 and
        // Stu. Stu then raises a hand with userStatusRq(1), and its name gains "（举手）".
        activity.findViewById(R.id.open_handup_btn).performClick();
        stu.await("userStatusList [user_id: " + teacherId + " status: 1, user_id: " + stu.id + "]");
        stu.connect.userStatusRq(1);
        until("the hand", () -> "Stu（举手）".equals(cell(list, 0, R.id.biguser_name_tv)));

        // Tapping Stu's audio button sends userMediaOpRq from teacher to Stu with "1 0". The test
        // answers with roomUserMediaMgrRs before waiting for the button to read "关麦". The video
        // button still reads "开视频".
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.biguser_audio_btn).performClick();
        stu.await("userMediaOpRq " + teacherId + " " + stu.id + " 1 0");
        stu.connect.roomUserMediaMgrRs("" + stu.id, 0, 1);
        until("the microphone open", () -> "关麦".equals(cell(list, 0, R.id.biguser_audio_btn)));
        assertEquals("开视频", cell(list, 0, R.id.biguser_video_btn));
        // The switch-all button sends the same request for Stu with "0 0".
        activity.findViewById(R.id.switch_all_mic_btn).performClick();
        stu.await("userMediaOpRq " + teacherId + " " + stu.id + " 0 0");
    }

    @Test
    public void theVideosOfMembersWhoseMediaIsUpAreWatchedPlacedAndDropped() throws Exception {
        // Taken before entering the room. Each video wait below also needs speaker above 1000.
        AtomicInteger speaker = room.speaker();
        TeaClassMainActivity activity = enter();
        Member stu = room.member("Stu", token(2, 0, "S1", 0));
        // Stu must see the teacher publishing both video and audio. The teacher's own view is the
        // first child of video_layout.
        stu.await("mediaSubUserNotify [userid: " + teacherId(stu) + " video: 1 audio: 1]");
        ViewGroup videos = activity.findViewById(R.id.video_layout);
        until("the teacher's own video", () -> videos.getChildCount() == 1);

        // Publishing Stu's media in S1 must add a second view and lift speaker past 1000.
        JWebRtcClient stuMedia = room.media(stu, "S1");
        until("the student's video and sound", () -> videos.getChildCount() == 2 && speaker.get() > 1000);
        // The console places Stu at x 0.5, y 0.5, w 0.25, h 0.25 of the board. For a board at y
        // 100 that is 600 high and 800 wide, the player's top is 100 + 300 = 400 and its width is
        // 200.
        room.console("/room/videopos?room=S1&user=" + stu.id + "&x=0.5&y=0.5&w=0.25&h=0.25");
        View player = activity.getRtcVideoPlayer("" + stu.id);
        until("on the board", () -> player.getTop() == activity.wbSize.getY() + activity.wbSize.getH() / 2);
        assertEquals(activity.wbSize.getW() / 4, player.getWidth());
        // Reset moves the player back above the board, with its bottom on the board's top edge.
        activity.findViewById(R.id.reset_video_pos_btn).performClick();
        until("back in the row", () -> player.getBottom() == activity.wbSize.getY());

        stuMedia.openLocalMedia(false, false, true);
        // After Stu's media goes down, its view is dropped. Setting speaker to -1 stops the
        // earlier level from passing the next wait.
        stu.connect.SourceMediaUpNotify(0);
        until("the student's video gone", () -> videos.getChildCount() == 1);
        speaker.set(-1);
        stuMedia.openLocalMedia(true, true, false);
        until("watched again", () -> videos.getChildCount() == 2 && speaker.get() > 1000);
    }

    @Test
    public void aTeacherLeavingBeforeTheMediaListAnswersJoinsNoChannel() throws Exception {
        // The student joins media first, so MediaPart holds exactly one connection before the
        // teacher arrives.
        Member stu = room.member("Stu", token(2, 0, "S1", 0));
        room.media(stu, "S1");
        until("the student's media", () -> stu.find("onConnectSuccess") != null);
        // Requests on the "mgsvr" line are held on this latch while the screen is entered and
        // destroyed. After letGo, the count must still be one, so the teacher joined no channel.
        CountDownLatch list = room.holdLines("mgsvr");
        entered().pause().stop().destroy();
        StandInRule.letGo(list);
        assertEquals(1, room.server.part(MediaPart.class).connections());
    }
}
