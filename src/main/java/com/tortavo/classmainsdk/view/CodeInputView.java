/*
 * Limits an edit field to six digits and reports each edit to one listener. When an edit leaves
 * exactly CODE_LENGTH characters, it also hands the text on. The watcher reads the listener field
 * at each change, so a listener set later still hears every later edit.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The field for an SMS code: digits only, at most CODE_LENGTH of them. Each change is reported
 * with onInput; once the code is whole, onSucess hands it on.
 */
public class CodeInputView extends AppCompatEditText {

    public static final int CODE_LENGTH = 6;

    public interface OnInputListener {
        void onInput();

        void onSucess(String code);
    }

    private OnInputListener onInputListener;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits go unreported.
                if (onInputListener == null) {
                    return;
                }
                onInputListener.onInput();
                // Fires on each edit that leaves six characters, so deleting the sixth digit and
                // typing it again calls onSucess a second time.
                if (s.length() == CODE_LENGTH) {
                    onInputListener.onSucess(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }
}
