/*
 * Tests InputEditView's chat input: typing, inserting an emoji from the grid, deleting, and
 * sending. setUp builds the view inside a started activity, loads the face list, records each sent
 * message in sent, and finds the edit field the tests use. In the field, an emoji appears as a
 * bracketed file name drawn by an ImageSpan; when sent, it becomes its bracketed text name.
 */
package com.tortavo.classcommonlib.chatmodule;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputEditViewTest {

    private InputEditView input;
    private EditText edit;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        input = new InputEditView(activity);
        activity.setContentView(input);
        // The face list must be loaded before showEmojView so the grid has items to show.
        input.initEmojData(activity, new String[]{Constant.FACE_LIST});
        input.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                sent.add(msg);
            }

            @Override
            public void sendError(int code) {
            }
        });
        edit = input.findViewById(R.id.chat_edit_et);
    }

    @Test
    public void typedTextAndAnEmojiAreSentAsEmojiText() {
        edit.setText("hi");
        // With the cursor at position 2, after "hi", the emoji goes at the end.
        edit.setSelection(2);
        input.showEmojView();
        assertTrue(input.isEmojShow());
        // Idling lets the RecyclerView lay out its rows; findViewByPosition returns null for a row
        // that hasn't been laid out.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = input.findViewById(R.id.emoj_grid_rv);
        // the pictures of face1, sorted: aixin, daxiao, guzhang, liulei, shengqi, weixiao, ...
        View weixiao = grid.getLayoutManager().findViewByPosition(5);
        weixiao.performClick();

        // The field holds the file-name token, and exactly one ImageSpan draws it.
        assertEquals("hi[weixiao.png]", edit.getText().toString());
        assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

        input.findViewById(R.id.emoj_send_tv).performClick();
        // The sent text replaces the file-name token with its text form, and the field is empty
        // afterwards.
        assertEquals("[hi[微笑]]", sent.toString());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void deleteKeyRemovesAWholeEmojiAndBlankTextIsNotSent() {
        edit.setText("ok[zan.png]");
        edit.setSelection(edit.length());
        input.showEmojView();
        // One press of the delete key removes the whole nine-character token "[zan.png]", not just
        // its last character.
        input.findViewById(R.id.emoj_delete_iv).performClick();
        assertEquals("ok", edit.getText().toString());

        edit.setText("   ");
        // Text made only of spaces is neither sent nor cleared from the field.
        input.findViewById(R.id.chat_send_btn).performClick();
        assertTrue(sent.isEmpty());
        assertEquals("   ", edit.getText().toString());
    }
}
