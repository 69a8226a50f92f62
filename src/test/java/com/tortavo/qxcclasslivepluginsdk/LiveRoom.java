package com.tortavo.qxcclasslivepluginsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;
import com.tortavo.classboardproto.BoardProtoConnect;
import com.tortavo.classboardproto.BoardProtoConnectBuilder;
import com.tortavo.classboardproto.inter.OnBoardProtoMsgListener;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classchatsdk.OnChatClientListener;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmedialib.jrtc.JWebRtcClient;
import com.tortavo.classmedialib.jrtc.PeerConnectionParameters;
import com.tortavo.classroomproto.ClassProtoConnect;
import com.tortavo.classroomproto.ClassProtoConnectBuilder;
import com.tortavo.classroomproto.inter.OnClassProtoMsgListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnSourceHostUserOutNotify;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.Await;
import standin.ChatPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server for a classroom test, with other members of the room, the screens as the
 * app opens them, and the console; what a test opens is released after it.
 */
public class LiveRoom extends StandInRule {

    private final List<Runnable> releases = new ArrayList<>();

    /** A room or board connection of another member, and what it was told, as "call arg arg ...". */
    public static final class Member {
        final List<String> events = new CopyOnWriteArrayList<>();
        public ClassProtoConnect connect;
        long id;

        public String await(String prefix) {
            until(prefix, () -> find(prefix) != null);
            return find(prefix);
        }

        public String find(String prefix) {
            return events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    @Override
    protected void after() {
        releases.forEach(Runnable::run);
        super.after();
    }

    /** Waits while the main looper's clock runs on, so delayed posts come due. */
    public static void until(String what, BooleanSupplier condition) {
        Await.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(RecyclerView list, int position) {
        until("row " + position, () -> list.getLayoutManager().findViewByPosition(position) != null);
        list.getLayoutManager().findViewByPosition(position).performClick();
    }

    /**
     * The texts of the lines that run across the screen's barrage from now on (a line runs
     * across and goes within one pass of the looper).
     */
    static List<String> barrage(Activity activity) {
        List<String> ran = new CopyOnWriteArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.barrageView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                ran.add(((TextView) child).getText().toString());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return ran;
    }

    /** Lets the media player stand-in open url, a minute long. */
    static void playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Opens a screen with the class params under "qxcclass", the device permissions granted. */
    <T extends Activity> ActivityController<T> open(Class<T> screen, String token, String name) {
        QXCClassParams params = new QXCClassParams(token, name);
        params.isPaas = false;
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("qxcclass", params));
    }

    /** A screen of the app, for the entries of QXCClassEntryHelper to start others from. */
    public Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen an entry (QXCClassEntryHelper, or another screen) started, once it has. */
    public <T extends Activity> ActivityController<T> opened(Class<T> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        until(screen.getSimpleName(), () -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        XYPreference.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        releases.add(0, () -> {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        });
        return controller;
    }

    private static String text(Object arg) {
        if (arg instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) arg) items.add(text(item));
            return items.toString();
        }
        return arg instanceof MessageOrBuilder ? TextFormat.shortDebugString((MessageOrBuilder) arg) : String.valueOf(arg);
    }

    private static Object recorder(Member member, Class<?>... types) {
        return Proxy.newProxyInstance(LiveRoom.class.getClassLoader(), types, (proxy, method, args) -> {
            StringBuilder event = new StringBuilder(method.getName());
            for (Object arg : args == null ? new Object[0] : args) event.append(' ').append(text(arg));
            member.events.add(event.toString());
            if (method.getName().equals("connectResult")) member.id = (long) args[1];
            return null;
        });
    }

