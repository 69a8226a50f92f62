package com.tortavo.classmainsdk.utils.scanqrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the QR scan screen (the activity that answers ACTION_SCAN) for a result and hands the
 * decoded text, with the request code it was started with, to the listener. The host activity
 * passes its onActivityResult on to onActivityResult here.
 */
public class ScanCodeUtil {

    public static final String ACTION_SCAN = "com.tortavo.classmainsdk.action.SCAN_QR";
    public static final String EXTRA_RESULT = "scan_result";

    public interface ScanCodeResultListener {
        void onScanResult(String result, int requestCode);
    }

    private final Activity activity;
    private ScanCodeResultListener listener;

    public ScanCodeUtil(Activity activity) {
        this.activity = activity;
    }

    public void setScanCodeResultListener(ScanCodeResultListener listener) {
        this.listener = listener;
    }

    public void startScanCode(int requestCode) {
        Intent intent = new Intent(ACTION_SCAN).setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_RESULT)
                && listener != null) {
            listener.onScanResult(data.getStringExtra(EXTRA_RESULT), requestCode);
        }
    }
}
