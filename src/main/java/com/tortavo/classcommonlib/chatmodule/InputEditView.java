/*
 * Chat input bar that combines a text field (ChatEditView) with an emoji panel (ImEmojView) and
 * switches between the soft keyboard and that panel. The isKeyborad flag holds the current mode.
 * Each switch first updates the toggle button image through changeEmojImage, then shows one input
 * and hides the other through ifShowKeyboard. Emoji picked from the panel enter the text as
 * "[name]" tokens drawn as images. On send, the text is converted with emojMap1 before it reaches
 * the OnSendMsgListener, and a window layout observer resizes the input row as the keyboard opens
 * and closes.
 */
package com.tortavo.classcommonlib.chatmodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.AssetsUtil;
import com.tortavo.classcommonlib.chatmodule.emoj.EmojUtils;
import com.tortavo.classcommonlib.chatmodule.emoj.ImEmojView;
import com.tortavo.classcommonlib.chatmodule.emoj.module.ChatEmojGroupModel;
import com.tortavo.classcommonlib.chatmodule.emoj.module.EmojModle;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputEditView extends RelativeLayout {
    private Context context;
    private ChatEditView chatEditView;
    private ImEmojView chatEmojPager;
    private LinearLayout layout_input;
    private OnSendMsgListener onSendMsgListener;
    private Activity activity;
    /**
     * Lookup built once from Constant.EmojJSon1 and used only to convert outgoing text in
     * onSendClick.
     */
    private HashMap emojMap1;
    private SoftKeyboardUtil.OnSoftKeyboardChangeListener onSoftKeyboardChangeListener;
    /**
     * True while the keyboard, not the emoji panel, is the active input; the view starts in
     * keyboard mode.
     */
    private boolean isKeyborad = true;


    public InputEditView(Context context) {
        super(context);
        initView(context);
    }

    public InputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InputEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // Because of this cast, the view must be created with an Activity context; the keyboard
        // observer registered in initListener needs the Activity window.
        this.activity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.layout_input, this);
        chatEditView = findViewById(R.id.chatEditView);
        chatEmojPager = findViewById(R.id.chatEmojPager);
        layout_input = findViewById(R.id.layout_input);
        emojMap1 = EmojUtils.SaveEmojStr(Constant.EmojJSon1);
        initListener();
    }

    private void initListener() {
        chatEditView.setChatEditListener(new ChatEditView.ChatEditListener() {
            @Override
            public void onSendClick(String message) {
                // Sending happens only when a listener is set and the text is not blank; otherwise
                // the typed text stays in the field. The field is cleared before the listener
                // call, so only the converted copy of the message is passed on.
                if (null != onSendMsgListener) {
                    if (message != null && !message.trim().equals("")) {
                        chatEditView.getEditChat().setText("");
                        message = EmojUtils.replaceToStr(emojMap1, message);
                        onSendMsgListener.sendMessage(message);
                    }
                }
            }

            @Override
            public void onEmojClick(View view) {
                // Each tap flips the mode, so the same button alternates between opening the emoji
                // panel and returning to the keyboard.
                isKeyborad = !isKeyborad;
                changeEmojImage();
                ifShowKeyboard();

            }

            @Override
            public void onEditClick(View view) {
                // Tapping the text field always returns to keyboard mode, which hides the panel.
                isKeyborad = true;
                changeEmojImage();
                ifShowKeyboard();
            }
        });

        chatEmojPager.setImEmojnMenuListener(new ImEmojView.ImeEmojMenuListener() {
            @Override
            public void onExpressionClicked(EmojModle emotion) {
                EditText editText = chatEditView.getEditChat();

                // 在光标处插入表情
                int index = editText.getSelectionStart();
                try {
                    String getEmojiIconName = "face1/" + emotion.getEmojIconName();
                    Drawable emojiBitmap = AssetsUtil.getEmojDrawable(context, getEmojiIconName);
                    int textHeight = (int) editText.getTextSize();
                    // The image is sized to the text height and shifted 10 px right and 4 px down;
                    // with a 42 px text size the bounds are (10, 4, 52, 46).
                    emojiBitmap.setBounds(10, 4, textHeight + 10, textHeight + 4);
                    SpannableString spannableString = new SpannableString(emotion.getEmojiText());
                    // The span covers the whole "[name]" text, so the field shows an image while
                    // the underlying text still holds the bracketed token.
                    ImageSpan imageSpan = new ImageSpan(emojiBitmap, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, 0, emotion.getEmojiText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.getText().insert(index, spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeleteImageClicked() {
                EditText editText = chatEditView.getEditChat();
                // Deletes backwards from the cursor; nothing happens when the cursor is at
                // position 0 or the field is empty.
                int selectionStart = editText.getSelectionStart();
                if (selectionStart > 0) {
                    String body = editText.getText().toString();
                    if (!TextUtils.isEmpty(body)) {
                        String tempStr = body.substring(0, selectionStart);
                        // An emoji token is deleted as one unit. The code finds the last "["
                        // before the cursor, and if the text from there to the cursor ends with
                        // ".png]", it removes the whole span. For "hi[a.png]" with the cursor at
                        // 9, i is 2 and positions 2 to 9 are deleted.
                        int i = tempStr.lastIndexOf("[");
                        if (i != -1) {
                            CharSequence cs = tempStr.substring(i, selectionStart);
                            if (cs.toString().startsWith("[") && cs.toString().endsWith(".png]")) {
                                editText.getEditableText().delete(i, selectionStart);
                                return;
                            }
                        }
                        // If no such token ends at the cursor, only the single character before it
                        // is removed.
                        editText.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                }
            }
        });

        chatEmojPager.setOnSendEmojListener(new ImEmojView.OnSendEmojListener() {
            @Override
            public void onSendEmoj() {
                // Sending from the emoji panel goes through the same send path as the text field's
                // send button.
                chatEditView.sendMsg();
            }
        });

        onSoftKeyboardChangeListener = new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                // 虚拟键高度
                int virtualBarHeigh = DensityUtil.getVirtualBarHeigh(context);
                // If the reported height is within 10 px of the virtual key bar height, the
                // keyboard counts as closed and the input row wraps its content; otherwise the row
                // is fixed at 52 dp. With a 48 px bar, heights up to 58 px count as closed.
                if (softKeybardHeight <= virtualBarHeigh + 10) {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) layout_input.getLayoutParams();
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    layout_input.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) layout_input.getLayoutParams();
                    layoutParams.height = DensityUtil.dp2px(context, 52);
                    layout_input.setLayoutParams(layoutParams);
                }
            }
        };
        SoftKeyboardUtil.observeSoftKeyboard(activity, onSoftKeyboardChangeListener);

    }

    /**
     * Builds one emoji group per asset folder named in s, and every group gets the same tab icon
     * and label. Each file in a folder becomes an entry whose text is "[" + file name + "]", the
     * bracket form that onDeleteImageClicked looks for. With a single folder the tab bar is
     * hidden; an empty array still initialises an empty panel.
     */
    public void initEmojData(Context context, String[] s) {
        List<ChatEmojGroupModel> eomjGroupList = new ArrayList<>();

        for (int i = 0; i < s.length; i++) {
            String[] assetsEmojArray = AssetsUtil.getAssetsEmojArray(context, s[i]);
            ChatEmojGroupModel chatEmojGroupModel = new ChatEmojGroupModel();
            chatEmojGroupModel.setGroupId(R.drawable.angel);
            chatEmojGroupModel.setGroupText("biaoqing");
            List<EmojModle> emojList = new ArrayList<>();
            for (int j = 0; j < assetsEmojArray.length; j++) {
                String emojName = assetsEmojArray[j];
                EmojModle emojModle = new EmojModle();
                emojModle.setEmojiText("[" + emojName + "]");
                emojModle.setEmojIconName(assetsEmojArray[j]);
                emojList.add(emojModle);
            }
            chatEmojGroupModel.setGroupEmojList(emojList);
            eomjGroupList.add(chatEmojGroupModel);
        }

        chatEmojPager.init(eomjGroupList);
        if (eomjGroupList.size() == 1) chatEmojPager.setTabBarVisibility(false);
    }

    public void showKeyboard() {
        chatEditView.showKeyboard();
    }


    public void hideKeyboard() {
        chatEditView.hideKeyboard();
    }

    /**
     * Applies isKeyborad: keyboard mode hides the panel and opens the keyboard, while emoji mode
     * shows the panel and closes the keyboard.
     */
    private void ifShowKeyboard() {
        if (isKeyborad) {//显示键盘
            chatEmojPager.setVisibility(GONE);
            showKeyboard();
        } else {//显示表情
            chatEmojPager.setVisibility(VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Must run after isKeyborad changes, so that the button image matches the mode that
     * ifShowKeyboard then applies.
     */
    private void changeEmojImage() {
        ImageView view = chatEditView.getChatEmojView();
        if (isKeyborad) {
            view.setBackgroundResource(R.drawable.backgroubd_emoj);
        } else {
            view.setBackgroundResource(R.drawable.backgroubd_keyborad);
        }
    }

    /**
     * 收起表情面板
     */
    public void regainView() {
        // Resets to keyboard mode without opening the keyboard, so the next emoji tap opens the
        // panel again; the button image is set the same way changeEmojImage sets it in keyboard
        // mode.
        isKeyborad = true;
        chatEmojPager.setVisibility(GONE);
        hideKeyboard();
        chatEditView.getChatEmojView().setBackgroundResource(R.drawable.backgroubd_emoj);
    }

    /**
     * 关闭所有页面
     */
    private void closeAllBoard() {
        // Unlike regainView, this leaves isKeyborad and the button image unchanged.
        hideKeyboard();
        chatEmojPager.setVisibility(GONE);
    }

    /**
     * 表情板是否显示
     *
     * @return
     */
    public boolean isEmojShow() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return chatEmojPager.getVisibility() == VISIBLE ? true : false;
    }


    public void setOnSendMsgListener(OnSendMsgListener onSendMsgListener) {
        this.onSendMsgListener = onSendMsgListener;
    }


    public void showEmojView() {
        // Forces emoji mode whatever the current mode is, using the same steps in the same order
        // as the button tap.
        isKeyborad = false;
        changeEmojImage();
        ifShowKeyboard();
    }
}
