/*
 * Tests that ChatShowView shows chats added from a background thread once the main looper runs.
 * Three beans are added: another user's text with an emoji, a message whose boolean is true, and
 * one whose content is not JSON. The test then checks the row count, the emoji span in row 0, the
 * left and right row types, and the empty text of the bad message.
 */
package com.tortavo.classcommonlib.chatmodule.bigchatshow;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatShowViewTest {

    @Test
    public void incomingMessagesFromAnyThreadShowTheirTextWithEmoji() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatShowView view = new ChatShowView(activity);
        activity.setContentView(view);

        Thread socket = new Thread(() -> {
            // The content is JSON whose content.txt holds the text; this bean has false and is
            // expected to be a TYPE_LEFT row.
            view.addChat(new ChatShowBean("7", "Ann", 1, "{\"type\":1,\"content\":{\"txt\":\"hello[微笑]\"}}", false, 0));
            view.addChat(new ChatShowBean("8", "Me", 2, "{\"type\":1,\"content\":{\"txt\":\"hi\"}}", true, 0));
            view.addChat(new ChatShowBean("9", "Bob", 1, "not json", false, 0));
        });
        socket.start();
        // join makes sure all three addChat calls have returned, and idle then runs the UI work
        // they posted.
        socket.join();
        shadowOf(getMainLooper()).idle();

        RecyclerView list = view.findViewById(R.id.chat_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView first = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.message_tv);
        assertEquals("hello[weixiao.png]", first.getText().toString());
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, first.length(), ImageSpan.class).length);
        assertEquals(ChatShowAdapter.TYPE_LEFT, list.getAdapter().getItemViewType(0));
        assertEquals(ChatShowAdapter.TYPE_RIGHT, list.getAdapter().getItemViewType(1));
        TextView third = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.message_tv);
        // Content that isn't JSON still gives a row, but its message text is empty.
        assertEquals("", third.getText().toString());
    }
}
