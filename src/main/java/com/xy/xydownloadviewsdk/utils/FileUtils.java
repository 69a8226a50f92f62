package com.xy.xydownloadviewsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 获取文件大小
     * @param file 要获取大小的文件
     * @return
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                // The size comes from the file length. Any exception leaves size 0, the
                // same as a missing file.
                size = file.length();
                fis.close();
            } else {
                Log.e("获取文件大小", "文件不存在!");
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * 删除缓存文件夹及其下的所有缓存文件
     *
     * @param dirPath
     *            缓存文件夹所在路径
     */
    public static void deleteDir(final String dirPath, final FileDeleteListener listener) {
        deleteDirWihtFile(new File(dirPath), listener);
    }

    /**
     * 删除文件
     * @param file
     */
    private static void deleteDirWihtFile(File file, FileDeleteListener listener) {
        // A null file reports failure, while a missing one counts as success.
        if (file == null) {
            if (listener != null) {
                listener.onDeleteFailed();
            }
            return;
        }
        if (!file.exists()) {
            if (listener != null) {
                listener.onDeleteSuccess();
            }
            return;
        }
        // A plain file reports the result of its delete and returns here.
        if (!file.isDirectory()) {// 为文件时
            if (file.delete()) {
                if (listener != null) {
                    listener.onDeleteSuccess();
                }
            } else if (listener != null) {
                listener.onDeleteFailed();
            }
            return;
        }
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();// 删除文件
            } else if (f.isDirectory()) {
                // Subdirectories are deleted without a listener, so only the top directory
                // reports.
                deleteDirWihtFile(f, null);// 递归。可在回收站单独开线程删除
            }
        }
        // Success is reported only when the final delete returns true. A failed delete reports
        // failure.
        if (file.delete()) {
            if (listener != null) {
                listener.onDeleteSuccess();
            }
        } else if (listener != null) {
            listener.onDeleteFailed();
        }
    }

    public static void copy(File source, File target) {

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);

            int length = -1;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buf)) > 0) {//每次读取最多1024字节
                out.write(buf, 0, length);//把读到的数据写入输出流
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {

                    in.close();
                }
                if (out != null) {

                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    //通过这个方法来获取获取缓存文件的路经

    /**
     * 获取缓存路径
     * @param context
     * @return
     */
    public static String getDiskCachePath(Context context) {

        String cachePath = "";//缓存路径
        // The external cache is used when it is available and storage is mounted or not
        // removable. Otherwise the internal cache is used.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable())) {
            cachePath = externalCacheDir.getPath();//SD卡的路径

        } else {
            cachePath = context.getCacheDir().getPath();//   data/data/包名/cache的路径
        }
        return cachePath;
    }
}
