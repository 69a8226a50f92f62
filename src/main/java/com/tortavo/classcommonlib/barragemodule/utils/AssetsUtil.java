package com.tortavo.classcommonlib.barragemodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /** The picture at path in the assets, e.g. "face1/weixiao.png". */
    public static Drawable getEmojDrawable(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        }
    }

    /** The file names in an asset folder, sorted. */
    public static String[] getAssetsEmojArray(Context context, String folder) {
        try {
            return context.getAssets().list(folder);
        } catch (IOException e) {
            return new String[0];
        }
    }
}
