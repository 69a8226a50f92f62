/*
 * Tests fetching room, chat and media server lists through CommonApiUtils, the failover order of
 * LinesManager, error reporting, and Api's environment switch. The shared listener appends
 * successes to results and errors to errors as "code message". Each test therefore waits on a
 * list's size and reads entries in the order they arrived. The request tests call endpoints
 * configured in Api, which the rule's server answers; one test points the host property at an
 * unreachable port.
 */
package com.tortavo.classcommonlib;

import com.alibaba.fastjson.JSON;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.RoomPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<Object> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    /**
     * JUnit builds a new test object for each test, so each test gets fresh results and errors
     * lists.
     */
    private final CommonApiUtils.ApiUtilsListener listener = new CommonApiUtils.ApiUtilsListener() {
        @Override
        public void onSuccess(Object o) {
            results.add(o);
        }

        @Override
        public void onError(int code, String message) {
            errors.add(code + " " + message);
        }
    };

    @SuppressWarnings("unchecked")
    @Test
    public void roomAndChatListsArriveEncryptedAndBecomeLines() {
        // Waiting for the room list before asking for the chat list keeps results.get(0) as the
        // rooms and results.get(1) as the chats.
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, listener);
        Await.until("room list", () -> results.size() == 1);
        CommonApiUtils.reqChatServerList(Api.getChatUrl(true), listener);
        Await.until("chat list", () -> results.size() == 2);

        List<Line> rooms = (List<Line>) results.get(0);
        List<Line> chats = (List<Line>) results.get(1);
        assertEquals(2, rooms.size());
        // Room ports come from the server's RoomPart, while the chat address is read from the raw
        // "tchatsvr" entry and its port is expected to be 0.
        assertEquals("127.0.0.1", rooms.get(0).getIp());
        assertEquals(standIn.server.part(RoomPart.class).lines.get(0).port(), rooms.get(0).getPort());
        assertEquals(1, chats.size());
        assertEquals(JSON.parseObject(standIn.server.lines("tchatsvr").get(0)).getString("addr"), chats.get(0).getIp());
        assertEquals(0, chats.get(0).getPort());
    }

    @Test
    public void failoverWrapsAroundTheLines() {
        // With the lines a, b, c set without shuffling, getSerLine gives a and each getNextLine
        // gives the next line, wrapping from c back to a.
        LinesManager manager = new LinesManager();
        List<Line> lines = new ArrayList<>();
        lines.add(new Line(1, "a", 1));
        lines.add(new Line(2, "b", 2));
        lines.add(new Line(3, "c", 3));
        manager.setLineListNoShuffle(lines);

        assertEquals("a", manager.getSerLine().getIp());
        assertEquals("b", manager.getNextLine().getIp());
        assertEquals("c", manager.getNextLine().getIp());
        assertEquals("a", manager.getNextLine().getIp());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void mediaLinesPickTheDefaultThenTheCachedChoice() {
        // XYPreference has to be initialised because the test later stores the selected media line
        // through it.
        XYPreference.init(RuntimeEnvironment.getApplication());
        CommonApiUtils.reqTeaMediaLineServerList(Api.TEA_MEDIALINES_CONFIG_URL, listener);
        Await.until("media lines", () -> results.size() == 1);

        LinesManager manager = new LinesManager();
        manager.setLineListNoShuffle((List<Line>) results.get(0));
        // Before any choice, the default line supplies the push and pull addresses built here for
        // "s1" and "liveRecord1".
        assertEquals("rtmp://127.0.0.1:1935/push1/video/s1", manager.getPushStream("s1"));
        assertEquals("rtmp://127.0.0.1:1935/desk1/video/liveRecord1", manager.getPullStreamBySreamName("liveRecord1"));

        // Once "line2" is cached and setCacheSelected runs, pull addresses use line2's path.
        XYPreference.setSelectMediaLine("line2");
        manager.setCacheSelected();
        assertEquals("rtmp://127.0.0.1:1935/pull2/video/s1", manager.getPullStream("s1"));

        // An unknown key is expected to leave line2 selected.
        manager.setSelectedKey("unknown");
        assertEquals("line2", manager.getSelectLine().getKey());
    }

    @Test
    public void httpErrorAndUnreachableServerReachOnError() {
        // A path the server doesn't serve produces a 404, which arrives in onError with that HTTP
        // code first.
        CommonApiUtils.reqRoomServerList(Api.RQS_HOST + "/rqs/nosuchlist", listener);
        Await.until("http error", () -> errors.size() == 1);
        assertTrue(errors.get(0), errors.get(0).startsWith("404"));

        // Connections to port 1 on loopback are refused, so the failure is expected as code -1
        // with the fixed message.
        System.setProperty("classroom.host", "127.0.0.1:1");
        CommonApiUtils.reqRoomServerList(Api.TEA_ROOM_SER_LIST_URL, listener);
        Await.until("failure", () -> errors.size() == 2);
        assertEquals("-1 网络异常", errors.get(1));
        // Neither the HTTP error nor the failed connection may produce a success.
        assertTrue(results.isEmpty());
    }

    @Test
    public void changingTheEnvironmentMovesEveryUserEndpoint() {
        // The finally block switches back to environment 1, so later tests see its URLs even if an
        // assertion here fails.
        Api.updateUrlEnv(0);
        try {
            assertTrue(Api.CHANGE_HEADER, Api.CHANGE_HEADER.startsWith(Api.BASE_URL));
            assertTrue(Api.FIND_USERID_BYPHONE.startsWith(Api.BASE_URL));
            assertTrue(Api.ADVICE.startsWith(Api.BASE_URL));
        } finally {
            Api.updateUrlEnv(1);
        }
    }
}
