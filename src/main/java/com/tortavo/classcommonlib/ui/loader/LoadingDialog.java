/*
 * Keeps at most one loading dialog per instance: each show dismisses the earlier dialog first, and
 * closeLoading dismisses it and drops the reference.
 */
package com.tortavo.classcommonlib.ui.loader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

/**
 * A spinner with an optional message over the activity, not cancelable by touch.
 */
public class LoadingDialog {

    private Dialog dialog;

    public void showLoading(Activity activity) {
        showLoading(activity, null);
    }

    public void showLoading(Activity activity, String msg) {
        closeLoading();
        // Once the activity is finishing no dialog is made, and dialog stays null.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity, R.style.LoadingDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        TextView text = dialog.findViewById(R.id.loading_tv);
        text.setText(msg);
        // Only a null message hides the text; an empty string leaves it visible but blank.
        text.setVisibility(msg == null ? View.GONE : View.VISIBLE);
        dialog.show();
    }

    public void closeLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
