/*
 * Robolectric tests of two downloaders against the standIn rule's server. The first, built by
 * QXCDownLoaderBuilder, fetches a class's media list with its token and downloads every file. The
 * second, a DownLoadManager, downloads given URLs and resumes partial files. Both listeners record
 * event strings and byte counts into shared lists, which Await.until polls. Local file names come
 * from the XYPreference entry named after the class id followed by -mediamap. Every file goes
 * under a TemporaryFolder removed after each test.
 */
package com.tortavo.androiddownloadsdk;

import com.alibaba.fastjson.JSONObject;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so both lists start empty. The test that runs two
     * downloads clears events itself between them.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Long> progress = new ArrayList<>();

    @Before
    public void setUp() {
        // XYPreference must be initialised before any media map is read or written.
        XYPreference.init(RuntimeEnvironment.getApplication());
    }

    /** A file of the stand-in server. */
    public static byte[] fetch(StandInServer server, String path) throws IOException {
        return StandInRule.fetch("http://" + server.host() + path);
    }

    /** Has the stand-in make a class's recording, as asking for its media list does. */
    public static void record(StandInServer server, String classId) throws IOException {
        // The token is URL-encoded because it contains "|" characters.
        fetch(server, "/recordquery?token=" + URLEncoder.encode(token(classId), "UTF-8"));
    }

    public static String token(String classId) {
        // Tokens are this fixed prefix followed by the class id. The test that passes "no class"
        // expects that download to fail.
        return "key|1|0|1001|1|" + classId;
    }

    /**
     * For the class helper, the url argument is the class id, as the expected "start 71" shows.
     * Progress keeps running byte totals, so the last entry is the class's size; speed is ignored.
     */
    private final QXCDownLoadListener qxcListener = new QXCDownLoadListener() {
        @Override
        public void onStart(String url) {
            events.add("start " + url);
        }

        @Override
        public void onProgress(String url, long speed, long bytes) {
            progress.add(bytes);
        }

        @Override
        public void onFinished(String url, long size) {
            events.add("finished " + url + " " + size);
        }

        @Override
        public void onError(String url, int status, Exception e) {
            events.add("error " + url + " " + status);
        }

        @Override
        public void onPause(String url) {
            events.add("pause " + url);
        }

        @Override
        public void onSpeed(String url, long speed) {
        }
    };

    /**
     * The class's files land under the root folder in a subfolder named after its id.
     */
    private QXCClassDownloadHelper helper(String classId, String token) {
        return new QXCDownLoaderBuilder().with(RuntimeEnvironment.getApplication())
                .id(classId)
                .path(folder.getRoot() + "/")
                .token(token)
                .listener(qxcListener)
                .build();
    }

    @Test
    public void theBuilderDownloadsEveryFileOfAClassUnderItsOfflineName() throws Exception {
        helper("71", token("71")).startDownLoad();
        // 480132 is the byte total the server's media for class 71 adds up to; the finish event
        // reports it.
        Await.until("the class", () -> events.contains("finished 71 480132"));

        assertEquals("start 71", events.get(0));
        assertEquals(480132L, (long) progress.get(progress.size() - 1));
        // The helper saved a map from each media URL to its local name, so the server's .wav files
        // are stored as 0.mp4 to 2.mp4.
        JSONObject names = JSONObject.parseObject(XYPreference.getCustomAppProfile("71-mediamap"));
        for (int i = 0; i < 3; i++) {
            String name = names.getString("http://" + standIn.server.host() + "/media/71/" + i + ".wav");
            assertEquals(i + ".mp4", name);
            assertArrayEquals(fetch(standIn.server, "/media/71/" + i + ".wav"),
                    Files.readAllBytes(new File(folder.getRoot(), "71/" + name).toPath()));
        }
        // Exactly three entries, so no temporary or cache file is left behind.
        assertEquals(3, new File(folder.getRoot(), "71").list().length);
    }

    @Test
    public void aPauseBeforeTheListCameStopsTheStartAndARefusedTokenIsAnError() {
        QXCClassDownloadHelper helper = helper("72", token("72"));
        helper.startDownLoad();
        // The pause comes before the media list arrives; only a pause event follows, and no class
        // folder is made.
        helper.pauseDownLoad();
        Await.until("the pause", () -> events.contains("pause 72"));
        assertFalse(new File(folder.getRoot(), "72").exists());

        helper("73", "no class").startDownLoad();
        // A refused token ends in an error with status -1.
        Await.until("the refusal", () -> events.contains("error 73 -1"));
    }

    private final DownloadListner listener = new DownloadListner() {
        @Override
        public void onStart(String id) {
            events.add("start");
        }

        @Override
        public void onProgress(String id, long bytes) {
            progress.add(bytes);
        }

        @Override
        public void onPause(String id) {
            events.add("pause");
        }

        @Override
        public void onCancel(String id) {
            events.add("cancel");
        }

        @Override
        public void onError(String id, Exception e, int code) {
            events.add("error " + code);
        }

        @Override
        public void onFinished(String id) {
            events.add("finished");
        }

        @Override
        public void onDownloadRate(String id, long rate) {
        }

        @Override
        public void onGetDownLoadKey(OnGetDownloadKey key) {
            // Answers at once with an empty map, so downloading goes on without waiting for a key.
            key.OnGetDownloadKeyResult(new HashMap<>());
        }
    };

    /**
     * The media map is written first because the manager names files from it: urls[i] becomes
     * i.mp4 inside the class's folder.
     */
    private DownLoadManager manager(String classId, String... urls) {
        JSONObject names = new JSONObject();
        for (int i = 0; i < urls.length; i++) {
            names.put(urls[i], i + ".mp4");
        }
        XYPreference.addCustomAppProfile(classId + "-mediamap", names.toJSONString());
        return new DownloadDataBuilder().with(RuntimeEnvironment.getApplication())
                .id(classId)
                .filePath(folder.getRoot() + "/" + classId)
                .urlList(new LinkedList<>(Arrays.asList(urls)))
                .addDownListener(listener)
                .build();
    }

    @Test
    public void aPausedFileResumesFromItsOffset() throws Exception {
        // Creates the recording so the server has /media/74/0.wav.
        record(standIn.server, "74");
        byte[] served = fetch(standIn.server, "/media/74/0.wav");
        String url = "http://" + standIn.server.host() + "/media/74/0.wav";
        // What an earlier run left: 12000 bytes (here marked 7) and their offset.
        File dir = folder.newFolder("74");
        // The partial file and the cache file holding the text 12000 form the saved state the
        // resume must continue from.
        try (RandomAccessFile tmp = new RandomAccessFile(new File(dir, "0.mp4.tmp"), "rw")) {
            byte[] done = new byte[12000];
            Arrays.fill(done, (byte) 7);
            tmp.write(done);
        }
        Files.write(new File(dir, "thread0_0.mp4.cache").toPath(), "12000".getBytes());

        DownLoadManager first = manager("74", url);
        first.startDownload();
        // Pausing at once leaves no finished file.
        first.pause();
        Await.until("the pause", () -> events.contains("pause"));
        assertFalse(new File(dir, "0.mp4").exists());

        // A new manager must find the saved offset on its own. The event order confirms one paused
        // run and one finished run.
        manager("74", url).startDownload();
        Await.until("the file", () -> events.contains("finished"));
        assertEquals(Arrays.asList("start", "pause", "start", "finished"), events);
        // The resumed run's first count already exceeds 12000, so counts include the bytes kept
        // from earlier.
        assertTrue(progress.get(0) > 12000);
        // The expected file keeps the marked bytes, which proves the first 12000 bytes were not
        // fetched again.
        Arrays.fill(served, 0, 12000, (byte) 7);
        assertArrayEquals(served, Files.readAllBytes(new File(dir, "0.mp4").toPath()));
        // Only 0.mp4 remains; the partial and cache files were removed.
        assertEquals(1, dir.list().length);
    }

    @Test
    public void aServerThatIgnoresTheRangeOrLacksTheFileIsAnError() {
        // This route always sends the whole 5000-byte body, ignoring any range asked for, which
        // must end in error 1002.
        standIn.server.route("/whole.wav", request -> StandInServer.Reply.bytes(new byte[5000], "audio/wav"));
        manager("75", "http://" + standIn.server.host() + "/whole.wav").startDownload();
        Await.until("the refused range", () -> events.contains("error 1002"));

        events.clear();
        // A missing file also gives 1002 and leaves no output file.
        manager("76", "http://" + standIn.server.host() + "/missing.wav").startDownload();
        Await.until("the missing file", () -> events.contains("error 1002"));
        assertFalse(new File(folder.getRoot(), "76/0.mp4").exists());
    }

    @Test
    public void aMediaListWithoutDataIsAnErrorAndOneWithoutSizesStillDownloads() throws Exception {
        record(standIn.server, "77");
        record(standIn.server, "78");
        // A list with no data field gives error -1 for class 77.
        standIn.server.route("/media/77/list", request -> StandInServer.Reply.text("{\"title\":\"t\"}"));
        // An entry without sizes still downloads, but the finish event reports a size of 0.
        standIn.server.route("/media/78/list", request -> StandInServer.Reply.text("{\"title\":\"t\",\"data\":[{\"cdn_url\":\"http://"
                + standIn.server.host() + "/media/78/0.wav\"}]}"));
        helper("77", token("77")).startDownLoad();
        helper("78", token("78")).startDownLoad();
        Await.until("the error and the class", () -> events.contains("error 77 -1") && events.contains("finished 78 0"));

        // Even so, the saved file matches the served bytes.
        assertArrayEquals(fetch(standIn.server, "/media/78/0.wav"), Files.readAllBytes(new File(folder.getRoot(), "78/0.mp4").toPath()));
    }
}
