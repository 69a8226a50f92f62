package org.webrtc;

import android.content.Context;

import java.io.File;

/** Stand-in for the app's WebRTC build's org.webrtc.FileUtils. */
public class FileUtils {

    /** The app's external cache folder, or its internal one where there is no external storage. */
    public static String getDiskCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }
}
