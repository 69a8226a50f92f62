package com.tortavo.classwhiteboardview.whiteboard.utils;

import com.tortavo.classcommonlib.utils.ToolUtils;

public class LoadImageUtils {
    /**
     * The 4-digit page id of a 1-based page number: 3 gives "0003".
     */
    public static String getPageId(int pageNum) {
        return ToolUtils.getPageId(pageNum);
    }

    /**
     * The url of one page: "xxxx" in the document's url becomes the page id.
     */
    public static String getPageNum(String bkFile, int pageNum) {
        return bkFile.replace("xxxx", getPageId(pageNum));
    }
}
