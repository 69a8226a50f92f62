/*
 * Hides the soft keyboard through the focused view's window, or the decor view's when nothing has
 * focus.
 */
package com.tortavo.classcommonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides it even when shown explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
