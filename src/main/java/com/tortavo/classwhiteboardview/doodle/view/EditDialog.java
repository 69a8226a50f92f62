/*
 * A text-entry dialog pinned to the bottom of the screen. It has an EditText, a left cancel button
 * and a right confirm button, and reports them to an EditTextListener before dismissing. Every
 * text change is passed on with the isChangeText flag from the latest show(boolean) call, so the
 * listener can tell new text from edited text. Opening focuses the field and asks for the soft
 * keyboard. The keyboard's Done action, the back key and touches outside only dismiss the dialog,
 * because cancel() is routed to dismiss() and neither path calls the listener.
 */
package com.tortavo.classwhiteboardview.doodle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavo.classwhiteboardview.R;

/**
 *  描述：文本编辑控件
 */
public class EditDialog extends Dialog {

    private EditText edit_text;
    private TextView tv_left;
    private TextView tv_right;
    private EditTextListener editTextListener = null;
    /**
     * Set by show(boolean) before any text is changed, and passed along with every onTextChange.
     */
    private boolean isChangeText;

    public EditDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    public EditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * init must follow setContentView, because findViewById only finds the views once the layout
     * is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_edittext);
        init();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // An outside touch calls cancel(), which here only dismisses, so onCancelButton is not
        // reported.
        this.setCanceledOnTouchOutside(true);
    }

    private void init() {
        edit_text = (EditText) findViewById(R.id.edit_text);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTextListener != null) {
                    editTextListener.onCancelButton();
                }
                EditDialog.this.dismiss();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTextListener != null) {
                    // Only this confirm path delivers the text, trimmed of surrounding whitespace.
                    editTextListener.onPitchButton(edit_text.getText().toString().trim());
                }
                EditDialog.this.dismiss();
            }
        });

        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editTextListener != null) {
                    // Unlike the confirm path, this reports the raw text without trimming.
                    editTextListener.onTextChange(charSequence.toString(), isChangeText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done hides the keyboard and closes the dialog without calling onPitchButton, so
                // text entered this way is not delivered through the confirm callback.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        open();
    }

    /**
     * Does nothing before onCreate has run, since edit_text is only assigned in init.
     */
    public void open() {
        if (edit_text == null) {
            return;
        }
        edit_text.requestFocus();
        edit_text.setFocusable(true);
        edit_text.setFocusableInTouchMode(true);
        // The keyboard is requested 200 ms later, after the window has had time to gain focus, on
        // the UI thread.
        edit_text.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_text, 0);
                // Places the cursor after any existing text, so edited text can be added to
                // directly.
                edit_text.setSelection(edit_text.getText().length());
            }

        }, 200);
        // An immediate keyboard request is made as well as the delayed one above.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(edit_text.getWindowToken(), 0);
    }

    /**
     * 显示dialog
     *
     * @param isChangeText 是否为修改文本
     */
    public void show(boolean isChangeText) {
        // The flag is stored before setText below, so the onTextChanged fired by clearing the
        // field already carries the new value.
        this.isChangeText = isChangeText;
        // On the first call this triggers onCreate, which runs init and open, so open then runs a
        // second time below.
        show();
        // When editing existing text, the field keeps its contents, which a caller can set
        // beforehand through getEditText.
        if (!isChangeText) {
            edit_text.setText("");
            edit_text.setHint("编辑");
        }
        open();
    }

    public EditText getEditText() {
        return edit_text;
    }

    /**
     * 对外公布键盘左右两侧按钮点击事件
     */
    public interface EditTextListener {
        // 键盘左侧取消按钮
        void onCancelButton();

        // 键盘右侧完成键
        void onPitchButton(String text);

        // 键盘text发生变化
        void onTextChange(String text, boolean isChangeText);
    }

    /**
     * The back key and outside touches both end here, so they close the dialog without notifying
     * the listener.
     */
    @Override
    public void cancel() {
        dismiss();
    }

    public void setEditTextListener(EditTextListener editTextListener) {
        this.editTextListener = editTextListener;
    }

    /**
     * Anchors the window at absolute x and y from the top-left and removes dimming. onCreate
     * resets the gravity to bottom, so this only holds when called after the first show.
     */
    public void setDialogLocation(float x, float y) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        params.x = (int) (x);
        params.y = (int) (y);
        window.setAttributes(params);
    }

}
