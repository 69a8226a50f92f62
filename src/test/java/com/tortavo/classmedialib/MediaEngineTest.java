/*
 * Runs the media library end to end under Robolectric against the servers of the LiveRoom rule,
 * with a VideoEngine publishing and a JWebRtcClient or JWebRtcOneP2PClient watching, then waits on
 * frames and callbacks. Each media test gets a server address through CommonApiUtils and builds
 * engines and clients that register their teardown in cleanups. State is read from the shared
 * Events listener, video from RecordingView, which keeps the luma of the latest frame, and sound
 * from the rule's speaker loudness counter. One test instead checks SDPModifyUtils.preferCodec on
 * a fixed SDP text.
 */
package com.tortavo.classmedialib;

import android.app.Activity;
import android.content.Context;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.classmedialib.inter.VideoHandler;
import com.tortavo.classmedialib.jrtc.JWebRtcClient;
import com.tortavo.classmedialib.jrtc.PeerConnectionParameters;
import com.tortavo.classmedialib.jrtc.p2pone.JWebRtcOneP2PClient;
import com.tortavo.classmedialib.jrtc.video.JVideoCanvas;
import com.tortavo.classmedialib.jrtc.video.JVideoSurfaceView;
import com.tortavo.classmedialib.utils.SDPModifyUtils;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {

    /** Y of the stand-in front camera's blue, and of black. */
    private static final int CAMERA = 41;
    private static final int BLACK = 16;

    /**
     * Supplies the servers the tests talk to, plus speaker() for the heard loudness and
     * server.wsPort() for the signalling port.
     */
    @Rule
    public LiveRoom standIn = new LiveRoom();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();
    /**
     * Teardown actions added by the helpers and tests; release runs them after each test,
     * including one whose await failed, so engines and clients do not outlive it.
     */
    private final List<Runnable> cleanups = new CopyOnWriteArrayList<>();

    @After
    public void release() {
        for (Runnable cleanup : cleanups) {
            cleanup.run();
        }
    }

    @Test
    public void aWatcherGetsThePublishersCameraAndMicAndSeesThemSwitchedOnAndOff() {
        // The test expects loudness above 1000 while the publisher's mic is open and 0 once it is
        // shut.
        AtomicInteger loudness = standIn.speaker();
        String server = mediaServer();
        // Type 0 engine whose Events handler holds the engine, so onConnectSuccess opens camera
        // and mic and the join alone starts publishing as uid 1001.
        VideoEngine publisher = engine(0, events);
        publisher.setLocalSurface(publisher.createRendererView(activity), "1001", true);
        publisher.joinChannel(server, "c1", "1001");
        // The watcher is only set up once the publisher's media is reported, so there is a stream
        // to watch.
        Await.until("the publisher's media", () -> events.mediaSuccess.contains("1001"));

        Events watcherEvents = new Events();
        JWebRtcClient watcher = new JWebRtcClient();
        cleanups.add(watcher::onDestroy);
        RecordingView view = new RecordingView(activity);
        watcher.setupRemoteVideo(new JVideoCanvas(view, 2, "1001"));
        // watcherEvents has no engine, so its onConnectSuccess only counts the join; the video
        // parameters match the publisher's H264 and opus choice.
        watcher.connect(activity, watcherEvents, "wss://" + server + "/chat", "1002", "c1",
                new PeerConnectionParameters(true, false, 320, 240, 10, 1, "H264", true, 1, "opus", true), null);
        Await.until("the watcher's join", () -> watcherEvents.connected > 0);
        // Asked only after the join is reported, since watching needs a joined client.
        watcher.watchUserCamera("1001");
        Await.until("the watched media", () -> watcherEvents.mediaSuccess.contains("1001"));
        // Both conditions together show that video and audio from 1001 are flowing, not just one
        // of them.
        Await.until("camera and sound", () -> view.y == CAMERA && loudness.get() > 1000);

        // The first argument drives video and the second audio: camera off with mic on should give
        // black frames while sound continues, and the next call reverses both.
        publisher.openLocalMedia(false, true);
        Await.until("black frames", () -> view.y == BLACK && loudness.get() > 1000);
        publisher.openLocalMedia(true, false);
        Await.until("silence", () -> view.y == CAMERA && loudness.get() == 0);
    }

    @Test
    public void aJoinTheMediaServerRefusesReachesOnConnectError() {
        // The client and the engine use the same uid 2001 in channel c2, and the engine's join,
        // coming second, is expected to be refused.
        String server = mediaServer();
        Events first = new Events();
        JWebRtcClient client = new JWebRtcClient();
        cleanups.add(client::onDestroy);
        client.connect(activity, first, "wss://" + server + "/chat", "2001", "c2",
                new PeerConnectionParameters(true, false, 320, 240, 10, 1, "H264", true, 1, "opus", true), null);
        // Waiting here makes sure the engine's join is the second one for uid 2001.
        Await.until("the first join", () -> first.connected > 0);

        engine(0, events).joinChannel(server, "c2", "2001");
        Await.until("the refusal", () -> !events.errors.isEmpty());
        // The refusal arrives as onConnectError with 403, and connected stays 0, so
        // onConnectSuccess never ran and media was never opened.
        assertEquals(Integer.valueOf(403), events.errors.get(0));
        assertEquals(0, events.connected);
    }

    @Test
    public void aOneToOneCallGoesThroughTheFixedSignallingAddressBothWays() {
        RecordingView seenByFirst = new RecordingView(activity);
        JWebRtcOneP2PClient first = new JWebRtcOneP2PClient();
        cleanups.add(first::onDestroy);
        first.setupRemoteVideo(new JVideoCanvas(seenByFirst, 2, "3002"));
        Events firstEvents = new Events();
        // The first side is given the signalling server's websocket port directly.
        first.connect(activity, firstEvents, "ws://127.0.0.1:" + standIn.server.wsPort(), "3001", "c3",
                new PeerConnectionParameters(true, false, 320, 240, 10, 1, "H264", true, 1, "opus", true), null);
        // start("call") follows connect; the join is confirmed through onCallReady, which also
        // increments connected.
        first.start("call");
        Await.until("the first one's join", () -> firstEvents.connected > 0);

        RecordingView seenBySecond = new RecordingView(activity);
        VideoEngine second = engine(1, events);
        second.setRemoteSurface(seenBySecond, "3001");
        // The server argument is "unused", yet the test expects this side to reach the same
        // signalling server as the first one.
        second.joinChannel("unused", "c3", "3002");

        // firstEvents gets 3002 through onUserIn, which shares the online list with onUserOnLine.
        Await.until("the second one online", () -> firstEvents.online.contains("3002"));
        // Each view must show the other side's camera Y, so video has to flow in both directions.
        Await.until("both cameras", () -> seenByFirst.y == CAMERA && seenBySecond.y == CAMERA);
    }

    @Test
    public void preferCodecPutsTheChosenPayloadFirst() {
        // The video line lists payloads 100, 98 and 96, of which 98 and 96 are H264; the audio
        // line also lists 96.
        String sdp = "v=0\r\nm=audio 9 RTP 111 96\r\na=rtpmap:96 H264/90000\r\nm=video 9 RTP 100 98 96\r\n"
                + "a=rtpmap:100 VP8/90000\r\na=rtpmap:98 H264/90000\r\na=rtpmap:96 H264/90000\r\n";
        String preferred = SDPModifyUtils.preferCodec(sdp, "H264", false, "96");
        // Preferring "96" moves it to the front, then the other H264 payload 98, then 100; the
        // audio line is left as it was because the audio flag is false.
        assertTrue(preferred, preferred.contains("m=video 9 RTP 96 98 100\r\n"));
        assertTrue(preferred.contains("m=audio 9 RTP 111 96\r\n"));
        // A codec that appears in no rtpmap line leaves the SDP unchanged.
        assertEquals(sdp, SDPModifyUtils.preferCodec(sdp, "VP9", false, "96"));
    }

    /**
     * Fetches the media server list with token "t" and returns the first server's IP. On failure
     * it returns "error <code>" in place of an address, so the wait below ends either way.
     */
    private String mediaServer() {
        List<String> lines = new CopyOnWriteArrayList<>();
        CommonApiUtils.getServerList(Api.MG_TOKEN_URL + "?token=t", new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                lines.add(CommonApiUtils.formatMediaServer(o.toString()).get(0).getIp());
            }

            @Override
            public void onError(int code, String message) {
                lines.add("error " + code);
            }
        });
        Await.until("the media server list", () -> !lines.isEmpty());
        return lines.get(0);
    }

    /** An engine as the camera screen drives it: camera and mic open once the join is taken. */
    private VideoEngine engine(int type, Events handler) {
        // handler.engine is set before create, so the handler's onConnectSuccess can open the
        // engine's camera and mic.
        VideoEngine engine = VideoEngineFactory.createVideoEngin(type);
        handler.engine = engine;
        try {
            engine.create(activity, handler);
        } catch (Exception e) {
            // Checked exceptions from create are rethrown as AssertionError so that the test fails
            // at this point.
            throw new AssertionError(e);
        }
        cleanups.add(engine::destory);
        return engine;
    }

    /** A video view that keeps the Y of the latest frame it was given. */
    private static class RecordingView extends JVideoSurfaceView {
        /**
         * Starts at -1, which no awaited Y can match, so nothing passes before the first frame;
         * volatile because renderer threads write it while the test thread polls.
         */
        volatile int y = -1;

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public VideoRenderer.Callbacks getVideoRendererCallbacks() {
            // Records the frame and then forwards it to the view's own renderer, so the view still
            // draws. The first byte of the Y plane is the top-left pixel's luma, and the & 0xff
            // turns the signed byte into 0 to 255, e.g. byte -1 becomes 255.
            return frame -> {
                y = frame.yuvPlanes[0].get(0) & 0xff;
                super.getVideoRendererCallbacks().renderFrame(frame);
            };
        }
    }

    /** Records what the engines and clients report. */
    private static class Events implements VideoHandler, JWebRtcClient.RtcListener, JWebRtcOneP2PClient.RtcListener {
        /**
         * Copy-on-write lists because callbacks arrive on client threads while the test thread
         * polls them.
         */
        final List<String> mediaSuccess = new CopyOnWriteArrayList<>();
        final List<String> online = new CopyOnWriteArrayList<>();
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        /**
         * Counts both onConnectSuccess and onCallReady, so a single counter covers engines, plain
         * clients and the one-to-one client.
         */
        volatile int connected;
        VideoEngine engine;

        @Override
        public void onConnectSuccess() {
            connected++;
            // Only handlers passed through engine() have an engine; for bare clients a join is
            // only counted.
            if (engine != null) {
                engine.openLocalMedia(true, true);
            }
        }

        @Override
        public void onConnectError(int code, String msg) {
            errors.add(code);
        }

        @Override
        public void onMediaSuccess(String uid) {
            mediaSuccess.add(uid);
        }

        @Override
        public void onMediaFailure(String uid) {
        }

        @Override
        public void onUserOnLine(String uid) {
            online.add(uid);
        }

        @Override
        public void onUserOffline(String uid, int offlineType) {
        }

        @Override
        public void onCallReady(String channelId) {
            connected++;
        }

        @Override
        public void onStatusChanged(String newStatus) {
        }

        @Override
        public void onLocalStream(MediaStream stream) {
        }

        @Override
        public void onAddRemoteStream(MediaStream stream, int endPoint) {
        }

        @Override
        public void onRemoveRemoteStream(int endPoint) {
        }

        @Override
        public void onUserIn(String zbId) {
            online.add(zbId);
        }

        @Override
        public void onUserOut(String zbId) {
        }
    }
}
