/*
 * Robolectric tests drive the multi-screen flow, in which a second device opens from the host's
 * token, MutiScreenConfirmActivity asks for a role, and the camera, whiteboard or chat screen
 * opens while the confirmation finishes. The host side then ends each role, by a console
 * unauthorize or by releasing its connection, and each test checks the closing toast. Other tests
 * check that leaving before the room or media lists answer leaves no connection behind, and that a
 * failed server list keeps the confirmation open. MutiRoomServer is a shared singleton, so tests
 * that need a clean one assign MutiRoomServer.instance before tapping.
 */
package com.tortavo.qxcclasslivepluginsdk.mutiscreen;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom;
import com.tortavo.qxcclasslivepluginsdk.LiveRoom.Member;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.chat.ChatLiveActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.MediaPart;
import standin.StandInRule;
import standin.StandInServer;

import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.token;
import static com.tortavo.qxcclasslivepluginsdk.LiveRoom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MutiScreenConfirmActivityTest {

    /**
     * The host's token for room M1. It both opens the confirmation and serves as the LiveRoom host
     * member's token, so all parties share M1.
     */
    private static final String HOST = token(1, 0, "M1", 1);

    @Rule
    public LiveRoom room = new LiveRoom();

    /** The host's code scanned on the second device and confirmed there as one of its screens. */
    private <T extends Activity> ActivityController<T> authorize(int button, Class<T> screen) {
        // The token and name are read from the data object of an "authorize" command. This is how
        // a scanned code carries them, so both pass through fastjson before reaching
        // QXCClassParams.
        JSONObject data = JSON.parseObject("{\"command\":\"authorize\",\"data\":{\"token\":\"" + HOST
                + "\",\"name\":\"Pad\"}}").getJSONObject("data");
        QXCClassEntryHelper.startMutiScreen(room.caller(), new QXCClassParams(data.getString("token"), data.getString("name")));
        ActivityController<MutiScreenConfirmActivity> confirm = room.opened(MutiScreenConfirmActivity.class);
        // Tapping a role opens that role's screen. The confirmation must already be finishing, and
        // it is destroyed so that only the role screen stays alive.
        confirm.get().findViewById(button).performClick();
        ActivityController<T> opened = room.opened(screen);
        assertTrue(confirm.get().isFinishing());
        confirm.pause().stop().destroy();
        return opened;
    }

    /** Waits for the screen to end on the toast given, and lets it go. */
    private static void closes(ActivityController<?> screen, String toast) {
        // Only the latest ShadowToast text is compared, so a later toast would hide the one
        // expected here.
        until("the screen ends", screen.get()::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    /** The confirmation opened from the host's code, and one of its roles tapped. */
    private ActivityController<MutiScreenConfirmActivity> tapped(int button) {
        QXCClassEntryHelper.startMutiScreen(room.caller(), new QXCClassParams(HOST, "Pad"));
        ActivityController<MutiScreenConfirmActivity> confirm = room.opened(MutiScreenConfirmActivity.class);
        confirm.get().findViewById(button).performClick();
        return confirm;
    }

    @Test
    public void aConfirmedDeviceIsTheCameraTheWhiteboardOrTheChatUntilTheHostLetsItGo() throws Exception {
        Member host = room.member("Tea", HOST);
        ActivityController<CameraLiveActivity> camera = authorize(R.id.muti_camera_btn, CameraLiveActivity.class);
        // The camera publishes as the room server's proxy user id, and the host must see that user
        // with video and audio up.
        host.await("mediaSubUserNotify [userid: " + MutiRoomServer.getInstance().getUserProxyId() + " video: 1 audio: 1]");
        // Unauthorizing user 1 from the console ends the camera screen with "终止授权".
        room.console("/room/unauthorize?room=M1&user=1");
        closes(camera, "终止授权");

        Member board = room.board("Tea", HOST);
        ActivityController<WhiteBorderLiveActivity> whiteboard = authorize(R.id.muti_wb_btn, WhiteBorderLiveActivity.class);
        board.await("userInNotify");
        // Releasing the host's room connection ends the whiteboard screen with its own toast.
        host.connect.release();
        closes(whiteboard, "老师退出，辅助设备退出");

        // A new host member is needed, because the earlier one's connection was released.
        room.member("Tea", HOST);
        ActivityController<ChatLiveActivity> chat = authorize(R.id.muti_chat_btn, ChatLiveActivity.class);
        // inChat counts chat members in M1: first the device, then three once the teacher and
        // student clients join. Both clients write what they hear into one thread-safe list.
        until("in the chat", () -> room.inChat("M1") == 1);
        List<String> heard = new CopyOnWriteArrayList<>();
        ChatClient teacher = room.chat("Tea", HOST, heard);
        ChatClient student = room.chat("Stu", token(2, 0, "M1", 0), heard);
        until("all in the chat", () -> room.inChat("M1") == 3);
        RecyclerView list = chat.get().findViewById(R.id.chat_recyclerview);
        teacher.sendMsg(1, "welcome");
        // Each message adds one row. Row 1 is the student's, named Stu, with the text hello. The
        // edit box must sit below the top of its parent.
        until("the teacher's message shown", () -> list.getChildCount() == 1);
        student.sendMsg(1, "hello");
        until("the student's message shown", () -> list.getChildCount() == 2);
        assertEquals("Stu", ((TextView) list.getChildAt(1).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("hello", ((TextView) list.getChildAt(1).findViewById(R.id.message_tv)).getText().toString());
        assertTrue(chat.get().findViewById(R.id.chat_edit_view).getTop() > 0);
        room.console("/room/unauthorize?room=M1&user=1");
        closes(chat, "终止授权");
    }

    @Test
    public void aDeviceLeavingBeforeTheRoomAnswersClosesItsRoomConnection() throws Exception {
        // A fresh server, so a classProtoConnect left by an earlier test is not read.
        MutiRoomServer.instance = new MutiRoomServer();
        ActivityController<MutiScreenConfirmActivity> confirm = tapped(R.id.muti_camera_btn);
        until("the room line made", () -> MutiRoomServer.getInstance().classProtoConnect != null);
        // Polls at most 1000 times, 10 ms apart, before requiring exactly one room connection.
        for (int i = 0; room.roomConnections() == 0 && i < 1000; i++) Thread.sleep(10);
        assertEquals(1, room.roomConnections());
        // Destroying the confirmation after the room line is made must close that connection.
        confirm.pause().stop().destroy();
        until("the room connection closed", () -> room.roomConnections() == 0);

        MutiRoomServer.instance = new MutiRoomServer();
        // With the "trproxy" list held, the whiteboard role is tapped and destroyed before any
        // answer. After letGo, no room line may be made and no room connection may stay open.
        CountDownLatch list = room.holdLines("trproxy");
        tapped(R.id.muti_wb_btn).pause().stop().destroy();
        StandInRule.letGo(list);
        assertNull(MutiRoomServer.getInstance().classProtoConnect);
        assertEquals(0, room.roomConnections());
    }

    @Test
    public void aCameraLeavingBeforeTheMediaListAnswersJoinsNoChannel() throws Exception {
        Member host = room.member("Tea", HOST);
        room.media(host, "M1");
        until("the host's media", () -> host.find("onConnectSuccess") != null);
        // The host already holds the one media connection. The camera leaves while "mgsvr" is
        // held, so that count must not grow.
        CountDownLatch list = room.holdLines("mgsvr");
        authorize(R.id.muti_camera_btn, CameraLiveActivity.class).pause().stop().destroy();
        StandInRule.letGo(list);
        assertEquals(1, room.server.part(MediaPart.class).connections());
    }

    @Test
    public void aServerListThatFailsIsShownAndTheDeviceStays() {
        // Every trproxy list request answers 500 "down". The confirmation shows a toast starting
        // "授权失败:" and is not finishing.
        room.server.route("/rqs/trproxy", request -> StandInServer.Reply.status(500, "down"));
        MutiRoomServer.instance = new MutiRoomServer();
        ActivityController<MutiScreenConfirmActivity> confirm = tapped(R.id.muti_camera_btn);
        until("the failure shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("授权失败:"));
        assertFalse(confirm.get().isFinishing());
        confirm.pause().stop().destroy();
    }
}
