/*
 * Puts a BigChatView in an activity, connects it to room r1 with initChat and to room m1 with
 * connectMasterChat, and adds one other client to each room. Messages from both rooms must appear
 * as rows and reach the panel's listener, and the send and emoji buttons must report their clicks.
 * Text sent from the panel must go to r1 only and show as the panel's own row.
 */
package com.tortavo.classchatsdk.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classchatsdk.OnChatClientListener;
import com.tortavo.classchatsdk.R;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Await;
import standin.ChatPart;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BigChatViewTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * Listener entries in order: one per received message as "<name> <type> <userid>", then the
     * click reports.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * A client that records each received message as "<name>:<msg>" and ignores login and error
     * reports.
     */
    private ChatClient member(String userId, String name, String room, List<String> received) {
        ChatClient client = new ChatClient();
        client.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onChatMsg(String name, String msg, String type, String time, String dev, String userId) {
                received.add(name + ":" + msg);
            }

            @Override
            public void onLoginRs(String code, String desc, String userId) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        client.connect(userId, name, "k|g|0|" + userId + "|1|" + room, Api.getChatUrl(true));
        return client;
    }

    /**
     * Reads a TextView in the row at the given position; findViewByPosition returns null until
     * that row is laid out, so callers wait first.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void thePanelShowsMessagesOfBothRoomsAndSendsTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BigChatView panel = new BigChatView(activity);
        activity.setContentView(panel);
        panel.setOnBigChatViewListener(new BigChatView.OnBigChatViewListener() {
            @Override
            public void onSendChatClick() {
                events.add("send clicked");
            }

            @Override
            public void onEmojClick() {
                events.add("emoji clicked");
            }

            @Override
            public void onChatMsg(String nickname, String content, String type, String time, String dev, String userid) {
                events.add(nickname + " " + type + " " + userid);
            }
        });
        panel.initChat("1001", "Teacher", "k|g|0|1001|1|r1", true);
        panel.connectMasterChat("1001", "Teacher", "k|g|0|1001|1|m1", true);

        List<String> bobGot = new CopyOnWriteArrayList<>();
        List<String> masterGot = new CopyOnWriteArrayList<>();
        ChatClient bob = member("1002", "Bob", "r1", bobGot);
        ChatClient master = member("2001", "Master", "m1", masterGot);
        ChatPart chat = standIn.server.part(ChatPart.class);
        // Each room holds the panel's connection plus its one member, which makes two.
        Await.until("all logged in", () -> chat.rooms.containsKey("r1") && chat.rooms.get("r1").size() == 2
                && chat.rooms.containsKey("m1") && chat.rooms.get("m1").size() == 2);

        bob.sendMsg(1, "hi");
        Await.until("bob's message shown", () -> events.contains("Bob 1 1002"));
        master.sendMsg(1, "from the master room");
        Await.until("master's message shown", () -> events.contains("Master 1 2001"));

        // The clicks only report to the listener; sendMsg is what sends the text.
        panel.findViewById(R.id.sendchat_btn).performClick();
        panel.findViewById(R.id.emoj_iv).performClick();
        panel.sendMsg("hello");
        // The r1 member's first message is its own "hi" coming back, and the second is the panel's
        // hello.
        Await.until("bob gets the typed text", () -> bobGot.size() == 2);
        // The panel sends under the name Teacher, with a JSON body of type 1 and the text under
        // content.txt.
        assertEquals("Teacher:{\"type\":1,\"content\":{\"txt\":\"hello\"}}", bobGot.get(1));
        // The m1 member has only its own message, so the panel's text went to r1 alone.
        assertEquals(1, masterGot.size());

        RecyclerView list = panel.findViewById(R.id.chat_recyclerview);
        // Rows come in arrival order: the r1 message, then the m1 message, then the panel's own.
        Await.until("three rows", () -> list.getAdapter().getItemCount() == 3
                && list.getLayoutManager().findViewByPosition(2) != null);
        assertEquals("Bob", text(list, 0, R.id.name_tv));
        assertEquals("hi", text(list, 0, R.id.message_tv));
        assertEquals("from the master room", text(list, 1, R.id.message_tv));
        // Received rows use TYPE_LEFT, and the panel's own row uses TYPE_RIGHT.
        assertEquals(ChatShowAdapter.TYPE_LEFT, list.getAdapter().getItemViewType(0));
        assertEquals("hello", text(list, 2, R.id.message_tv));
        assertEquals(ChatShowAdapter.TYPE_RIGHT, list.getAdapter().getItemViewType(2));
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(2)
                .findViewById(R.id.usertype_tv).getVisibility());
        // Entries 0 and 1 are the two received messages, so the clicks follow at 2 and 3.
        assertEquals("[send clicked, emoji clicked]", events.subList(2, 4).toString());

        // The panel and both clients are closed so no connection outlives the test.
        panel.release();
        bob.destory();
        master.destory();
    }
}
