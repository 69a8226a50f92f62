/*
 * Sets its layout and copies the texts from the builder in the constructor, so changes made to the
 * builder afterwards are not seen. Both buttons read the listener only when tapped, so it can be
 * set after the dialog is constructed.
 */
package com.tortavo.classcommonlib.ui.confirmdialogview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

/**
 * A question with two buttons (left: usually cancel, right: confirm). The right button closes the
 * dialog; the left one leaves that to its listener.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmSelectListener {
        void onLeftClick();

        void onRightClick();
    }

    private OnConfirmSelectListener onConfirmSelectListener;

    public ConfirmDialog(Context context, ConfirmBuilder builder) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_title_tv)).setText(builder.confirmTitle);
        TextView left = findViewById(R.id.confirm_left_tv);
        TextView right = findViewById(R.id.confirm_right_tv);
        left.setText(builder.leftViewText);
        right.setText(builder.rightViewText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button does not dismiss the dialog. A listener that wants the dialog
                // closed must call dismiss itself, and with no listener set the left button does
                // nothing.
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onRightClick runs, and it is dismissed even when
                // no listener is set.
                dismiss();
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onRightClick();
                }
            }
        });
    }

    public void setOnConfirmSelectListener(OnConfirmSelectListener listener) {
        this.onConfirmSelectListener = listener;
    }
}
