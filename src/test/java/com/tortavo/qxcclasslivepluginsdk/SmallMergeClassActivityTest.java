/*
 * Checks that SmallMergeClassActivity takes the student or the teacher role from the
 * QXCClassEntryHelper entry that starts it, all within room G1. A teacher member and a student
 * member connect first. The screen started as a student must show the hand-up control once that
 * teacher sends userStatusRq. The screen started as a teacher must list the student and send a
 * media request for the student when its video button is tapped.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.support.v7.widget.RecyclerView;

import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static com.tortavo.qxcclasslivepluginsdk.TeaClassMainActivityTest.cell;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class SmallMergeClassActivityTest {

    @Rule
    public LiveRoom room = new LiveRoom();

    @Test
    public void theMergedClassTakesTheRoleItsEntryGives() {
        Member tea = room.member("Tea", token(1, 7, "G1", 1));
        Member stu = room.member("Stu", token(2, 7, "G1", 0));
        // The entry only starts the screen from the caller activity; room.opened then takes the
        // started intent and builds it, so the entry has to run first.
        QXCClassEntryHelper.startMergeStuLiveClass(room.caller(), new QXCClassParams(token(3, 7, "G1", 0), "Stu3"));
        ActivityController<SmallMergeClassActivity> asStudent = room.opened(SmallMergeClassActivity.class);
        tea.connect.userStatusRq(1);
        until("hands may go up", () -> asStudent.get().findViewById(R.id.handup_view).isShown());
        // The student screen is ended here so the teacher screen opened next is the only one left;
        // the rule's release skips it later because it is already destroyed.
        asStudent.pause().stop().destroy();

        QXCClassEntryHelper.startMergeTeaLiveClass(room.caller(), new QXCClassParams(token(4, 7, "G1", 1), "Tea4"));
        SmallMergeClassActivity asTeacher = room.opened(SmallMergeClassActivity.class).get();
        asTeacher.findViewById(R.id.user_manager_btn1).performClick();
        RecyclerView list = asTeacher.findViewById(R.id.biguserlist_recycler);
        // The list fills from the room over later looper passes, so row 1 is waited for by its
        // name cell before its button is tapped.
        until("the members", () -> "Stu".equals(cell(list, 1, R.id.biguser_name_tv)));
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.biguser_video_btn).performClick();
        String asked = stu.await("userMediaOpRq");
        // The student hears userMediaOpRq with an id, its own id, then 0 and 1.
        assertTrue(asked, asked.matches("userMediaOpRq \\d+ " + stu.id + " 0 1"));
    }
}