    /** Another member of the room, logged in with srcType (1 a user, 5 a multi-screen device). */
    Member member(String name, String token, int srcType) {
        Member member = new Member();
        Object listener = recorder(member, OnClassProtoMsgListener.class, OnGraffitiListener.class,
                OnLotteryListener.class, OnTopTipMsgListener.class, OnSourceHostUserOutNotify.class);
        ClassProtoConnect connect = ClassProtoConnectBuilder.newBuilder().ip("127.0.0.1").port(port("trproxy", 0))
                .devType("android|test").name(name).params(token).slave(true).srcType(srcType).type(1)
                .userId(Long.parseLong(TokenParse.getUserId(token))).build();
        connect.setOnClassProtoMsgListener((OnClassProtoMsgListener) listener);
        connect.setOnGraffitiListener((OnGraffitiListener) listener);
        connect.setOnLotteryListener((OnLotteryListener) listener);
        connect.setOnTopTipMsgListener((OnTopTipMsgListener) listener);
        connect.setOnSourceHostUserOutNotify((OnSourceHostUserOutNotify) listener);
        connect.connect();
        releases.add(connect::release);
        member.connect = connect;
        member.await("connectResult");
        return member;
    }

    public Member member(String name, String token) {
        return member(name, token, 1);
    }

    /**
     * The media of another member, as a small-class screen sends it: camera and microphone open
     * once the media server takes the join, and the room is told when they go out. What its client
     * reports goes to the member's events.
     */
    public JWebRtcClient media(Member member, String channel) {
        JWebRtcClient client = new JWebRtcClient();
        Object listener = Proxy.newProxyInstance(LiveRoom.class.getClassLoader(), new Class[]{JWebRtcClient.RtcListener.class},
                (proxy, method, args) -> {
                    member.events.add(method.getName() + (args == null ? "" : " " + args[0]));
                    if (method.getName().equals("onConnectSuccess")) client.openLocalMedia(true, true, false);
                    if (method.getName().equals("onMediaSuccess") && args[0].equals("" + member.id)) {
                        member.connect.SourceMediaUpNotify(1);
                    }
                    return null;
                });
        client.connect(RuntimeEnvironment.getApplication(), (JWebRtcClient.RtcListener) listener,
                "wss://127.0.0.1:" + server.wsPort() + "/chat", "" + member.id, channel,
                new PeerConnectionParameters(true, false, 320, 240, 10, 1, "H264", true, 1, "opus", true), null);
        releases.add(client::onDestroy);
        return client;
    }

    /** The loudest sample of the latest sound the speaker played, -1 before any. */
    public AtomicInteger speaker() {
        AtomicInteger loudness = new AtomicInteger(-1);
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
            int max = 0;
            for (int i = 0; i + 1 < bytes.length; i += 2) {
                max = Math.max(max, Math.abs((short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8))));
            }
            loudness.set(max);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        releases.add(() -> ShadowAudioTrack.removeAudioDataListener(listener));
        return loudness;
    }

    /** Another member of the room's board. */
    public Member board(String name, String token) {
        Member member = new Member();
        BoardProtoConnect connect = BoardProtoConnectBuilder.newBuilder().ip("127.0.0.1").port(port("twbproxy", 0))
                .devType("android|test").name(name).params(token).slave(true).srcType(1).type(1)
                .userId(Long.parseLong(TokenParse.getUserId(token))).build();
        connect.setOnBoardProtoMsgListener((OnBoardProtoMsgListener) recorder(member, OnBoardProtoMsgListener.class));
        connect.connect();
        releases.add(connect::release);
        member.await("connectResult");
        return member;
    }

    /** How many are logged in to the chat room now (none before its first login). */
    public int inChat(String chatRoom) {
        return server.part(ChatPart.class).rooms.getOrDefault(chatRoom, Collections.emptySet()).size();
    }

    /** Another member of the room's chat; what it hears goes to heard as "name:msg". */
    public ChatClient chat(String name, String token, List<String> heard) {
        ChatClient client = new ChatClient();
        client.setOnChatClientListener(new OnChatClientListener() {
            public void onChatMsg(String name, String msg, String type, String time, String dev, String userId) {
                heard.add(name + ":" + msg);
            }

            public void onLoginRs(String code, String desc, String userId) {
            }

            public void onError(int code, String msg) {
            }
        });
        client.connect(TokenParse.getUserId(token), name, token, Api.getChatUrl(false));
        releases.add(client::destory);
        return client;
    }
}
