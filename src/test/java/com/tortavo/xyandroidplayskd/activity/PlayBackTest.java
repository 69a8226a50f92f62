/*
 * Robolectric tests for PlayBackActivity, which plays a class recording split into several media
 * items as one continuous timeline. Each item's duration is registered with ShadowMediaPlayer
 * before the activity starts. A plain host activity then calls QXCPlayBackSDKHelper, and the
 * activity it started is built from its next started intent. Time moves only through the main
 * looper's idleFor, so positions are checked within a tolerance. Online tests reach the
 * StandInRule server, while cache tests read a temporary folder and XYPreference entries.
 */
package com.tortavo.xyandroidplayskd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.player.VideoPlayer;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SubsectionSeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import standin.Await;
import standin.RecordPart;
import standin.RoomPart;
import standin.StandInRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {

    @Rule
    public StandInRule standIn = new StandInRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<PlayBackActivity> controller;
    private Activity activity;

    @After
    public void closeAndDropDebugInterceptor() {
        // Some tests destroy the activity themselves, and it is not destroyed twice. Interceptors
        // and RestClient are cleared so the next test starts without them.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        QXC.getConfigurator().getInterceptors().clear();
        RestClient.reset();
    }

    /** Lets the shadow media player play url, the item-th file of a recording. */
    private static void media(String url, int item) {
        // MediaInfo takes a duration in ms and a preparation delay, so a DURATIONS entry of 20
        // gives a 20000 ms item that is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(RecordPart.DURATIONS[item] * 1000, 0));
    }

    private Activity host() {
        // A plain started activity, so shadowOf(host) records the intent the helper starts.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void open(Activity host) {
        // getNextStartedActivity removes the intent it returns, so a second helper call on the
        // same host is opened by the next open().
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        activity = controller.get();
    }

    private VideoPlayer player() {
        return (VideoPlayer) activity.findViewById(R.id.main_video_player);
    }

    private SubsectionSeekBar seekBar() {
        return (SubsectionSeekBar) activity.findViewById(R.id.subsection_seekbar);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openOnline(String classId) {
        for (int i = 0; i < RecordPart.DURATIONS.length; i++) {
            // One .wav URL per item on the server's host, under the class id, each given its
            // item's duration.
            media("http://" + standIn.server.host() + "/media/" + classId + "/" + i + ".wav", i);
        }
        Activity host = host();
        QXCPlayBackSDKHelper.enterPlayBackClass(host, "key|7|0|1001|1|" + classId, "Ann");
        open(host);
    }

    private void playOnline(String classId) {
        openOnline(classId);
        Await.until("playing", () -> player().isPlaying());
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's vertical middle, with x in view pixels. The obtained event
        // is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void onlineItemsPlayAsOneTimelineAndSeekAcrossItems() {
        playOnline("42");
        assertEquals("课堂回放 42", text(R.id.title));
        // The bar's maximum is all item durations summed, in ms, as one timeline.
        assertEquals(60000, seekBar().getMax());

        // 21.5 s of looper time must show "00:21" and progress within 600 of 21000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(21500));
        assertTrue(player().isPlaying());
        assertEquals("00:21", text(R.id.position));
        assertEquals(21000, seekBar().getProgress(), 600);

        SubsectionSeekBar bar = seekBar();
        // x is 55/60 of the bar's width, for example about 916.7 px on a 1000 px bar. Down and up
        // there seek near 55000, which must land past 50000.
        float x = 55000f / 60000 * bar.getWidth();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        Await.until("third item", () -> player().isPlaying());
        long target = bar.getProgress();
        assertTrue(String.valueOf(target), target > 50000);
        // After another 1.5 s of looper time, progress must be within 600 of target + 1000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(target + 1000, seekBar().getProgress(), 600);

        // Idling the remaining 60000 - target ms reaches the end, which shows the completed view
        // and "01:00".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(60000 - target));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.completed).getVisibility());
        assertEquals("01:00", text(R.id.position));
    }

    @Test
    public void pauseResumeSpeedAndLock() {
        playOnline("43");
        // While paused, 3 s of looper time must move progress by less than 100.
        activity.findViewById(R.id.restart_or_pause).performClick();
        assertTrue(player().isPaused());
        long held = seekBar().getProgress();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(held, seekBar().getProgress(), 100);
        activity.findViewById(R.id.restart_or_pause).performClick();
        assertTrue(player().isPlaying());

        // The speed panel has five choices. Child 3 is 1.5x, and choosing it hides the panel.
        activity.findViewById(R.id.tv_speed).performClick();
        ViewGroup speeds = (ViewGroup) activity.findViewById(R.id.right);
        assertEquals(View.VISIBLE, speeds.getVisibility());
        assertEquals(5, speeds.getChildCount());
        speeds.getChildAt(3).performClick();
        assertEquals("1.5x", text(R.id.tv_speed));
        assertEquals(View.GONE, speeds.getVisibility());

        View top = activity.findViewById(R.id.top);
        View bottom = activity.findViewById(R.id.bottom);
        // Locking hides both bars. A tap on the screen must not bring them back, and a drag must
        // not seek.
        activity.findViewById(R.id.iv_lock).performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        View screen = (View) top.getParent();
        screen.performClick();
        assertEquals(View.GONE, top.getVisibility());
        long before = seekBar().getProgress();
        drag(screen);
        assertEquals(before, seekBar().getProgress(), 600);
        activity.findViewById(R.id.iv_lock).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Unlocked, the same drag seeks 0.4 × 60000 = 24000 ms, within 1200.
        drag(screen);
        assertEquals(before + 24000, seekBar().getProgress(), 1200);
    }

    /** A sideways drag over 0.4 of the screen: a seek of 0.4 of the timeline, unless locked. */
    private void drag(View screen) {
        touch(screen, MotionEvent.ACTION_DOWN, screen.getWidth() * 0.3f);
        touch(screen, MotionEvent.ACTION_MOVE, screen.getWidth() * 0.5f);
        touch(screen, MotionEvent.ACTION_MOVE, screen.getWidth() * 0.7f);
        touch(screen, MotionEvent.ACTION_UP, screen.getWidth() * 0.7f);
        // Runs what the touches posted on the main looper before the caller reads progress.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aLoginOnAnotherDeviceClosesThePlayer() {
        playOnline("48");
        RoomPart rooms = standIn.server.part(RoomPart.class);
        // The player counts as in the room once some room line has a connection with an
        // attachment.
        Await.until("in the room", () -> rooms.lines.stream()
                .anyMatch(line -> line.conns().stream().anyMatch(conn -> conn.attachment != null)));

        // A second connection for the same user 1001 and token, on the first line's port. The
        // player must then finish with "您已登录另外一台设备" and leave its VideoPlayer idle.
        ClassProtoConnect other = ClassProtoConnectBuilder.newBuilder().ip("127.0.0.1").port(rooms.lines.get(0).port())
                .devType("android|v1.2.0").name("Ann").params("key|7|0|1001|1|48").slave(true).srcType(1).type(1)
                .userId(1001).build();
        other.connect();
        try {
            Await.until("closed", () -> activity.isFinishing());
            assertEquals("您已登录另外一台设备", ShadowToast.getTextOfLatestToast());
            assertTrue(player().isIdle());
        } finally {
            // Closes the second connection even when a wait or assertion fails.
            other.release();
        }
    }

    @Test
    public void leavingBeforeTheServerListAnswersJoinsNoRoom() throws Exception {
        // The "replaysvr" list is held while the player opens and is destroyed. After letGo, no
        // room connection may exist.
        CountDownLatch list = standIn.holdLines("replaysvr");
        openOnline("49");
        controller.pause().stop().destroy();
        StandInRule.letGo(list);
        assertEquals(0, standIn.roomConnections());
    }

    @Test
    public void downloadedClassPlaysFromTheFolderAndTheSavedMediaMap() throws Exception {
        XYPreference.init(RuntimeEnvironment.getApplication());
        String path = folder.getRoot().getAbsolutePath() + "/";
        File dir = new File(path + "44");
        dir.mkdirs();
        StringBuilder data = new StringBuilder();
        StringBuilder map = new StringBuilder();
        // For each item, writes an empty <i>.mp4 file and a JSON entry with its cdn_url and
        // duration, maps that cdn_url to "<i>.mp4", and registers the local path's duration.
        for (int i = 0; i < RecordPart.DURATIONS.length; i++) {
            String cdn = "http://media.example/44/" + i + ".wav";
            data.append(i == 0 ? "" : ",").append("{\"cdn_url\":\"").append(cdn).append("\",\"duration\":")
                    .append(RecordPart.DURATIONS[i]).append("}");
            map.append(i == 0 ? "" : ",").append('"').append(cdn).append("\":\"").append(i).append(".mp4\"");
            new File(dir, i + ".mp4").createNewFile();
            media(path + "44/" + i + ".mp4", i);
        }
        // "44-mediajson" holds the title and the items, and "44-mediamap" maps each cdn_url to its
        // file in the folder.
        XYPreference.addCustomAppProfile("44-mediajson", "{\"title\":\"课堂回放 44\",\"data\":[" + data + "]}");
        XYPreference.addCustomAppProfile("44-mediamap", "{" + map + "}");

        Activity host = host();
        QXCPlayBackSDKHelper.enterCachePlayBackClass(host, "44", path);
        open(host);
        Await.until("playing", () -> player().isPlaying());
        assertEquals("课堂回放 44", text(R.id.title));
        assertEquals(60000, seekBar().getMax());
        // 51.5 s of looper time must give progress within 600 of 51000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(51500));
        assertEquals(51000, seekBar().getProgress(), 600);
    }

    @Test
    public void missingCacheAndUnknownRecordingShowTheirMessageAndClose() {
        XYPreference.init(RuntimeEnvironment.getApplication());
        Activity host = host();
        // Class 45 has no folder or saved entries, so the activity shows "没有回放数据" and is already
        // finishing when open() returns.
        QXCPlayBackSDKHelper.enterCachePlayBackClass(host, "45", folder.getRoot().getAbsolutePath() + "/");
        open(host);
        assertEquals("没有回放数据", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A token ending in an empty class id. The activity finishes only after a wait, with
        // "无效的token".
        QXCPlayBackSDKHelper.enterPlayBackClass(host, "key|7|0|1001|1|", "Ann");
        open(host);
        Await.until("finishing", () -> activity.isFinishing());
        assertEquals("无效的token", ShadowToast.getTextOfLatestToast());
    }
}
