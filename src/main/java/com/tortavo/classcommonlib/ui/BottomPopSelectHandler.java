/*
 * addItem only collects entries; they become rows when show is called, so each show builds a fresh
 * dialog from the current list. Picking a row dismisses the sheet and reports that row's value.
 * The cancel row cancels the sheet, and that, like any other cancel, reaches the listener's
 * cancel.
 */
package com.tortavo.classcommonlib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet from the bottom of the screen listing choices (each a value shown as a text) above a
 * cancel row.
 */
public class BottomPopSelectHandler {

    public interface OnBottomPopSelectHandler {
        void cancel();

        void itemClick(String value);
    }

    /**
     * Each entry is {value, text}: the text is shown, and the value is reported.
     */
    private final List<String[]> items = new ArrayList<>();
    private OnBottomPopSelectHandler listener;

    public static BottomPopSelectHandler create() {
        return new BottomPopSelectHandler();
    }

    /**
     * Duplicates are allowed and appear as separate rows, in the order they were added.
     */
    public BottomPopSelectHandler addItem(String value, String text) {
        items.add(new String[]{value, text});
        return this;
    }

    public void setOnBottomPopSelectHandler(OnBottomPopSelectHandler listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final String[] item : items) {
            list.addView(row(context, item[1], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss is used rather than cancel, so choosing an item does not also fire
                    // the cancel callback.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.itemClick(item[0]);
                    }
                }
            }));
        }
        // The cancel row is always added last, below every item.
        list.addView(row(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used rather than dismiss, so this row, the back key and any other
                // cancel all reach the onCancel listener below.
                dialog.cancel();
            }
        }));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // listener is read when the sheet is cancelled, so a listener set after show still
                // gets the call.
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        dialog.setContentView(list);
        dialog.show();
    }

    private static TextView row(Context context, String text, View.OnClickListener onClick) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        // The minimum height is 50 dp converted to pixels for this screen. The text size of 16
        // passed above is in sp.
        row.setMinHeight(DensityUtil.dp2px(context, 50));
        row.setOnClickListener(onClick);
        return row;
    }
}
