/*
 * Tests DownService through the event bus alone: each test posts add, pause, start, delete and
 * request events and checks what the service posts back, with StandInRule's server serving the
 * media and a temporary folder holding the database and download files. Subscribers record every
 * status told per class in order, the last reported count, and each Response… event or
 * DeleteDownEvent, which the helpers status and last read back. The tests read a reply right after
 * posting its request, while downloads run elsewhere and are waited for with Await.until. Each
 * test starts the service itself, after any seeding of the database or preferences.
 */
package com.xy.xydownloadviewsdk.down;

import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.bean.CourseBean;
import com.xy.xydownloadviewsdk.dao.entity.ClassEntity;
import com.xy.xydownloadviewsdk.dao.entity.CourseEntity;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.DeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.DeleteByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.DeleteDownEvent;
import com.xy.xydownloadviewsdk.event.DeleteOneEvent;
import com.xy.xydownloadviewsdk.event.DownEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseAllEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.ReportDownCountEvent;
import com.xy.xydownloadviewsdk.event.ReqDownCountEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.RequestClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllCourseEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseClassListByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.ResponseDeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.StartAllEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;
import com.xy.xydownloadviewsdk.greendao.GreenDaoContext;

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
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static com.tortavo.androiddownloadsdk.DownLoadManagerTest.fetch;
import static com.tortavo.androiddownloadsdk.DownLoadManagerTest.record;
import static com.tortavo.androiddownloadsdk.DownLoadManagerTest.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<DownService> service;
    /** Statuses told of each class, in order. */
    private final Map<String, List<Integer>> statuses = new HashMap<>();
    /** An event to post when a class starts downloading, once. */
    private final Map<String, Object> onStart = new HashMap<>();
    /**
     * Every Response… event and every DeleteDownEvent, in the order posted.
     */
    private final List<Object> replies = new ArrayList<>();
    /**
     * -1 until a ReportDownCountEvent arrives.
     */
    private int count = -1;

    @Before
    public void setUp() {
        XYPreference.init(RuntimeEnvironment.getApplication());
        DownloadDBManager.init(new GreenDaoContext(RuntimeEnvironment.getApplication()), folder.getRoot() + "/db/xydownload.db");
        Config.filePath = folder.getRoot() + "/download/";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Every test calls startService, so service is set here.
        service.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(NotifyDownEvent event) {
        // Keeps the full sequence, so tests can assert orders such as [1, 0, 0, 4, 1, 3].
        statuses.computeIfAbsent(event.getClassId(), k -> new ArrayList<>()).add(event.getStatus());
        // Posting at the first status 1 lets a pause land while the class has just started; remove
        // makes it fire once.
        if (event.getStatus() == 1 && onStart.containsKey(event.getClassId())) {
            EventBus.getDefault().post(onStart.remove(event.getClassId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCount(ReportDownCountEvent event) {
        count = event.getCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(Object event) {
        if (event.getClass().getSimpleName().startsWith("Response") || event instanceof DeleteDownEvent) {
            replies.add(event);
        }
    }

    private void startService() {
        service = Robolectric.buildService(DownService.class).create().startCommand(0, 1);
    }

    private void add(String classId, String courseId) {
        EventBus.getDefault().post(new AddDownloadEvent(classId, "lesson " + classId, courseId, "course " + courseId,
                "http://img.example/" + courseId + ".png", token(classId)));
    }

    private int status(String classId) {
        List<Integer> list = statuses.get(classId);
        // -1 when no status was told for that class.
        return list == null ? -1 : list.get(list.size() - 1);
    }

    /**
     * Scans from the end, so the newest reply of that type wins; null if none came.
     */
    private <T> T last(Class<T> type) {
        for (int i = replies.size() - 1; i >= 0; i--) {
            if (type.isInstance(replies.get(i))) {
                return type.cast(replies.get(i));
            }
        }
        return null;
    }

    private int storedStatus(String classId) {
        // Reads the database directly; -1 when no row has that id. The stored status can trail the
        // notified one, so tests wait for it separately.
        for (ClassEntity entity : DownloadDBManager.getAllClassEntity()) {
            if (entity.getId().equals(classId)) {
                return entity.getStatus();
            }
        }
        return -1;
    }

    @Test
    public void anAddedClassIsDownloadedUnderItsOfflineNamesAndListedUnderItsCourse() throws Exception {
        startService();
        add("81", "c1");
        Await.until("the class", () -> status("81") == 3);

        // Exactly two notifications, 1 when it started and 3 when it finished, and the count then
        // reports 0.
        assertEquals(Arrays.asList(1, 3), statuses.get("81"));
        assertEquals(0, count);
        // Each media file i.wav is stored as i.mp4 under the class id's folder, byte for byte as
        // fetch returns it from the server.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(fetch(standIn.server, "/media/81/" + i + ".wav"), Files.readAllBytes(new File(Config.filePath + "81/" + i + ".mp4").toPath()));
        }
        Await.until("the stored status", () -> storedStatus("81") == 3);
        // ResponseAllCourseEvent came from the service without a request; c1 counts one downloaded
        // class.
        CourseBean course = last(ResponseAllCourseEvent.class).getCourseBeanList().get(0);
        assertEquals("c1", course.getId());
        assertEquals(1, course.getDownloadedCount());
        // The class list reply carries the title from the add event and the size of the downloaded
        // class.
        EventBus.getDefault().post(new RequestClassListByCourseIdEvent("c1"));
        ClassBean bean = last(ResponseClassListByCourseIdEvent.class).getClassBeanList().get(0);
        assertEquals("lesson 81", bean.getTitle());
        assertEquals(480132, bean.getSize());
    }

    @Test
    public void pauseOnePauseAllAndStartAllQueueTheClasses() {
        startService();
        // 82 is paused as it starts; then 83 triggers a pause of every class as it starts.
        onStart.put("82", new PauseClassIdDownEvent("82"));
        add("82", "c1");
        Await.until("82 paused", () -> status("82") == 0);
        onStart.put("83", new PauseAllEvent());
        add("83", "c1");
        // 83 sees 1 when it starts and 0 twice after PauseAllEvent; its first file was never
        // written, and two classes are counted.
        Await.until("83 paused", () -> Arrays.asList(1, 0, 0).equals(statuses.get("83")));
        assertFalse(new File(Config.filePath + "83/0.mp4").exists());
        assertEquals(2, count);

        // After start-all each class's sequence goes on with 4, 1, 3, so 82's full list is [1, 0,
        // 0, 4, 1, 3] and 83's ends up the same.
        EventBus.getDefault().post(new StartAllEvent());
        Await.until("both", () -> status("82") == 3 && status("83") == 3);
        assertEquals(Arrays.asList(1, 0, 0, 4, 1, 3), statuses.get("82"));
        assertEquals(statuses.get("82"), statuses.get("83"));
        assertTrue(new File(Config.filePath + "83/0.mp4").exists());
    }

    @Test
    public void aRefusedRangeLeavesTheClassInErrorAndTheNextStarts() throws Exception {
        record(standIn.server, "84");
        // With record set up for 84 and this route serving 30000 zero bytes for its first media
        // file, the class ends in status 2, both notified and stored.
        standIn.server.route("/media/84/0.wav", request -> StandInServer.Reply.bytes(new byte[30000], "audio/wav"));
        startService();
        add("84", "c1");
        Await.until("the error", () -> status("84") == 2 && storedStatus("84") == 2);
        // Added after 84 failed, 85 still downloads, so a failed class does not hold up the next.
        add("85", "c1");
        Await.until("the next", () -> status("85") == 3);

        // The failed class stays listed first with status 2 and is still counted, giving a count
        // of 1.
        EventBus.getDefault().post(new RequestAllDownEvent());
        assertEquals(2, last(ResponseAllDownEvent.class).getClassBeanList().get(0).getStatus());
        assertEquals(1, count);
    }

    @Test
    public void classesAreDeletedOneSeveralAndByCourseWithTheirFiles() {
        startService();
        add("86", "c2");
        add("87", "c2");
        add("88", "c2");
        Await.until("three classes", () -> status("86") == 3 && status("87") == 3 && status("88") == 3);

        // Deleting one class is answered with a DeleteDownEvent naming it.
        EventBus.getDefault().post(new DeleteOneEvent("86"));
        assertEquals("86", last(DeleteDownEvent.class).getClassId());
        ClassBean bean87 = null;
        EventBus.getDefault().post(new RequestAllDownEvent());
        // Keeps the bean whose id is 87; bean87 stays null if 87 is not listed.
        for (ClassBean bean : last(ResponseAllDownEvent.class).getClassBeanList()) {
            bean87 = bean.getId().equals("87") ? bean : bean87;
        }
        // Deleting a list echoes the deleted beans and reposts the course summary, where c2 now
        // counts only 88.
        EventBus.getDefault().post(new DeleteByClassListEvent(Collections.singletonList(bean87)));
        assertEquals(bean87, last(ResponseDeleteByClassListEvent.class).getList().get(0));
        assertEquals(1, last(ResponseAllCourseEvent.class).getCourseBeanList().get(0).getDownloadedCount());
        // Deleting by course removes the last class; the list is then empty, and the files and
        // rows are waited for since their removal can lag behind the reply.
        EventBus.getDefault().post(new DeleteByCourseIdEvent("c2"));

        EventBus.getDefault().post(new RequestAllDownEvent());
        assertEquals(0, last(ResponseAllDownEvent.class).getClassBeanList().size());
        Await.until("the files gone", () -> new File(Config.filePath).list().length == 0
                && DownloadDBManager.getAllClassEntity().isEmpty());
    }

    @Test
    public void downloadsAreRestoredFromTheDatabaseOnceAndGoOn() throws Exception {
        record(standIn.server, "89");
        // Seeds course c3 with 89 stored mid-download (status 1) and 90 finished, plus two
        // preference entries keyed by 89 that map its media URL to a file name and list its URLs.
        DownloadDBManager.addCourse(new CourseEntity("c3", "course c3", "", 0, 0));
        for (String id : new String[]{"89", "90"}) {
            ClassEntity entity = new ClassEntity();
            entity.setId(id);
            entity.setName("lesson " + id);
            entity.setCourseId("c3");
            entity.setStatus(id.equals("90") ? 3 : 1);
            DownloadDBManager.addClass(entity);
        }
        XYPreference.addCustomAppProfile("89-mediamap", "{\"http://" + standIn.server.host() + "/media/89/0.wav\":\"0.mp4\"}");
        XYPreference.addCustomAppProfile("89-medialist", "[\"http://" + standIn.server.host() + "/media/89/0.wav\"]");
        // Two start commands, yet the list below has two classes, so the stored rows are loaded
        // only once.
        startService();
        service.startCommand(0, 2);

        // Only 89 is unfinished, so the count is 1; it is listed with status 0 rather than its
        // stored 1, and 90 keeps 3.
        EventBus.getDefault().post(new ReqDownCountEvent());
        assertEquals(1, count);
        EventBus.getDefault().post(new RequestAllDownEvent());
        List<ClassBean> list = last(ResponseAllDownEvent.class).getClassBeanList();
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).getStatus());
        assertEquals(3, list.get(1).getStatus());

        // DownEvent resumes 89; when it finishes, c3 counts two downloaded classes.
        EventBus.getDefault().post(new DownEvent("89"));
        Await.until("the restored class", () -> status("89") == 3);
        assertEquals(2, last(ResponseAllCourseEvent.class).getCourseBeanList().get(0).getDownloadedCount());
    }

    @Test
    public void aClassWithoutMediaDataIsNotListedAndOneWithoutSizesStillDownloads() throws Exception {
        record(standIn.server, "99");
        record(standIn.server, "100");
        // 99's list has one entry holding only a cdn_url; 100's list has no data array at all.
        standIn.server.route("/media/99/list", request -> StandInServer.Reply.text("{\"title\":\"t\",\"data\":[{\"cdn_url\":\"http://"
                + standIn.server.host() + "/media/99/0.wav\"}]}"));
        standIn.server.route("/media/100/list", request -> StandInServer.Reply.text("{\"title\":\"t\"}"));
        startService();
        // 100 is added first, yet only 99 is listed afterwards and its file is written.
        add("100", "c1");
        add("99", "c1");
        Await.until("99", () -> status("99") == 3);

        EventBus.getDefault().post(new RequestAllDownEvent());
        List<ClassBean> list = last(ResponseAllDownEvent.class).getClassBeanList();
        assertEquals(1, list.size());
        assertEquals("99", list.get(0).getId());
        assertTrue(new File(Config.filePath + "99/0.mp4").exists());
    }

    @Test
    public void destroyingTheServiceDuringADownloadStopsItAndStartsNoOther() {
        startService();
        // 97 and 98 are each paused as they start, then both resumed; the test waits until 97 is
        // downloading again.
        onStart.put("97", new PauseClassIdDownEvent("97"));
        add("97", "c9");
        Await.until("97 paused", () -> status("97") == 0);
        onStart.put("98", new PauseClassIdDownEvent("98"));
        add("98", "c9");
        Await.until("98 paused", () -> status("98") == 0);
        EventBus.getDefault().post(new StartAllEvent());
        Await.until("97 downloading", () -> status("97") == 1);
        // 96 is added and the service destroyed while 97 downloads.
        add("96", "c9");
        service.destroy();
        // Three seconds of wall time then pass with the main looper still run, giving any leftover
        // work time to show: 98 is still at 4 and 97's third file never appears.
        long end = System.currentTimeMillis() + 3000;
        Await.until("3 s", () -> System.currentTimeMillis() > end);

        assertEquals(4, status("98"));
        assertFalse(new File(Config.filePath + "97/2.mp4").exists());
    }
}
