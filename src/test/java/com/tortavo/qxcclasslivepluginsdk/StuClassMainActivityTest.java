/*
 * Follows a student in StuClassMainActivity through small class S2. The teacher member publishes
 * media before the screen opens, so the screen shows one video and plays sound. The teacher then
 * lets hands go up and sees the student's raised hand in userStatusList. It opens and closes the
 * student's camera and microphone with userMediaOpRq, and the video layout gains the student's own
 * view as a second child and then loses it.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.view.View;
import android.view.ViewGroup;

import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class StuClassMainActivityTest {

    @Rule
    public LiveRoom room = new LiveRoom();

    @Test
    public void theStudentWatchesTheTeacherRaisesAHandAndPublishesAsTheTeacherAsks() {
        // The speaker listener goes in before any media so the first sound is caught; it reads -1
        // until then, and the wait below needs a loudest sample above 1000, so silence alone does
        // not pass.
        AtomicInteger speaker = room.speaker();
        Member tea = room.member("Tea", token(1, 0, "S2", 1));
        room.media(tea, "S2");
        QXCClassEntryHelper.startStuLiveClass(room.caller(), new QXCClassParams(token(2, 0, "S2", 0), "Stu"));
        StuClassMainActivity activity = room.opened(StuClassMainActivity.class).get();
        // The student's id is the first argument of the userInNotify the teacher hears.
        long stuId = Long.parseLong(tea.await("userInNotify").split(" ")[1]);
        ViewGroup videos = activity.findViewById(R.id.video_layout);
        until("the teacher's video and sound", () -> videos.getChildCount() == 1 && speaker.get() > 1000);

        View hand = activity.findViewById(R.id.handup_view);
        assertEquals(View.GONE, hand.getVisibility());
        tea.connect.userStatusRq(1);
        until("hands may go up", () -> hand.getVisibility() == View.VISIBLE);
        hand.performClick();
        // After the tap the list holds the teacher, then the student, each with status 1.
        tea.await("userStatusList [user_id: " + tea.id + " status: 1, user_id: " + stuId + " status: 1]");

        tea.connect.userMediaOpRq("" + tea.id, "" + stuId, 1, 1);
        tea.await("userMediaOpBC " + stuId + " 1 1");
        tea.await("mediaSubUserNotify [userid: " + tea.id + " video: 1 audio: 1, userid: " + stuId + " video: 1 audio: 1]");
        until("its own video", () -> videos.getChildCount() == 2);
        // Closing both video and audio of the student is broadcast as userMediaOpBC with 0 0, and
        // its own view is removed.
        tea.connect.userMediaOpRq("" + tea.id, "" + stuId, 0, 0);
        tea.await("userMediaOpBC " + stuId + " 0 0");
        until("its own video gone", () -> videos.getChildCount() == 1);
    }
}
