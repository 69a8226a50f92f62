/*
 * Drives the course tab as a student and as a teacher through App and Tabs, checking the screens
 * against the SchoolPart data of the rule's server. It covers a course's lessons and entering a
 * live one, the expired-course toggle, temporary rooms (creating them, sharing one by phone, the
 * daily limit of three, entering), a room shared with a student, and the refresh spinner when the
 * room list fails. Entering a class is checked through the serialized QXCClassParams in the intent
 * the app starts; TokenParse reads the live id and type from its token. The last test calls
 * TempClassUtils.checkUpdate directly.
 */
package com.tortavo.classmainsdk;

import android.app.Activity;
import android.widget.TextView;

import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailActivity;
import com.tortavo.classmainsdk.fragment.course.temproom.RoomTempActivity;
import com.tortavo.classmainsdk.fragment.course.temproom.TempClassUtils;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.StuBigLiveMainActivity;
import com.tortavo.qxcclasslivepluginsdk.StuClassMainActivity;
import com.tortavo.qxcclasslivepluginsdk.TeaClassMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Await;
import standin.SchoolPart;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course tab: courses and their lessons, expired courses, temporary rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CourseTest {

    @Rule
    public AppRule standIn = new AppRule();

    /**
     * standIn is declared first, so its App already exists when this initializer runs.
     */
    private final App app = standIn.app;
    private SchoolPart school;

    @Before
    public void setUp() {
        school = standIn.server.part(SchoolPart.class);
    }

    /**
     * Casts to TextView, so the id has to name a TextView or a subclass of it.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourseOpensWithItsLessonsAndALiveOneIsEntered() {
        // The flag is true in the tests that act as the teacher and false in the student ones.
        Activity main = Tabs.signIn(app, false);
        Tabs.open(main, "课程");
        Tabs.row(main, "高一数学").performClick();
        Activity detail = app.next(main);
        assertTrue(detail instanceof CourseDetailActivity);
        assertEquals("1/3", text(detail, R.id.coursedetail_title_count));
        Tabs.row(detail, "第1课 集合");
        // The three lesson states all appear in the list at the same time.
        assertTrue(App.texts(detail).containsAll(java.util.Arrays.asList("回看", "直播中", "即将上课")));

        // The class button is tapped on the second lesson row, and lessons.get(1) is that same
        // second lesson; its id must be the live id in the token of the started student live
        // activity.
        Tabs.tap(Tabs.row(detail, "第2课 函数"), R.id.class_btn);
        QXCClassParams params = (QXCClassParams) Tabs.started(StuBigLiveMainActivity.class).getSerializableExtra("qxcclass");
        assertEquals(school.courses.get("21").lessons.get(1).id, TokenParse.getLiveId(params.getToken()));
    }

    @Test
    public void theExpiredToggleShowsTheEndedCoursesAlone() {
        Activity main = Tabs.signIn(app, true);
        Tabs.open(main, "课程");
        Tabs.row(main, "高一数学");
        // Before the toggle, the list shows the current course next to the temporary-room entry.
        assertTrue(App.texts(main).contains("15分钟课堂"));
        App.tap(main, R.id.timeoutClass_iv);
        Tabs.row(main, "物理实验");
        assertEquals("过期课程", text(main, R.id.class_title_tv));
        // The text just after the course name is taken as its count, which relies on texts
        // returning views in layout order.
        assertEquals("1/1", App.texts(main).get(App.texts(main).indexOf("物理实验") + 1));
        // After the toggle only ended courses remain; both the current course and the room entry
        // are gone.
        assertFalse(App.texts(main).contains("高一数学"));
        assertFalse(App.texts(main).contains("15分钟课堂"));
    }

    @Test
    public void aTeacherOpensTemporaryRoomsSharesOneByPhoneAndEntersIt() {
        Activity main = Tabs.signIn(app, true);
        Tabs.open(main, "课程");
        Tabs.row(main, "15分钟课堂").performClick();
        Activity rooms = app.next(main);
        assertTrue(rooms instanceof RoomTempActivity);
        // Polls the usage line until the first load reports three free rooms, then settles so that
        // late replies cannot overwrite what later steps show.
        Await.until("the day's use", () -> text(rooms, R.id.coursedetail_title_count).equals("已使用0节  剩余3节 （每日免费3节）"));
        App.settle();

        App.tap(rooms, R.id.addtemp_btn);
        App.awaitToast("直播创建成功，赶快体验吧～");
        // Advancing the main looper half a second runs work the app posts with a delay after the
        // toast, before the new row is looked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Tabs.row(rooms, "王老师的15分钟课堂");
        Await.until("the day's use", () -> text(rooms, R.id.coursedetail_title_count).startsWith("已使用1节  剩余2节"));

        Tabs.tap(Tabs.row(rooms, "王老师的15分钟课堂"), R.id.share_btn);
        Activity share = app.next(rooms);
        App.type(share, R.id.share_phone_et, "13700009999");
        App.tap(share, R.id.check_phone_btn);
        // An unknown number fails the check; the registered number then passes and the user's name
        // is shown.
        Await.until("the check", () -> text(share, R.id.check_result_tv).equals("检测失败，请确认手机号哟"));
        App.type(share, R.id.share_phone_et, "13800000001");
        App.tap(share, R.id.check_phone_btn);
        Await.until("the check", () -> text(share, R.id.check_result_tv).equals("检测成功，用户名是:小明 点击确认开始分享"));
        App.tap(share, R.id.share_submit_btn);
        App.awaitToast("分享成功");
        // The server now lists student 1000 on the first room.
        assertTrue(school.tempRooms.get(0).students.contains("1000"));

        Tabs.row(rooms, "王老师的15分钟课堂").performClick();
        QXCClassParams params = (QXCClassParams) Tabs.started(TeaClassMainActivity.class).getSerializableExtra("qxcclass");
        assertEquals(school.tempRooms.get(0).roomId, TokenParse.getLiveId(params.getToken()));
        // TokenParse reads live type 3 from the token when the teacher enters a temporary room.
        assertEquals(3, TokenParse.getLiveType(params.getToken()));

        // Two more rooms use up the daily three; the fourth request is refused and the server
        // still holds exactly three rooms.
        App.tap(rooms, R.id.addtemp_btn);
        App.awaitToast("直播创建成功，赶快体验吧～");
        App.tap(rooms, R.id.addtemp_btn);
        App.awaitToast("直播创建成功，赶快体验吧～");
        App.tap(rooms, R.id.addtemp_btn);
        App.awaitToast("今日免费课堂已用完");
        assertEquals(3, school.tempRooms.size());
    }

    @Test
    public void aStudentSeesTheRoomSharedWithThemOnRefreshAndEntersIt() {
        Activity main = Tabs.signIn(app, false);
        Tabs.open(main, "课程");
        Tabs.row(main, "高一数学");
        assertFalse(App.texts(main).contains("15分钟课堂"));
        // The room is opened on the server after the list has loaded, so it only shows up after
        // the pull to refresh.
        SchoolPart.TempRoom shared = school.openTempRoom(school.groups.get("11"), "1001");
        shared.students.add("1000");
        Tabs.drag(main.findViewById(R.id.courselist_smartRefreshLayout), 100, 500);
        Tabs.row(main, "15分钟课堂").performClick();
        Activity rooms = app.next(main);
        Tabs.row(rooms, "王老师的15分钟课堂").performClick();
        QXCClassParams params = (QXCClassParams) Tabs.started(StuClassMainActivity.class).getSerializableExtra("qxcclass");
        assertEquals(shared.roomId, TokenParse.getLiveId(params.getToken()));
        assertEquals("0/1", text(rooms, R.id.coursedetail_title_count));
    }

    @Test
    public void aFailedRoomListStopsThePullToRefreshSpinner() {
        Activity main = Tabs.signIn(app, false);
        Tabs.open(main, "课程");
        Tabs.row(main, "高一数学");
        school.openTempRoom(school.groups.get("11"), "1001").students.add("1000");
        Tabs.drag(main.findViewById(R.id.courselist_smartRefreshLayout), 100, 500);
        // The student's room list path is made to fail first.
        pullingFailedRoomListStopsTheSpinner(main, "/api/v1/student-tmp-room");

        // The new cookie store is cleared as well, so no cookie from the student's session reaches
        // the teacher's sign-in.
        standIn.restart();
        RestClient.cookieStore.clear();
        Activity teacher = Tabs.signIn(app, true);
        Tabs.open(teacher, "课程");
        pullingFailedRoomListStopsTheSpinner(teacher, "/api/v1/teacher-tmp-room");
    }

    /** Opens the temporary rooms from main, makes listPath fail, and pulls to refresh. */
    private void pullingFailedRoomListStopsTheSpinner(Activity main, String listPath) {
        Tabs.row(main, "15分钟课堂").performClick();
        Activity rooms = app.next(main);
        Tabs.row(rooms, "王老师的15分钟课堂");
        // The route is replaced only after the list has loaded once, so the first load succeeds
        // and only the refresh gets the 500 reply.
        standIn.server.route(listPath, request -> StandInServer.Reply.status(500, "down"));
        Tabs.drag(rooms.findViewById(R.id.coursedetial_smartRefreshLayout), 100, 500);
        // Checked right after the drag to show the refresh started, before the poll waits for the
        // failed reply to stop it.
        assertTrue(App.texts(rooms).contains("正在刷新..."));
        Await.until("the spinner to stop after " + listPath, () -> !App.texts(rooms).contains("正在刷新..."));
    }

    @Test
    public void roomsCheckedAgainstNoEarlierListAreAllReportedAsNew() {
        RoomBean room = new RoomBean();
        room.setRoomId("r1");
        List<MultipleItemEntity> rooms = Collections.singletonList(MultipleItemEntity.builder().setField("roomBean", room).build());
        List<List<MultipleItemEntity>> results = new ArrayList<>();
        // With null as the earlier list, the callback's first list comes back empty and its second
        // holds exactly the given rooms; results keeps them in callback order so one comparison
        // checks both.
        TempClassUtils.checkUpdate(null, rooms, (addList, deleteList) -> {
            results.add(addList);
            results.add(deleteList);
        });
        assertEquals(Arrays.asList(Collections.emptyList(), rooms), results);
    }
}
