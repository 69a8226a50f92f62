package com.xy.updaterapplib;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classnetlib.HostSetting;

/**
 * Checks for a newer build of the app. The version file at the given URL reads
 * {"versionCode":int, "versionName":text, "content":text, "url":address of the APK}. When its
 * versionCode is above the installed one, isNewVersion turns true and a dialog offers the update;
 * accepting it downloads the APK with the DownloadManager, and UpdateAppListener opens the
 * installer once the download is done.
 */
public class AppUpdater {

    private static final AppUpdater INSTANCE = new AppUpdater();

    private boolean newVersion;
    long downloadId = -1;

    public static AppUpdater getInstance() {
        return INSTANCE;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void startUpdate(final Context context, String url, final String title) {
        RestClient.builder().url(url).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject version = JSON.parseObject(response);
                newVersion = version.getIntValue("versionCode") > VersionUtils.getVersionCode(context);
                if (newVersion) {
                    ask(context, title, version);
                }
            }
        }).build().get();
    }

    private void ask(final Context context, final String title, final JSONObject version) {
        new AlertDialog.Builder(context)
                .setTitle(title + " " + version.getString("versionName"))
                .setMessage(version.getString("content"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, title, version.getString("url"));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void download(Context context, String title, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HostSetting.map(url)))
                .setTitle(title)
                .setMimeType(UpdateAppListener.APK_TYPE)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
    }
}
