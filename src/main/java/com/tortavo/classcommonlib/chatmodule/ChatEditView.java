/*
 * Wires the chat input row to one ChatEditListener. BaseLayout's constructor inflates the row and
 * calls initView, which hooks the text box, the emoji icon and the send button to that listener.
 * Each click looks the listener up at click time, so one set later with setChatEditListener still
 * receives it, and clicks before that are dropped. The keyboard methods show or hide the soft
 * input for the text box.
 */
package com.tortavo.classcommonlib.chatmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * The chat input row: the text box, the emoji/keyboard switch and the send button.
 */
public class ChatEditView extends BaseLayout {

    /**
     * Receives the row's events: the typed text on send, and taps on the emoji icon and on the
     * text box, so the host can swap the emoji panel and the keyboard.
     */
    public interface ChatEditListener {
        void onSendClick(String message);

        void onEmojClick(View view);

        void onEditClick(View view);
    }

    private EditText editChat;
    private ImageView chatEmojView;
    private ChatEditListener chatEditListener;

    public ChatEditView(Context context) {
        super(context);
    }

    public ChatEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatedit;
    }

    @Override
    protected void initView() {
        // Runs during BaseLayout's constructor, so these views exist once any ChatEditView
        // constructor returns.
        editChat = bindViewId(R.id.chat_edit_et);
        chatEmojView = bindViewId(R.id.chat_emoj_iv);
        editChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatEditListener != null) {
                    chatEditListener.onEditClick(v);
                }
            }
        });
        chatEmojView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatEditListener != null) {
                    chatEditListener.onEmojClick(v);
                }
            }
        });
        // The send button is not kept in a field; its clicks go through sendMsg like a
        // programmatic send.
        bindViewId(R.id.chat_send_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
    }

    /**
     * No data to load; the hook exists only because BaseLayout requires it.
     */
    @Override
    protected void initData() {
    }

    public void setChatEditListener(ChatEditListener listener) {
        this.chatEditListener = listener;
    }

    public EditText getEditChat() {
        return editChat;
    }

    public ImageView getChatEmojView() {
        return chatEmojView;
    }

    /** Hands the text of the box to the listener, as the send button does. */
    public void sendMsg() {
        // The text is passed as typed, possibly empty, and the box is not cleared here; both are
        // left to the listener.
        if (chatEditListener != null) {
            chatEditListener.onSendClick(editChat.getText().toString());
        }
    }

    public void showKeyboard() {
        // The input method shows for the focused view, so focus must be requested before the show
        // call.
        editChat.requestFocus();
        inputMethodManager().showSoftInput(editChat, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        // Uses the text box's window token, so it works only while the box is attached to a
        // window.
        inputMethodManager().hideSoftInputFromWindow(editChat.getWindowToken(), 0);
    }

    /**
     * Looked up on each call from the view's context, not cached.
     */
    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
