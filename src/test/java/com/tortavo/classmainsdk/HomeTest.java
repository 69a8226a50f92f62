/*
 * Drives the signed-in home tab under Robolectric on a 360 by 640 dp screen and checks the
 * calendar, the lesson list under it, and where each lesson row's buttons lead. Each test signs in
 * through Tabs.signIn, which leaves the main screen settled. It then changes the server's data
 * through the SchoolPart fetched in setUp, taps and drags views, and reads back texts, started
 * intents or calendar marks. Waits go through Await.until because the list and the marks arrive
 * from the server after the screen shows.
 */
package com.tortavo.classmainsdk;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Days;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.SmallMergeClassActivity;
import com.tortavo.qxcclasslivepluginsdk.StuBigLiveMainActivity;
import com.tortavo.xyandroidplayskd.activity.PlayBackActivity;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;
import com.xy.xydownloadviewsdk.down.DownService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.Await;
import standin.SchoolPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the selected day's lives under the calendar, and what a row leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

    @Rule
    public AppRule standIn = new AppRule();

    /**
     * Field initializers run in declaration order, so standIn is already assigned here; moving
     * this field above the rule would read a null.
     */
    private final App app = standIn.app;
    private SchoolPart school;

    @Before
    public void setUp() {
        // JUnit applies the rule before any @Before method, so the part comes from this test's own
        // server.
        school = standIn.server.part(SchoolPart.class);
    }

    @Test
    public void theCalendarMarksTheDaysWithLivesAndADayShowsItsLives() {
        Activity main = Tabs.signIn(app, false);
        CalendarView calendar = main.findViewById(R.id.calendarView);
        // The marks load after sign-in, so the first check waits; once yesterday is marked, today
        // and tomorrow are expected marked too, and the day after tomorrow not.
        Await.until("the marks", () -> Days.marked(calendar, Tabs.day(-1)));
        assertTrue(Days.marked(calendar, Tabs.day(0)));
        assertTrue(Days.marked(calendar, Tabs.day(1)));
        assertFalse(Days.marked(calendar, Tabs.day(2)));

        // An upward drag of 400 px on the calendar layout folds the month into one week, as the
        // next line asserts; the drag from 200 to 600 further down unfolds it again.
        Tabs.drag(main.findViewById(R.id.calendarLayout), 600, 200);
        assertTrue(Days.week(calendar));
        Tabs.row(main, "第2课 函数");
        // The teacher line is expected to be the text right after the lesson title, in the order
        // App.texts lists the screen's texts.
        assertEquals("讲师：王老师", App.texts(main).get(App.texts(main).indexOf("第2课 函数") + 1));

        // Tapping yesterday replaces the list: its lesson shows the replay text, and today's
        // lesson is gone.
        Days.tap(calendar, Tabs.day(-1));
        Tabs.row(main, "第1课 集合");
        assertTrue(App.texts(main).contains("回看"));
        assertFalse(App.texts(main).contains("第2课 函数"));

        Tabs.drag(main.findViewById(R.id.calendarLayout), 200, 600);
        assertFalse(Days.week(calendar));
        // The lesson is added only after the screen has loaded, so its mark can only come from the
        // fetch that the next-month button starts.
        Calendar nextMonth = Tabs.day(0);
        nextMonth.add(Calendar.MONTH, 1);
        // Day 12 exists in every month, so the date stays in the next month; for example, on
        // January 31 the add gives February 28 or 29, and this set gives February 12.
        nextMonth.set(Calendar.DAY_OF_MONTH, 12);
        school.addLesson(school.courses.get("21"), "第9课 复习", nextMonth.getTimeInMillis(), 45, 0, false, "1001");
        App.tap(main, R.id.next_date_btn);
        Await.until("next month's marks", () -> Days.marked(calendar, nextMonth));
    }

    @Test
    public void theStudentEntersTheLiveBigClassOrHearsWhyNot() {
        Activity main = Tabs.signIn(app, false);
        Tabs.drag(main.findViewById(R.id.calendarLayout), 600, 200);
        // Index 1 is the course's second lesson, the one whose row shows "第2课 函数".
        SchoolPart.Lesson live = school.courses.get("21").lessons.get(1);
        Tabs.tap(Tabs.row(main, "第2课 函数"), R.id.classbtn);
        // Tabs.started also checks that the intent names StuBigLiveMainActivity before its
        // "qxcclass" extra is read.
        QXCClassParams params = (QXCClassParams) Tabs.started(StuBigLiveMainActivity.class).getSerializableExtra("qxcclass");
        assertEquals("小明", params.getName());
        assertEquals(live.id, TokenParse.getLiveId(params.getToken()));
        assertEquals("1000", TokenParse.getUserId(params.getToken()));
        // The student's token is expected to end with 1, the lesson id and 0; the teacher test
        // expects a different ending.
        assertTrue(params.getToken().endsWith("|1|" + live.id + "|0"));

        // The row stays on screen from the earlier load, so the tap asks the server for a lesson
        // it no longer has and must show the failure toast.
        school.lessons.remove(live.id);
        Tabs.tap(Tabs.row(main, "第2课 函数"), R.id.classbtn);
        App.awaitToast("进入直播失败:课堂不存在");
    }

    @Test
    public void theTeacherEntersAMergedClassAsTeacher() {
        // Added before sign-in so that it is in today's list when the home tab first loads; the
        // token checked at the end is expected to carry 7 and to end with 1.
        school.addLesson(school.courses.get("21"), "合班课", System.currentTimeMillis(), 5, 7, false, "1001");
        Activity main = Tabs.signIn(app, true);
        Tabs.drag(main.findViewById(R.id.calendarLayout), 600, 200);
        Tabs.tap(Tabs.row(main, "合班课"), R.id.classbtn);
        QXCClassParams params = (QXCClassParams) Tabs.started(SmallMergeClassActivity.class).getSerializableExtra("qxcclass");
        assertEquals("王老师", params.getName());
        assertTrue(params.getToken().endsWith("|7|" + TokenParse.getLiveId(params.getToken()) + "|1"));
    }

    @Test
    public void aFinishedLessonPlaysBackAndDownloadsWithTheRedDotOnTheDownloadButton() {
        Activity main = Tabs.signIn(app, false);
        // Tabs.downloads runs the service the main screen started, so that the download taps below
        // have a service to reach; it is destroyed at the end of the test.
        ServiceController<DownService> downloads = Tabs.downloads();
        CalendarView calendar = main.findViewById(R.id.calendarView);
        Tabs.drag(main.findViewById(R.id.calendarLayout), 600, 200);
        Days.tap(calendar, Tabs.day(-1));
        Tabs.tap(Tabs.row(main, "第1课 集合"), R.id.classbtn);
        String token = Tabs.started(PlayBackActivity.class).getStringExtra("token");
        // Lesson 0 of the course is yesterday's lesson, so playback must be asked for that id.
        assertEquals(school.courses.get("21").lessons.get(0).id, TokenParse.getLiveId(token));

        View redDot = main.findViewById(R.id.redbag_img);
        // The dot is expected to stay hidden until a download has begun.
        assertFalse(redDot.isShown());
        Tabs.tap(Tabs.row(main, "第1课 集合"), R.id.downloadbtn);
        // Without storage permissions the first tap only asks for them, and the write permission
        // is expected second in the request.
        Await.until("the storage request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        // Granting both permissions on the application lets the second tap start the download
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Tabs.tap(Tabs.row(main, "第1课 集合"), R.id.downloadbtn);
        // Either state counts: the row's downloading button, or a waiting label while the transfer
        // has not yet begun.
        Await.until("the download", () -> Tabs.row(main, "第1课 集合").findViewById(R.id.downloadingbtn).isShown()
                || App.texts(main).contains("等待中"));
        Await.until("the red dot", redDot::isShown);
        // The button beside the red dot opens the download list screen.
        App.tap(main, R.id.download_iv);
        Tabs.started(XYDownLoadMainActivity.class);
        downloads.destroy();
    }
}
