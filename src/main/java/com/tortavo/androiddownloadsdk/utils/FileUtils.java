/*
 * Static helpers for local files: reading a file's size, deleting a file or a directory tree with
 * a success or failure callback, copying one file to another byte by byte, and appending a path
 * separator. Errors do not reach the caller: getFileSize returns 0, and copy prints the stack
 * trace and returns normally.
 */
package com.tortavo.androiddownloadsdk.utils;

import android.util.Log;

import com.xy.xydownloadviewsdk.utils.FileDeleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 获取文件大小，通过文件对象获得
     *
     * @return
     */
    public static long getFileSize(File file) {
        FileInputStream fis = null;
        long size = 0;
        try {
            if (file.exists()) {
                // Opening a stream checks that the file can be read; any exception there leaves
                // size at 0.
                fis = new FileInputStream(file);
                size = file.length();
            } else {
                Log.e("获取文件大小", "文件不存在!");
            }
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Returns 0 for a missing file, an unreadable file or an empty one.
        return size;
    }

    public static void deleteDir(String path, FileDeleteListener fileDeleteListener) {
        deleteDirWihtFile(new File(path), fileDeleteListener);
    }

    /**
     * Recursive calls pass a null listener, so only the top-level call reports a result.
     */
    private static void deleteDirWihtFile(File dir, FileDeleteListener fileDeleteListener) {
        if (dir == null) {
            if (fileDeleteListener != null) {
                fileDeleteListener.onDeleteFailed();
            }
            return;
        }

        // A path that does not exist counts as successfully deleted.
        if (!dir.exists()) {
            if (fileDeleteListener != null) {
                fileDeleteListener.onDeleteSuccess();
            }
            return;
        }

        if (!dir.isDirectory()) {
            boolean deleted = dir.delete();
            if (fileDeleteListener != null) {
                if (deleted) {
                    fileDeleteListener.onDeleteSuccess();
                } else {
                    fileDeleteListener.onDeleteFailed();
                }
            }
            return;
        }

        // Child deletions are not checked; anything left behind makes the final dir.delete() fail,
        // and that failure is what gets reported.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file, null);
            }
        }

        if (dir.delete()) {
            if (fileDeleteListener != null) {
                fileDeleteListener.onDeleteSuccess();
            }
        } else if (fileDeleteListener != null) {
            fileDeleteListener.onDeleteFailed();
        }
    }

    /**
     * @param srcPath  待复制的文件
     * @param filePath 复制到的目标文件
     */
    public static void copy(File srcPath, File filePath) {
        FileInputStream ins = null;
        FileOutputStream out = null;
        try {
            // An existing target is truncated; if the source cannot be opened, the exception is
            // printed and the target is never opened.
            ins = new FileInputStream(srcPath);
            out = new FileOutputStream(filePath);
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            byte[] buff = new byte[1024];
            int len;
            while ((len = ins.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Null is returned as is; e.g. with separator /, a/b becomes a/b/ while a/b/ is returned
     * unchanged.
     */
    public static String addLastSeparator(String path) {
        if (path == null)
            return path;
        if (path.endsWith(File.separator))
            return path;
        else {
            return path + File.separator;
        }

    }
}
