/*
 * Opens the package installer for the APK that AppUpdater queued. init registers one receiver for
 * the DownloadManager's completion broadcast, and onReceive compares the finished download's id
 * with AppUpdater's downloadId before building the install intent.
 */
package com.xy.updaterapplib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Opens the installer when the APK that AppUpdater asked for has been downloaded.
 */
public class UpdateAppListener extends BroadcastReceiver {

    static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The receiver from the first init call. Once it is set, later init calls register nothing, so
     * the installer is not started twice for one download.
     */
    private static UpdateAppListener registered;

    public static void init(Context context) {
        if (registered == null) {
            registered = new UpdateAppListener();
            context.registerReceiver(registered, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A value of -1 means the broadcast had no id. Any other id that differs from AppUpdater's
        // downloadId is a download the updater did not start. Since downloadId starts at -1,
        // nothing matches until an update has been enqueued.
        if (id == -1 || id != AppUpdater.getInstance().downloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager gives null here when the file did not download successfully, so no
        // installer is opened then.
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk != null) {
            // NEW_TASK is needed because the receiver's context is not an activity. The read grant
            // lets the installer open the content URI.
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(apk, APK_TYPE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
