/*
 * getCacheSize sums the file lengths under Glide's photo cache folder and scales by 1024;
 * clearImageAllCache clears memory on the calling thread and disk on a worker it waits for.
 */
package com.tortavo.classcommonlib.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

/**
 * The size of Glide's image disk cache, and clearing it.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** e.g. "0.0KB", "1.5MB". */
    public String getCacheSize(Context context) {
        double size = sizeOf(Glide.getPhotoCacheDir(context));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // 1572864 bytes gives 1536 KB, then 1.5MB; units stop at GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f%s", size, units[unit]);
    }

    /** Clears the memory cache and, before returning, the disk cache. */
    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context);
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // worker.
        glide.clearMemory();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        });
        thread.start();
        try {
            // Blocks the caller until the disk is cleared; if interrupted, it returns early with
            // the interrupt flag set again.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static long sizeOf(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // Null for plain files, so their length is counted.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
