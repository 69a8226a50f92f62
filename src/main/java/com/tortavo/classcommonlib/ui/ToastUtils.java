/*
 * Shows a short toast either centred or near the top of the screen, through one private helper.
 */
package com.tortavo.classcommonlib.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showCenter(Context context, String msg) {
        show(context, msg, Gravity.CENTER);
    }

    public static void showTop(Context context, String msg) {
        show(context, msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private static void show(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Top toasts sit 120 px below the top edge, while centred ones get no offset.
        toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : 120);
        toast.show();
    }
}
