/*
 * Keeps the single open dialog in a static field: show closes any earlier dialog before opening a
 * new one, and close clears the field.
 */
package com.tortavo.classcommonlib.ui;

import android.app.Activity;
import android.content.Context;

import com.tortavo.classcommonlib.ui.loader.LoadingDialog;

/**
 * One loading dialog at a time; context must be an Activity.
 */
public class LoadingUtils {

    private static LoadingDialog loadingDialog;

    public static void show(Context context) {
        close();
        loadingDialog = new LoadingDialog();
        // The cast throws ClassCastException for an application or service context.
        loadingDialog.showLoading((Activity) context);
    }

    public static void close() {
        if (loadingDialog != null) {
            loadingDialog.closeLoading();
            loadingDialog = null;
        }
    }
}
