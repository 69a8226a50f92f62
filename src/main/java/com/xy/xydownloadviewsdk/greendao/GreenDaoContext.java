package com.xy.xydownloadviewsdk.greendao;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * A context whose databases live where their name (an absolute path) says, e.g. beside the
 * download folder, rather than in the app's own database folder.
 */
public class GreenDaoContext extends ContextWrapper {

    public GreenDaoContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(name);
        file.getParentFile().mkdirs();
        return file;
    }
}
