/*
 * Shows a bottom sheet with two items whose values are the strings of MALE and FEMALE; the chosen
 * value is parsed back and given to the listener.
 */
package com.tortavo.classcommonlib.ui.sex;

import android.app.Activity;

import com.tortavo.classcommonlib.ui.BottomPopSelectHandler;

/**
 * Asks for the user's sex: 1 male, 2 female.
 */
public class SexHandler {

    public static final int MALE = 1;
    public static final int FEMALE = 2;

    public interface OnSexHandlerListener {
        void onSexSelect(int sex);
    }

    public static SexHandler create() {
        return new SexHandler();
    }

    public void show(Activity activity, final OnSexHandlerListener listener) {
        BottomPopSelectHandler select = BottomPopSelectHandler.create()
                .addItem(String.valueOf(MALE), "男")
                .addItem(String.valueOf(FEMALE), "女");
        select.setOnBottomPopSelectHandler(new BottomPopSelectHandler.OnBottomPopSelectHandler() {
            // Dismissing the sheet reports nothing to the listener.
            @Override
            public void cancel() {
            }

            @Override
            public void itemClick(String value) {
                // value is "1" or "2", so the listener gets 1 or 2; listener must not be null.
                listener.onSexSelect(Integer.parseInt(value));
            }
        });
        select.show(activity);
    }
}
