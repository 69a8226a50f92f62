package com.tortavo.classcommonlib.utils.file;

import java.io.File;

public class FileUtil {

    /** Deletes the file or folder at path, with all it holds. */
    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
