/*
 * Exercises the download centre screens against a running DownService under Robolectric. One test
 * fills the list of unfinished downloads through bus events and drives its row, delete-all and
 * course-list controls; the other two seed or omit classes in the database and drive the
 * downloaded-class screen's play, slide delete and batch delete. Each test gets its own database
 * file and download folder under a temporary folder, and onNotify records the latest status of
 * each class and fires a queued event when a class starts. Work done off the main thread is waited
 * for with Await.until, and row idles the main looper before reading a list.
 */
package com.xy.xydownloadviewsdk;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.xy.xydownloadviewsdk.activity.downloaded.DownLoadedClassActivity;
import com.xy.xydownloadviewsdk.dao.entity.ClassEntity;
import com.xy.xydownloadviewsdk.dao.entity.CourseEntity;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.down.DownService;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.greendao.GreenDaoContext;
import com.xy.xydownloadviewsdk.view.SlideRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static com.tortavo.androiddownloadsdk.DownLoadManagerTest.record;
import static com.tortavo.androiddownloadsdk.DownLoadManagerTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {

    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<DownService> service;
    /** The screen a test opened; it goes at the end, so its pages no longer hear later tests' events. */
    private ActivityController<?> screen;
    /**
     * Latest status told for each class id; unlike DownServiceTest this keeps only the last one.
     */
    private final Map<String, Integer> status = new HashMap<>();
    /**
     * An event to post once, the first time a class reports status 1; onNotify removes it when
     * posting.
     */
    private final Map<String, Object> onStart = new HashMap<>();

    /**
     * The service is created only after the preferences, the database and Config.filePath point
     * into the temporary folder, and after this test is registered on the bus, so it sees the
     * test's storage and its first notifications are heard.
     */
    @Before
    public void setUp() {
        XYPreference.init(RuntimeEnvironment.getApplication());
        DownloadDBManager.init(new GreenDaoContext(RuntimeEnvironment.getApplication()), folder.getRoot() + "/xydownload.db");
        Config.filePath = folder.getRoot() + "/download/";
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(DownService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        // Every test in this class sets screen, so it is never null here.
        screen.pause().stop().destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyDownEvent event) {
        status.put(event.getClassId(), event.getStatus());
        // A queued event goes out at the moment its class starts, e.g. a PauseClassIdDownEvent for
        // 91 pauses it right after it begins; remove makes this happen only once.
        if (event.getStatus() == 1 && onStart.containsKey(event.getClassId())) {
            EventBus.getDefault().post(onStart.remove(event.getClassId()));
        }
    }

    private static View row(RecyclerView list, int position) {
        // Runs pending main-looper work first so the RecyclerView has laid out its rows;
        // findViewByPosition gives null for a row not laid out.
        shadowOf(getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Clicks the confirm button, found by classcommonlib's id, in the most recently shown
        // dialog; it must follow the click that opens that dialog.
        ShadowDialog.getLatestDialog().findViewById(com.tortavo.classcommonlib.R.id.confirm_right_tv).performClick();
    }

    @Test
    public void theCentreShowsPausedAndFailedClassesResumesOneDeletesAllAndListsTheDownloadedCourse() throws Exception {
        // With record set up for 92 and the route below serving 30000 zero bytes for its first
        // media file, 92 ends in status 2, which the test waits for.
        record(standIn.server, "92");
        standIn.server.route("/media/92/0.wav", request -> StandInServer.Reply.bytes(new byte[30000], "audio/wav"));
        // 91 is paused as soon as it starts, so it is left at status 0.
        onStart.put("91", new PauseClassIdDownEvent("91"));
        EventBus.getDefault().post(new AddDownloadEvent("91", "lesson 91", "c1", "course c1", "", token("91")));
        Await.until("91 paused", () -> Integer.valueOf(0).equals(status.get("91")));
        // 92 is added only after 91 is paused; the rows below expect 91 at position 0 and 92 at
        // position 1.
        EventBus.getDefault().post(new AddDownloadEvent("92", "lesson 92", "c1", "course c1", "", token("92")));
        Await.until("92 failed", () -> Integer.valueOf(2).equals(status.get("92")));

        // Opened after both statuses have settled, so the screen lists them as they now stand.
        screen = Robolectric.buildActivity(XYDownLoadMainActivity.class).setup();
        XYDownLoadMainActivity activity = (XYDownLoadMainActivity) screen.get();
        RecyclerView downing = activity.findViewById(R.id.downing_recyclerView);
        // Checks the title, status text and size the adapter sets for the paused row, the status
        // text of the failed row, and the label stop_all_btn carries in this state.
        assertEquals("lesson 91", text(row(downing, 0), R.id.tv_title));
        assertEquals("已暂停", text(row(downing, 0), R.id.status_text));
        assertEquals("468KB", text(row(downing, 0), R.id.all_size));
        assertEquals("下载失败", text(row(downing, 1), R.id.status_text));
        assertEquals("全部开始", text(activity.getWindow().getDecorView(), R.id.stop_all_btn));

        // The status icon on 91's row resumes it; once it reaches 3 it leaves this list, leaving
        // only 92.
        row(downing, 0).findViewById(R.id.status_imageview).performClick();
        Await.until("91 downloaded", () -> status.get("91") == 3);
        assertEquals(1, downing.getAdapter().getItemCount());
        // Delete-all opens a confirm dialog; after confirming, the list is empty and blank_image
        // shows.
        activity.findViewById(R.id.delete_all_btn).performClick();
        confirm();
        assertEquals(0, downing.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_image).getVisibility());

        // The view with id 1 is clicked before the course list in recyclerView is read.
        activity.findViewById(1).performClick();
        RecyclerView courses = activity.findViewById(R.id.recyclerView);
        // Course c1 shows a count of 1, since only 91 finished before 92 was deleted.
        assertEquals("course c1", text(row(courses, 0), R.id.tv_title));
        assertEquals("1", text(row(courses, 0), R.id.text_num_tv));
        // Tapping the course row starts DownLoadedClassActivity with the course id in the id
        // extra.
        row(courses, 0).findViewById(R.id.item_rl).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadedClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("id"));
    }

    @Test
    public void aCoursesClassesPlayOfflineAndAreDeletedBySlideAndInABatch() {
        // Seeds one course and three finished classes (status 3) straight into the database, each
        // with an empty folder under Config.filePath, so nothing needs downloading.
        DownloadDBManager.addCourse(new CourseEntity("c3", "course c3", "", 0, 0));
        String[] ids = {"93", "94", "95"};
        for (String id : ids) {
            ClassEntity entity = new ClassEntity();
            entity.setId(id);
            entity.setName("lesson " + id);
            entity.setCourseId("c3");
            entity.setStatus(3);
            // Shown as 5.90MB: 6187008 / 1048576 ≈ 5.9004, given to two decimal places.
            entity.setTotalSize(6187008);
            DownloadDBManager.addClass(entity);
            new File(Config.filePath + id).mkdirs();
        }
        // A second start command, sent after the rows are stored; the service was created in setUp
        // before they existed.
        service.startCommand(0, 2);
        // The extras name the course whose classes the screen lists.
        screen = Robolectric.buildActivity(DownLoadedClassActivity.class,
                new Intent().putExtra("id", "c3").putExtra("name", "course c3")).setup();
        DownLoadedClassActivity activity = (DownLoadedClassActivity) screen.get();
        SlideRecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("5.90MB", text(row(list, 0), R.id.class_size_tv));

        // Playing row 0 (class 93) starts an activity with its class id and the download root as
        // path.
        row(list, 0).findViewById(R.id.play_icon_iv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("93", play.getStringExtra("classid"));
        assertEquals(Config.filePath, play.getStringExtra("path"));

        View second = row(list, 1);
        // Drags left across the second row, 10 px below its top; afterwards the list reports its
        // menu shown and the row's main layout is shifted left by exactly the delete button's
        // width.
        swipe(list, second.getTop() + 10);
        assertTrue(list.isShowMenu());
        assertEquals(-second.findViewById(R.id.tv_delete).getWidth(), second.findViewById(R.id.mainlayout).getTranslationX(), 0);
        // Deleting through the revealed button and confirming removes one of the three rows.
        second.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals(2, list.getAdapter().getItemCount());

        // delete_all enters a selection mode that shows bottom_tools_rl; select all, delete
        // selected and confirm then empty the list.
        activity.findViewById(R.id.delete_all).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_tools_rl).getVisibility());
        activity.findViewById(R.id.select_all_btn).performClick();
        activity.findViewById(R.id.delete_select_iv).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_image).getVisibility());
        // The folders are removed after the list empties, hence the wait; the course row itself
        // stays in the database.
        Await.until("the files gone", () -> new File(Config.filePath).list().length == 0);
        assertFalse(DownloadDBManager.getAllCourseEntity().isEmpty());
    }

    @Test
    public void batchDeleteOnACourseWhoseClassesNeverCameDoesNothing() {
        // The service is stopped first and c4 has no classes in the database, so the screen opens
        // with nothing to list.
        service.destroy();
        screen = Robolectric.buildActivity(DownLoadedClassActivity.class,
                new Intent().putExtra("id", "c4").putExtra("name", "course c4")).setup();
        DownLoadedClassActivity activity = (DownLoadedClassActivity) screen.get();
        // The same clicks as the batch delete above but with no confirm; the screen stays in
        // selection mode with blank_image shown.
        activity.findViewById(R.id.delete_all).performClick();
        activity.findViewById(R.id.select_all_btn).performClick();
        activity.findViewById(R.id.delete_select_iv).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_tools_rl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_image).getVisibility());
    }

    /**
     * A synthetic horizontal drag at height y: down at x 300, moves to 260 and 100, up at 100, 20
     * ms apart and sharing one down time, 200 px to the left in all.
     */
    private static void swipe(View list, int y) {
        long t = SystemClock.uptimeMillis();
        int[] xs = {300, 260, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
        }
    }
}
